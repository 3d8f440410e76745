package xaero.map.highlight;

/** Stand-in for Xaero's World Map chunk highlighter: a highlighter of whole chunks. */
public abstract class ChunkHighlighter extends AbstractHighlighter {

    /** The stand-in map has no undiscovered chunks, so the flag changes nothing here. */
    protected ChunkHighlighter(boolean coveringOutsideDiscovered) {
    }
}
