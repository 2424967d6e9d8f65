package engine;

final class RenderLoop implements Runnable {
    private GameView renderer;

    RenderLoop(GameView canvas) {
        renderer = canvas;
    }

    @Override
    public final void run() {
        while (renderer.running) {
            try {
                if (renderer.loading) {
                    long startTime = System.currentTimeMillis();

                    // Tick while holding the shared view lock
                    synchronized (GameView.paintLock) {
                        renderer.render();
                    }

                    // Sleep covers the frame budget minus tick time minus 7 ms. At 20 frames a
                    // second with a 10 ms tick, that is 50 - 10 - 7 = 33 ms.
                    long start = (startTime - System.currentTimeMillis() + 1000 / GlobalVars.getInt("PerSecondFrame")) - 7L;

                    if (start > 0L) {
                        Thread.sleep(start);
                    }
                }
                else {
                    synchronized (this) {
                        // Blocks until something notifies this object. Interruption is swallowed,
                        // and the loop rechecks running.
                        wait();
                    }
                }
            }
            catch (Exception e) {
                //Ignore
            }
        }
    }
}
