package engine;

/**
 * Frame reference owned by a script runner.
 */
final class FrameRef {
    public ScriptCall source;
    public int frameIndex;
    public int offsetX;
    public int offsetY;
    private ScriptRunner2 parent;

    FrameRef(ScriptRunner2 parent){
        // Only parent is set; the public fields start at null and 0.
        this(parent, (byte) 0);
    }

    private FrameRef(ScriptRunner2 parent, byte marker) {
        this.parent = parent;
    }
}
