package xaero.common.minimap.highlight;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Xaero's Minimap highlighter registry. */
public class HighlighterRegistry {
    private final List<AbstractHighlighter> highlighters = new ArrayList<>();

    public void register(AbstractHighlighter highlighter) {
        highlighters.add(highlighter);
    }

    public List<AbstractHighlighter> getHighlighters() {
        return highlighters;
    }
}
