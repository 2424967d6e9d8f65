/*
 * Tracks one pointer as static state shared by the input callbacks and the game loop: state 0 is
 * up, 1 down and 2 dragged. On release the old state moves to savedState, which getState reports
 * until clearSaved runs once per frame, so a press and release between two updates is still seen.
 */
package engine;

public final class PointerState {

    private static int savedState;
    private static int state;
    private static int lastX = -1;
    private static int lastY = -1;
    private static int downX = -1;
    private static int downY = -1;

    public static synchronized int getState() {
        return savedState == 0 ? state : savedState;
    }

    public static int getX() {
        return lastX;
    }

    public static int getY() {
        return lastY;
    }

    public static synchronized void onMove(int x, int y) {
        if (state == 1) {
            // Drag starts once the pointer moves 5 or more pixels on either axis from the press
            // point, e.g. from (10,10) to (15,11).
            if (Math.abs(downX - x) >= 5 || Math.abs(downY - y) >= 5) {
                state = 2; // dragged
            }
        }
        lastX = x;
        lastY = y;
    }

    public static synchronized void onEvent(int x, int y, boolean pressed) {
        lastX = x;
        lastY = y;

        if (!pressed && state != 0) {
            savedState = state;
            state = 0;
        } else {
            if (pressed && state == 0) {
                state = 1; // down
            }
            if (pressed) {
                downX = x;
                downY = y;
            }
        }
    }

    public static synchronized void reset() {
        state = 0;
    }

    public static void clearSaved() {
        savedState = 0;
    }
}
