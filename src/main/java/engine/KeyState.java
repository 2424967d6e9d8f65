package engine;

/**
 * Tracks current keyboard and action key state.
 */
public final class KeyState {
    // Key names by key index.
    public static final String[] keyNames = new String[40];
    // Hardware key codes by key index.
    private static int[] keyCodes;
    // Pairs of key indices, one pair per action.
    private static int[] actionKeys;
    static{
        // Index 0 and the gaps stay null. Name lookups skip null entries and use 0 for no match.
        keyNames[1]="Key_Up";
        keyNames[2]="Key_Down";
        keyNames[3]="Key_Left";
        keyNames[4]="Key_Right";
        keyNames[5]="Key_Center";
        keyNames[6]="Key_SoftLeft";
        keyNames[7]="Key_SoftRight";
        keyNames[8]="Key_Delete";
        keyNames[10]="Key_Num0";
        keyNames[11]="Key_Num1";
        keyNames[12]="Key_Num2";
        keyNames[13]="Key_Num3";
        keyNames[14]="Key_Num4";
        keyNames[15]="Key_Num5";
        keyNames[16]="Key_Num6";
        keyNames[17]="Key_Num7";
        keyNames[18]="Key_Num8";
        keyNames[19]="Key_Num9";
        keyNames[20]="Key_Star";
        keyNames[21]="Key_Shap";

        // Action names start at 30, matching keyToAction's index / 2 + 30.
        keyNames[30]="Act_Up";
        keyNames[31]="Act_Down";
        keyNames[32]="Act_Left";
        keyNames[33]="Act_Right";
        keyNames[34]="Act_Confirm";
        keyNames[35]="Act_Cancel";
        keyNames[36]="Act_Fire";
    }

    // Current hardware key state.
    private static boolean pressed[] = new boolean[40];
    // Input state used by the current runtime frame.
    private static boolean latched[] = new boolean[40];
    // Frame count for repeat or hold logic.
    private static short holdTicks[] = new short[40];

    /** Returns the first key index that is down or latched, or zero. */
    public static int firstPressedKey() {
        for(byte index = 0; index < pressed.length; index++) {
            if(pressed[index] || latched[index])
                return index;
        }
        return 0;
    }

    /** Converts a key name into a key index. */
    public static int keyIndexFromName(String name){
        int hash = name.hashCode();
        for(int index = 1; index< keyNames.length; index++) {
            String key = keyNames[index];
            if(key == null || key.hashCode() != hash)
                continue;
            return index;
        }
        return 0;
    }

    /** Updates the stored state for a hardware key. */
    public static void setKeyState(int key, boolean down) {
        // A press latches the key and sets ticks to 1, so a tap shorter than a frame still reads
        // as down.
        KeyState.pressed[key]=down;
        if(down) {
            latched[key] = true;
            KeyState.holdTicks[key] =1;
        } else {
            // The latch is dropped on release only once isRepeatDue has moved ticks past 1.
            // Otherwise the press stays visible until clearLatched.
            if(KeyState.holdTicks[key] >1)
                latched[key]=false;
            KeyState.holdTicks[key]=0;
        }
    }

    /** Installs key and action-key mappings. */
    public static void setKeyMaps(int[] codes, int[] actions) {
        keyCodes = codes;
        actionKeys = actions;
    }

    /** Returns true when a key is currently down or latched. */
    public static boolean isKeyDown(int key) { return pressed[key] || latched[key]; }

    /** Returns whether held-key repeat should fire this tick. */
    public static boolean isRepeatDue(int key, int delay, int rate)
    {
        if(pressed[key] || latched[key])  {
            int ticks = holdTicks[key];
            // With delay 10 and rate 3 this fires at ticks 1, 13, 16, 19 and so on. Rate must be
            // nonzero or the modulo throws once ticks exceed delay.
            if(ticks > delay && (ticks - delay) % rate == 0)
                return true;
            if(ticks == 1)  {
                // Moves from 1 to 2 so the first press fires only once and tickHolds starts
                // counting.
                holdTicks[key] = 2;
                return true;
            }
        }
        return false;
    }

    /** Returns the index of the matching key code, or zero when absent. */
    public static int keyToIndex(int keyCode){
        for(int index = 0; index < keyCodes.length; index++) {
            if(keyCode == keyCodes[index])
                return index + 1;
        }
        return 0;
    }

    /** Clears all tracked key state. */
    public static void clearKeys(){
        for(int index = 0; index < pressed.length; index++)
        {
            pressed[index] = false;
            latched[index] = false;
            holdTicks[index] = 0;
        }
    }

    /** Maps a key index to an action index. */
    public static int keyToAction(int keyIndex){
        // Two key indices per action, so the array length must be even. A match at index 4 or 5
        // gives 32.
        for(int index = 0; index < actionKeys.length; index += 2) {
            if(keyIndex == actionKeys[index] || keyIndex == actionKeys[index + 1])
                return index / 2 + 30;
        }
        return 0;
    }

    /** Advances held-key timers for repeat handling. */
    public static void tickHolds(){
        for(int index = 0; index < holdTicks.length; index++) {
            // Ticks stay at 1 until isRepeatDue advances them.
            if(holdTicks[index] > 1)
                holdTicks[index]++;
        }
    }

    /** Clears one-shot latched key presses. */
    public static void clearLatched(){
        for(int index = 0; index < latched.length; index++)
            latched[index] = false;
    }
}
