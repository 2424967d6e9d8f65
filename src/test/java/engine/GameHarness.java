package engine;

import android.graphics.Bitmap;
import com.zenravio.kyodai.GameMIDlet;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Test support: starts com.zenravio.kyodai.GameMIDlet under Robolectric with a ScreenHolder as
 * its screen, waits on the game loop with bounded waits and reads the screen.
 */
@RunWith(GameRunner.class)
@Config(shadows = ShadowScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameHarness {
    protected ActivityController<GameMIDlet> controller;
    protected GameView view;
    protected ScreenHolder screen;

    /** Builds the activity (which starts the game loop) and hands its GameSurface the screen. */
    protected void startGame() {
        controller = Robolectric.buildActivity(GameMIDlet.class).setup();
        view = controller.get().canvas;
        screen = (ScreenHolder) view.getHolder();
        screen.create();
    }

    /**
     * Makes the test script at path (e.g. "/t/x.cs") the current scene: while the activity is
     * paused, sceneScript is set and the game changes to Scene_1, whose activation starts it.
     */
    protected void runScene(String path) throws InterruptedException {
        controller.pause();
        waitFrames(2);
        GlobalVars.setString("sceneScript", path);
        view.changeScene("Scene_1", false);
        controller.resume();
    }

    /** Sets the global Cmd, which the test script runs and clears, and waits (bounded) until it is cleared. */
    protected void run(String cmd) throws InterruptedException {
        GlobalVars.setString("Cmd", cmd);
        for (int i = 0; i < 50 && GlobalVars.getString("Cmd") != null && waitFrames(1); i++) {
        }
    }

    /** Waits until the loop has counted n more frames, at most 10 s plus 200 ms a frame. */
    protected boolean waitFrames(int n) throws InterruptedException {
        int target = GameView.getFrameCount() + n;
        long end = System.currentTimeMillis() + 10000 + 200L * n;
        while (GameView.getFrameCount() < target && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return GameView.getFrameCount() >= target;
    }

    /** A copy of the screen, taken between two renders. */
    protected Bitmap screenshot() {
        synchronized (GameView.paintLock) {
            return screen.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    /**
     * Stops the game loop and waits until it has finished the activity. The engine keeps its
     * runners and caches in static fields, which outlive the activity in this JVM, so the scenes
     * are stopped and the caches emptied as a process exit would.
     */
    @After
    public void stopGame() throws InterruptedException {
        if (view != null) {
            view.stop();
            long end = System.currentTimeMillis() + 10000;
            while (!controller.get().isFinishing() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            view.clearScenes(true);
            ScriptRunner2.updateAll();
            // The caches go too: a later start's budget does not know what they were charged.
            GameView.incrementFrame();
            MemoryBudget.release(Integer.MAX_VALUE);
        }
    }
}
