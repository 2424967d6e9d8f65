package engine.runtime;

/**
 * A pooled draw command: the opcode, its arguments and the object or runner it draws with.
 */
public final class ScriptEvent {
    public int opcode, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8;
    public Object target;
    public engine.ScriptRunner runner;
}
