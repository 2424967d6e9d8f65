/*
 * Holds one script function: its name, source script path, string and int constant pools,
 * short-coded body and enabled flag, tied to its owning ScriptRunner2. The arrays are stored as
 * given, without copying.
 */
package engine;

final class ScriptFunction {

    private ScriptRunner2 owner;
    public String name;
    public String[] constants;
    public int[] intConstants;
    public short[] code;
    public String scriptPath;
    public boolean enabled;

    public ScriptFunction(ScriptRunner2 owner, String scriptPath, String name, String[] constants, int[] intConstants, short[] code, boolean enabled) {
        this.owner = owner;
        this.name = name;
        this.scriptPath = scriptPath;
        this.constants = constants;
        this.intConstants = intConstants;
        this.code = code;
        this.enabled = enabled;
    }
}
