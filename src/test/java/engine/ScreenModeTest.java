package engine;

import static engine.DrawTest.check;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * OffsetX/OffsetY, Scale and Rotate are read by GameView's constructor: each start of the game
 * below runs /t/draw_scr.cs (white screen, red 10x10 square at 0,0) under one of them.
 */
public class ScreenModeTest extends GameHarness {
    static final int R = 0xFFFF0000, W = -1, K = 0xFF000000;

    void start(String global, int value) throws Exception {
        stopGame();
        if (global != null) {
            GlobalVars.setInt(global, value);
        }
        GlobalVars.setInt("DrawMode", 0);
        startGame();
        runScene("/t/draw_scr.cs");
        assertTrue(waitFrames(8));
    }

    @Test
    public void offsetScaleAndRotate() throws Exception {
        GlobalVars.setInt("OffsetY", 10);
        start("OffsetX", 20);
        check(screenshot(), 5, 5, K, 25, 15, R, 35, 25, W);
        // the scene's own offset replaces the screen offset
        GlobalVars.setInt("DrawMode", 3);
        assertTrue(waitFrames(5));
        check(screenshot(), 45, 35, R, 55, 45, W);
        GlobalVars.remove("OffsetX");
        GlobalVars.remove("OffsetY");

        GlobalVars.setBoolean("Scale", true);
        start(null, 0);
        check(screenshot(), 1, 1, R, 19, 19, R, 21, 5, W, 5, 21, W);
        GlobalVars.remove("Scale");

        // Rotate draws the buffer at x = PrimalW - ScreenH - OffsetY, y = OffsetX (the turn
        // itself is left as it is, NOTES §3)
        GlobalVars.setBoolean("Rotate", true);
        GlobalVars.setInt("PrimalW", 320);
        start("OffsetX", 10);
        check(screenshot(), 5, 5, K, 15, 15, W);
    }

    @After
    public void restore() {
        for (String g : new String[] {"OffsetX", "OffsetY", "Scale", "Rotate", "PrimalW"}) {
            GlobalVars.remove(g);
        }
    }
}
