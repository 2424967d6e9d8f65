package engine;

/**
 * Plain holder of the values passed in. Nothing is copied or checked, so the arrays are shared
 * with the caller.
 */
final class ScriptCall {

    private ScriptRunner2 owner;
    public String name;
    public String[] names;
    public int[] indexes;
    public short[] shorts;
    public String scriptPath;
    public boolean enabled;

    public ScriptCall(ScriptRunner2 owner, String name, String scriptPath, String[] names, int[] indexes, short[] shorts, boolean enabled) {
        this.owner = owner;
        this.name = name;
        this.scriptPath = scriptPath;
        this.names = names;
        this.indexes = indexes;
        this.shorts = shorts;
        this.enabled = enabled;
    }
}
