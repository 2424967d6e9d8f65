/*
 * Static helpers that read and write script globals by name through ScriptRunner2, converting
 * between Java int, String and boolean and the engine's Value. Reading a name that has no global
 * yields false, 0 or null. The class also holds a 64-entry palette whose entries the draw calls in
 * ScriptRunner look up by index.
 */
package engine;

import engine.runtime.Value;

public final class GlobalVars {
    
	public static int[] palette = new int[64];
	static {
		palette[0] = 0x00000000;
		palette[1] = 0x00ffffff;
	}
	
	/**
	 * Every setter overwrites this one Value and then passes it to setGlobal, so each setter must
	 * finish before the next one runs.
	 */
	private static Value store = new Value( (byte) 0 );

	public static void setInt(String name, int value) {
		store.setNumber(value);
		ScriptRunner2.setGlobal(  name, store  );
	}

	public static void setString(String name, String value) {
		store.setString(value);        
		ScriptRunner2.setGlobal(  name, store  );
	}
	
	public static void setBoolean(String name, boolean value) {
		store.setBoolean(  value  );
		ScriptRunner2.setGlobal(  name, store  );
	}
	

	
	public static boolean getBoolean(String name) {
		Value value = ScriptRunner2.getGlobal(  name  );
		boolean bool = false;
		if (value!=null) bool = value.toBoolean();
		return bool;
	}
	
	
	public static int getInt(String name) {
		Value value = ScriptRunner2.getGlobal(  name  );
		int number = 0;
		if (value!=null) number = value.getNumber();
		return number;
	}

	public static String getString(String name) {
		Value value = ScriptRunner2.getGlobal(  name  );
		String string = null;
		if (value!=null) string = value.getString();
		return string;
	}
	
	public static Value getVariable(String name) {
		return ScriptRunner2.getGlobal(  name  );
	}
	
	public static void remove(String name) {
		ScriptRunner2.removeGlobal(  name  );
	}
	
}
