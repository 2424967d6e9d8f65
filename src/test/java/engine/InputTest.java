package engine;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.MotionEvent;
import engine.runtime.Value;
import org.junit.Test;

/** Android key and touch events dispatched to the game, as /t/input_probe.cs reads them (see there). */
public class InputTest extends GameHarness {
    interface Step {
        void run() throws Exception;
    }

    /** Whether the game loop is blocked at paintLock, between its update and its render. */
    private static boolean held() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getState() == Thread.State.BLOCKED
                && e.getValue().length > 0 && e.getValue()[0].toString().contains("GameView.run"));
    }

    /**
     * Holds the loop at paintLock once it has rendered the frame held last and run one more update
     * (with its input clearing), and runs s there, before that frame's render and the next update.
     */
    static void next(Step s) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (GameView.paintLock) {
                if (!held()) {
                    while (!held() && System.currentTimeMillis() < end) {
                        Thread.sleep(1);
                    }
                    assertTrue("no update", held());
                    s.run();
                    return;
                }
            }
            Thread.sleep(1);
        }
        fail("no render");
    }

    private void start(String q) throws Exception {
        startGame();
        view.requestFocus();
        GlobalVars.setString("Q", q);
        GlobalVars.setInt("C", 0);
        GlobalVars.remove("W");
        runScene("/t/input_probe.cs");
        for (int i = 0; i < 99 && GlobalVars.getVariable("W") == null; i++) {
            next(() -> {});
        }
    }

    private void key(int code, boolean down) {
        controller.get().dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
    }

    private void touch(int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void command(int c, boolean z, int a, int b) {
        GlobalVars.setBoolean("Z", z);
        GlobalVars.setInt("A", a);
        GlobalVars.setInt("B", b);
        GlobalVars.setInt("C", c);
    }

    private static String s(String name) {
        return GlobalVars.getString(name);
    }

    private static boolean b(String name) {
        return GlobalVars.getBoolean(name);
    }

    private static int i(String name) {
        return GlobalVars.getInt(name);
    }

    private static void pointer(int p, int x, int y) {
        assertEquals(p + "," + x + "," + y, i("P") + "," + i("X") + "," + i("Y"));
    }

    @Test
    public void keyAndTouchReachTheScript() throws Exception {
        start("Key_Up");
        next(() -> {
            key(KeyEvent.KEYCODE_DPAD_UP, true);
            touch(MotionEvent.ACTION_DOWN, 30, 40);
        });
        next(() -> {
            assertEquals("Key_Up", s("K"));
            assertTrue(b("D"));
            pointer(1, 30, 40);
        });
    }

    @Test
    public void keyMapsLatchesRepeatsAndNatives() throws Exception {
        start("Act_Cancel");
        next(() -> key(KeyEvent.KEYCODE_A, true));
        // A is in no map: ignored. Delete is KeyArray entry 8, and ActArray pair (7, 8) is Act_Cancel
        next(() -> {
            assertNull(s("K"));
            key(KeyEvent.KEYCODE_DEL, true);
        });
        next(() -> {
            assertEquals("Key_Delete", s("K"));
            assertTrue(b("D"));
            key(KeyEvent.KEYCODE_DEL, false);
            GlobalVars.setString("Q", "Act_Up");
            key(KeyEvent.KEYCODE_DPAD_UP, true);
        });
        // held: the lowest index is named; repeat (delay 3, rate 2) fires at once, then at 5, 7 ticks
        StringBuilder r = new StringBuilder();
        for (int n = 0; n < 6; n++) {
            next(() -> {
                assertEquals("Key_Up", s("K"));
                assertTrue(b("D"));
                r.append(b("R") ? 1 : 0);
            });
        }
        assertEquals("100101", r.toString());
        next(() -> key(KeyEvent.KEYCODE_DPAD_UP, false));
        // released: gone at once; a tap shorter than a frame is latched for exactly one update
        next(() -> {
            assertFalse(b("D"));
            assertNull(s("K"));
            key(KeyEvent.KEYCODE_DPAD_UP, true);
            key(KeyEvent.KEYCODE_DPAD_UP, false);
        });
        next(() -> assertTrue(b("D")));
        next(() -> {
            assertFalse(b("D"));
            GlobalVars.setString("Q", "Key_Down");
            command(1, true, 0, 0);
        });
        // the set-key native sets the key and its action; the clear native drops both
        next(() -> {
            assertEquals("Key_Down", s("K"));
            GlobalVars.setString("Q", "Act_Down");
        });
        next(() -> {
            assertTrue(b("D"));
            command(2, false, 0, 0);
        });
        next(() -> {
            assertNull(s("K"));
            assertFalse(b("D"));
            GlobalVars.setString("Q", "Key_Num1");
            command(1, true, 0, 0);
        });
        // a key with no action leaves key slot 0, which unknown names read, alone
        next(() -> {
            assertEquals("Key_Num1", s("K"));
            GlobalVars.setString("Q", "Key_None");
        });
        next(() -> assertFalse(b("D")));
    }

    @Test
    public void pointerStatesNativesAndInputSwitch() throws Exception {
        start("Key_Up");
        next(() -> touch(MotionEvent.ACTION_DOWN, 50, 60));
        next(() -> {
            pointer(1, 50, 60);
            touch(MotionEvent.ACTION_MOVE, 54, 64);
        });
        // a drag counts from 5 px off the press point on either axis
        next(() -> {
            pointer(1, 54, 64);
            touch(MotionEvent.ACTION_MOVE, 50, 65);
        });
        next(() -> {
            pointer(2, 50, 65);
            touch(MotionEvent.ACTION_UP, 70, 80);
        });
        // the released state is seen by one update
        next(() -> pointer(2, 70, 80));
        next(() -> {
            pointer(0, 70, 80);
            command(5, true, 10, 20);
        });
        // the feed natives: press, move, release
        next(() -> {
            pointer(1, 10, 20);
            command(4, false, 10, 14);
        });
        next(() -> {
            pointer(2, 10, 14);
            command(5, false, 11, 12);
        });
        next(() -> {
            pointer(2, 11, 12);
            key(KeyEvent.KEYCODE_DPAD_UP, true);
            touch(MotionEvent.ACTION_DOWN, 5, 6);
        });
        // the switch clears held input and, while off, drops key and touch events
        next(() -> {
            assertTrue(b("D"));
            pointer(1, 5, 6);
            command(3, false, 0, 0);
        });
        next(() -> {
            assertFalse(b("D"));
            assertEquals(0, i("P"));
            key(KeyEvent.KEYCODE_DPAD_UP, false);
            key(KeyEvent.KEYCODE_DPAD_LEFT, true);
            touch(MotionEvent.ACTION_DOWN, 7, 8);
        });
        next(() -> {
            assertNull(s("K"));
            pointer(0, 5, 6);
            command(3, true, 0, 0);
        });
        next(() -> {
            key(KeyEvent.KEYCODE_DPAD_LEFT, false);
            key(KeyEvent.KEYCODE_DPAD_DOWN, true);
            touch(MotionEvent.ACTION_DOWN, 7, 8);
        });
        next(() -> {
            assertEquals("Key_Down", s("K"));
            pointer(1, 7, 8);
        });
    }

    @Test
    public void touchUndoesSurfaceScaleRotationOffsetAndScale() throws Exception {
        try {
            start("Key_Up");
            // a 480x640 surface shows the 240x320 buffer doubled
            next(() -> {
                view.surfaceCreated(new ScreenHolder(480, 640));
                touch(MotionEvent.ACTION_DOWN, 300, 100);
            });
            next(() -> pointer(1, 150, 50));
            stopGame();
            GlobalVars.setBoolean("Rotate", true);
            GlobalVars.setInt("PrimalW", 320);
            GlobalVars.setInt("OffsetX", 10);
            GlobalVars.setInt("OffsetY", 20);
            start("Key_Up");
            // game point 50,200 shows at buffer 320 - 20 - 200, 10 + 50 of the 320x240 buffer,
            // which the 240x320 surface shows at 3/4
            next(() -> touch(MotionEvent.ACTION_DOWN, 75, 45));
            next(() -> pointer(1, 50, 200));
            stopGame();
            GlobalVars.remove("Rotate");
            GlobalVars.setBoolean("Scale", true);
            start("Key_Up");
            // game point 40,60 shows at buffer 10 + 2 * 40, 20 + 2 * 60 of the 480x640 buffer,
            // which the surface shows at 1/2
            next(() -> touch(MotionEvent.ACTION_DOWN, 45, 70));
            next(() -> pointer(1, 40, 60));
        } finally {
            for (String g : new String[] {"Rotate", "Scale", "PrimalW", "OffsetX", "OffsetY"}) {
                GlobalVars.remove(g);
            }
        }
    }

    @Test
    public void buttonsFollowTouchKeysAndEnable() throws Exception {
        start("Key_Up");
        next(() -> {
            for (int n = 0; n < 4; n++) {
                assertEquals(new int[] {120, 230, 40, 20}[n], ((Value) GlobalVars.getVariable("W").getArray().elementAt(n)).getNumber());
            }
            assertEquals(0, i("S") + i("T"));
            // frame 0 draws the image at 20,30 from each button's position
            assertEquals(0xFFFF0000, screenshot().getPixel(21, 31));
            assertEquals(0xFFFF0000, screenshot().getPixel(127, 237));
            touch(MotionEvent.ACTION_DOWN, 25, 35);
        });
        // active button: pressed (1) while held, clicked (3) after the release update, then 0
        next(() -> {
            assertEquals(1, i("S"));
            touch(MotionEvent.ACTION_UP, 25, 35);
        });
        // the pressed frame (1) is empty
        next(() -> assertEquals(0xFF000000, screenshot().getPixel(21, 31)));
        next(() -> assertEquals(3, i("S")));
        next(() -> {
            assertEquals(0, i("S"));
            touch(MotionEvent.ACTION_DOWN, 59, 49);
        });
        // held, the hit area grows by half the size on each side; further out it is 2
        next(() -> touch(MotionEvent.ACTION_MOVE, 1, 40));
        next(() -> {
            assertEquals(1, i("S"));
            touch(MotionEvent.ACTION_MOVE, 1, 19);
        });
        next(() -> {
            assertEquals(2, i("S"));
            touch(MotionEvent.ACTION_UP, 1, 19);
            touch(MotionEvent.ACTION_DOWN, 121, 231);
        });
        // idle button, moved to 100,200: a press reads 3 at once
        next(() -> {
            assertEquals(3, i("T"));
            touch(MotionEvent.ACTION_UP, 121, 231);
        });
        next(() -> {}); // the release, seen by one update
        next(() -> {
            key(KeyEvent.KEYCODE_DPAD_CENTER, true);
            key(KeyEvent.KEYCODE_SOFT_LEFT, true);
        });
        // keys: the active button reads 3, the idle one 1; Key_Num5, the second name, works too
        next(() -> {
            assertEquals(31, i("S") * 10 + i("T"));
            key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        });
        next(() -> {
            GlobalVars.setString("Q", "Key_Num5");
            command(1, true, 0, 0);
        });
        next(() -> {
            assertEquals(3, i("S"));
            command(6, false, 0, 0);
            touch(MotionEvent.ACTION_DOWN, 25, 35);
        });
        // disabled: 4 whatever the touch and keys; enabled again, the held key reads 3
        next(() -> {
            assertEquals(4, i("S"));
            touch(MotionEvent.ACTION_UP, 25, 35);
        });
        next(() -> command(6, true, 0, 0));
        next(() -> assertEquals(3, i("S")));
    }
}
