package engine;

/**
 * Runtime error raised by the engine, carrying an error code.
 */
public final class EngineException extends RuntimeException {
    /**
     * Code 4 is raised both for buffer-mode misuse and for an exhausted memory budget.
     */
    private int code;

    /**
     * Leaves code at 0 and no message.
     */
    public EngineException(){}

    public EngineException(int code, String message) {
        super(message);
        this.code = code;
    }
}
