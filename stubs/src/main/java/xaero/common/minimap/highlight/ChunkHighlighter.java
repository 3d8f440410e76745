package xaero.common.minimap.highlight;

/** Stand-in for Xaero's Minimap chunk highlighter: a highlighter of whole chunks. */
public abstract class ChunkHighlighter extends AbstractHighlighter {

    /** The stand-in minimap has no undiscovered chunks, so the flag changes nothing here. */
    protected ChunkHighlighter(boolean coveringOutsideDiscovered) {
    }
}
