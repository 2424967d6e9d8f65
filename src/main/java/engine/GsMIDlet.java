package engine;

import javax.microedition.b.b_2;
import javax.microedition.b.c;
import javax.microedition.midlet.MIDlet;

public abstract class GsMIDlet extends MIDlet {

    protected GameView canvas;

    @Override
    protected final c a() {
        // Creates the view and starts its update loop on its own thread before handing the view
        // back.
        canvas = new GameView(this);
        new Thread(canvas).start();
        return canvas;
    }

    @Override
    protected final void b() {
        canvas.stop();
    }

    @Override
    protected final void c() {
        canvas.onPause();
    }

    @Override
    protected final void d() {
        canvas.onResume();
    }

    public abstract String getStartScene();

    public abstract ScriptRunner createScene(String stageName);

    /**
     * Does nothing by default; subclasses draw an overlay here.
     */
    public void drawDebug(b_2 g) {
    }
}
