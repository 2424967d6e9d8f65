/*
 * Drives the game through pause, resume and destroy, and through the ways the loop ends: script
 * command 11, a script change to the invalid Scene_4, and destroy. Each test starts
 * /t/scene_cmd.cs through SceneTest.start, steps single updates with InputTest.next, and polls
 * isFinishing or a screen pixel with bounded sleeps.
 */
package engine;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.MotionEvent;
import org.junit.Test;

/** The activity's lifecycle and the loop's end, with /t/scene_cmd.cs (U counts its updates). */
public class LifecycleTest extends GameHarness {
    /**
     * Polls up to 500 times at 10 ms, about 5 s, and returns the final state, so a timeout shows
     * as false.
     */
    private boolean finishes() throws InterruptedException {
        for (int i = 0; i < 500 && !controller.get().isFinishing(); i++) {
            Thread.sleep(10);
        }
        return controller.get().isFinishing();
    }

    /**
     * Polls pixel 5,5 up to 300 times at 5 ms and returns the last value read, so a failed
     * assertEquals reports the colour actually seen.
     */
    private int pixelWhile(int colour) throws InterruptedException {
        int p = 0;
        for (int i = 0; i < 300 && (p = screenshot().getPixel(5, 5)) != colour; i++) {
            Thread.sleep(5);
        }
        return p;
    }

    @Test
    public void pauseHoldsResumeGoesOnDestroyFinishes() throws Exception {
        SceneTest.start(this);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        GlobalVars.remove("Paused");
        controller.pause();
        // Frames still count while paused, so U must stay unchanged over the next three frames.
        waitFrames(1);
        int u = GlobalVars.getInt("U");
        assertTrue(waitFrames(3));
        assertEquals(u, GlobalVars.getInt("U"));
        // The key and touch dispatched before the pause must have been cleared by it.
        assertFalse(KeyState.isKeyDown(1) || PointerState.getState() != 0);
        controller.resume();
        assertTrue(waitFrames(3));
        assertTrue(GlobalVars.getBoolean("Paused"));
        assertTrue(GlobalVars.getInt("U") > u);
        controller.destroy();
        assertTrue(finishes());
    }

    @Test
    public void loadingQuitAndScriptErrorEndTheLoop() throws Exception {
        SceneTest.start(this);
        assertEquals(0xFFFFFFFF, pixelWhile(0xFFFFFFFF));
        // while an update works with the game paused, the RenderLoop draws showLoading_1 (black)
        InputTest.next(() -> GlobalVars.setInt("C", 12));
        assertEquals(0xFF000000, pixelWhile(0xFF000000));
        assertEquals(0xFFFFFFFF, pixelWhile(0xFFFFFFFF));
        assertFalse(view.loading);
        SceneTest.cmd(11, null, false);
        assertTrue(finishes());
        // Resets the static runners and caches before the second start.
        stopGame();
        SceneTest.start(this);
        try {
            // A direct call shows the error that the script's change to Scene_4 then raises and
            // that ends the loop.
            controller.get().createScene("Scene_4");
            fail();
        } catch (EngineException e) {
            assertEquals("Invalid stage Scene_4", e.getMessage());
        }
        InputTest.next(() -> {
            GlobalVars.setString("A", "Scene_4");
            GlobalVars.setInt("C", 1);
        });
        assertTrue(finishes());
    }
}
