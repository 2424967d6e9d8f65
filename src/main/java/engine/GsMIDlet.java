/*
 * Ties the MIDlet lifecycle to GameView: startApp builds the view, runs its game loop on a new
 * thread and returns it as the surface, while destroy, pause and resume forward to stop, onPause
 * and onResume. Subclasses give the start scene name and build scenes by name; drawDebug draws
 * nothing by default.
 */
package engine;

import javax.microedition.graphics.GameSurface;
import javax.microedition.graphics.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GsMIDlet extends MIDlet {

    public static int[] rgbTable = new int[3];

    protected GameView canvas;

    @Override
    protected final GameSurface startApp() {
        canvas = new GameView(this);
        new Thread(canvas).start();
        return canvas;
    }

    @Override
    protected final void destroyApp() {
        canvas.stop();
    }

    @Override
    protected final void pauseApp() {
        canvas.onPause();
    }

    @Override
    protected final void resumeApp() {
        canvas.onResume();
    }

    public abstract String getStartScene();

    public abstract ScriptRunner createScene(String stageName);

    public void drawDebug(Graphics g) {
    }
}
