/*
 * Runs the game view's frame loop on its own thread until running turns false. While loading is
 * set it renders under GameView.paintLock and sleeps out the rest of the frame; otherwise it waits
 * on this object until notified.
 */
package engine;

final class RenderLoop implements Runnable {
    private GameView canvas;

    RenderLoop(GameView canvas) {
        this.canvas = canvas;
    }

    @Override
    public final void run() {
        while (canvas.running) {
            try {
                if (canvas.loading) {
                    long startTime = System.currentTimeMillis();

                    // Tick while holding the shared view lock
                    synchronized (GameView.paintLock) {
                        canvas.render();
                    }

                    // With PerSecondFrame 20 the frame budget is 50 ms, so a 30 ms render leaves
                    // 50 - 30 - 7 = 13 ms of sleep.
                    long sleepTime = (startTime - System.currentTimeMillis() + 1000 / GlobalVars.getInt("PerSecondFrame")) - 7L;

                    if (sleepTime > 0L) {
                        Thread.sleep(sleepTime);
                    }
                }
                else {
                    // Parks the thread until another thread notifies this object; running and
                    // loading are checked again after waking.
                    synchronized (this) {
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
