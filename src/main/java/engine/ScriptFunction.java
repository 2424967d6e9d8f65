package engine;

/**
 * Plain holder of the values passed in. Nothing is copied or checked, so the arrays are shared
 * with the caller.
 */
final class ScriptFunction {

    private ScriptRunner2 owner;
    public String name;
    public String[] names;
    public int[] indexes;
    public short[] shorts;
    public String scriptPath;
    public boolean enabled;

    public ScriptFunction(ScriptRunner2 owner, String scriptPath, String name, String[] names, int[] indexes, short[] shorts, boolean enabled) {
        this.owner = owner;
        this.name = name;
        this.scriptPath = scriptPath;
        this.names = names;
        this.indexes = indexes;
        this.shorts = shorts;
        this.enabled = enabled;
    }
}
