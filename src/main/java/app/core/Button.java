/*
 * Drives a sprite button. The constructor reads its hit rectangle from frame 0's extended events
 * and mirrors it for the transform. update, called each tick, reads pointer and key state to move
 * between states 0 to 4, and updateFrame shows the matching animation frame. State 4 comes only
 * from setEnabled(false), and update leaves it alone until setEnabled(true).
 */
package app.core;

import app.util.IntVector;

import engine.Animation;
import engine.KeyState;
import engine.PointerState;
import engine.RenderCommands;

public final class Button {
    /**
     * Set on every frame change and cleared once the frame finishes or lasts one tick; while set,
     * pointer state 0 does not move the state to 0 or 3.
     */
    private boolean needsReset;

    private int offsetX;
    private int offsetY;

    private int state;

    private int transform;
    private int[] rect = new int[4];

    private Animator animator;

    private boolean isActive;

    private int[] keyCodes;
    private static final int[] activeFrames = {0, 1, 0, 2, 3};
    private static final int[] idleFrames = {0, 1, 1, 1, 2};
    private static IntVector scratch = new IntVector();

    public Button(boolean isActive, int[] keyCodes, String resName, int transform) {
        this.isActive = isActive;
        this.keyCodes = keyCodes;
        state = 0;
        animator = new Animator(resName, true);
        animator.setFrame(0);
        // scratch is shared by every button, so it is cleared before each read.
        scratch.clear();
        Animation.load(animator.resourceName).collectExtendedEvents(scratch, 0, 0);
        // Event values 1 to 4 become x, y, width and height.
        for (int i = 1; i < 5; i++) {
            rect[i - 1] = scratch.get(i);
        }
        int x = rect[0];
        int y = rect[1];
        // Transform 2 falls through to flip both axes, 6 flips only y and 4 only x; for example
        // x = 10 and width 20 give rect[0] = -30.
        switch (transform) {
            case 2:
                rect[0] = -x - rect[2];
            case 6:
                rect[1] = -y - rect[3];
                break;
            case 4:
                rect[0] = -x - rect[2];
                break;
        }
        setPosition(offsetX, offsetY);
        this.transform = transform;
    }

    private boolean hitTest(boolean focus) {
        // With focus the area grows by half its size on each side: x 10 and width 20 accept
        // pointer x from 1 to 39 instead of 11 to 29.
        int mx = focus ? rect[2] / 2 : 0;
        int my = focus ? rect[3] / 2 : 0;
        int px = PointerState.getX();
        int py = PointerState.getY();
        return px > rect[0] - mx && px < rect[0] + rect[2] + mx &&
                py > rect[1] - my && py < rect[1] + rect[3] + my;
    }

    private void updateFrame() {
        if (isActive) {
            if (animator.frame != activeFrames[state]) {
                animator.setFrame(activeFrames[state]);
            }
        } else {
            if (animator.frame != idleFrames[state]) {
                animator.setFrame(idleFrames[state]);
            }
        }
        needsReset = true;
    }

    public final void paint() {
        RenderCommands.queueSpriteDraw(Animation.load(animator.resourceName), animator.frame, -1, animator.ticks, offsetX, offsetY, transform, animator.remapPairs);
    }

    public final void setPosition(int x, int y) {
        // The rectangle carries the button offset, so the old offset comes off before the new one
        // goes on: rect[0] 5 moved to x 100 becomes 105, then to x 50 becomes 55.
        rect[0] = rect[0] - offsetX;
        rect[1] = rect[1] - offsetY;
        offsetX = x;
        offsetY = y;
        rect[0] = rect[0] + offsetX;
        rect[1] = rect[1] + offsetY;
    }

    public final void setEnabled(boolean enabled) {
        if (enabled) {
            state = 0;
        } else {
            state = 4;
        }
        updateFrame();
    }

    public final int update() {
        int pointer = PointerState.getState();
        if (animator.advance() || animator.duration == 1) {
            needsReset = false;
        }
        if (state == 4) {
            return state;
        }
        if (pointer == 0) {
            if (!needsReset) {
                if (state == 1) {
                    state = 3;
                } else {
                    state = 0;
                }
            }
        } else if (state == 0) {
            if (hitTest(false)) {
                // A press inside the exact rectangle from state 0 goes to 1 for an active button
                // or straight to 3 otherwise; after that the wider focus area chooses between 1
                // and 2.
                state = isActive ? 1 : 3;
            }
        } else if (hitTest(true)) {
            state = 1;
        } else {
            state = 2;
        }
        // Any listed key held while the pointer state is 0 overrides the pointer result.
        if (keyCodes != null && pointer == 0) {
            for (int i = 0; i < keyCodes.length; i++) {
                if (KeyState.isKeyDown(keyCodes[i])) {
                    state = isActive ? 3 : 1;
                }
            }
        }
        updateFrame();
        return state;
    }

    public final int[] getRect() {
        return rect;
    }
}
