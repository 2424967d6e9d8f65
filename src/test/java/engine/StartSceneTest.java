package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.Scene1;
import org.junit.Test;

/** The activity starts, the current scene is Scene_1 running /start.cs, and the screen shows its colour. */
public class StartSceneTest extends GameHarness {
    @Test
    public void startSceneFillsTheScreen() throws Exception {
        startGame();
        assertTrue(waitFrames(5));
        assertTrue(view.currentScene() instanceof Scene1);
        assertTrue(ScriptRunner2.isScriptLoaded("/start.cs"));
        // start.cs fills with palette entry 2 = 0x21619C, which the RGB_565 back buffer keeps exactly
        assertEquals(0xFF21619C, screenshot().getPixel(5, 5));
    }
}
