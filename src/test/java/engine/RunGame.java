package engine;

import android.graphics.Bitmap;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README), not part of the test run:
 *   mvn -q test -Dtest=RunGame -Dsurefire.failIfNoSpecifiedTests=false
 * Runs the game for about 3 s in Robolectric, writes the screen to target/screen.png and prints
 * the engine's log (app.core.Log2 and android.util.Log lines go to standard output).
 */
public class RunGame extends GameHarness {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        startGame();
        // 3 s at the PerSecondFrame of config.cs (20)
        waitFrames(60);
        Bitmap shot = screenshot();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ScriptRunner scene = view.currentScene();
        System.out.println("frames " + GameView.getFrameCount() + ", scene "
                + (scene == null ? null : scene.getClass().getName()) + ", screen written to target/screen.png");
    }
}
