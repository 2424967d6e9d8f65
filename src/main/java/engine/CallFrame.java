/*
 * Holds a script function, three int slots and the owning runner; construction sets only the
 * runner reference, leaving the others zero or null.
 */
package engine;

/**
 * Frame reference owned by a script runner.
 */
final class CallFrame {
    public ScriptFunction function;
    public int returnPc;
    public int localBase;
    public int stackTop;
    private ScriptRunner2 parent;

    CallFrame(ScriptRunner2 parent){
        // The private constructor ignores the byte argument, so this call only stores the parent.
        this(parent, (byte) 0);
    }

    private CallFrame(ScriptRunner2 parent, byte marker) {
        this.parent = parent;
    }
}
