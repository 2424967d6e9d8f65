package engine;

import static engine.DrawTest.check;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * OffsetX/OffsetY, Scale and Rotate are read by GameView's constructor: each start of the game
 * below runs /t/draw_scr.cs (white screen, red 10x10 square at 0,0, blue 10x10 square at
 * 220,300) under one of them.
 */
public class ScreenModeTest extends GameHarness {
    static final int R = 0xFFFF0000, B = 0xFF0000FF, W = -1, K = 0xFF000000;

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

        // Scale: the buffer is doubled, and the surface shows the whole game screen
        GlobalVars.setBoolean("Scale", true);
        start(null, 0);
        check(screenshot(), 1, 1, R, 8, 8, R, 12, 12, W, 225, 305, B, 235, 315, W);
        GlobalVars.remove("Scale");

        // Rotate: the screen turned 90 degrees clockwise at x = PrimalW - ScreenH - OffsetY,
        // y = OffsetX on a PrimalW x ScreenW buffer, which the surface shows at 0.6
        GlobalVars.setBoolean("Rotate", true);
        GlobalVars.setInt("PrimalW", 400);
        GlobalVars.setInt("OffsetY", 5);
        start("OffsetX", 10);
        check(screenshot(), 234, 9, R, 54, 141, B, 150, 70, W, 20, 70, K);
    }

    @After
    public void restore() {
        for (String g : new String[] {"OffsetX", "OffsetY", "Scale", "Rotate", "PrimalW"}) {
            GlobalVars.remove(g);
        }
    }
}
