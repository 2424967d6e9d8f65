/*
 * Tracks playback of one frame of a named animation. setFrame loads that frame's looping flag and
 * duration and restarts the tick count. advance is called once per tick and reports when a
 * non-looping frame has run its duration; it does nothing until setFrame has set started.
 */
package app.core;

import app.util.ObjectVector;

import engine.Animation;

public final class Animator {
    public int frame;
    public int ticks;
    public int duration;

    public boolean finished;

    public ObjectVector remapPairs;
    private boolean loop;
    public boolean started;

    public String resourceName;

    /**
     * With preload, every frame's animations and sprites are loaded here, without remap pairs.
     */
    public Animator(String resName, boolean preload) {
        resourceName = resName;
        if (preload) {
            Animation anim = Animation.load(resName);
            int count = anim.getFrameCount();
            for (int i = 0; i < count; i++) {
                anim.preload(i, null);
            }
        }
    }

    public final void setFrame(int frame) {
        this.frame = frame;
        Animation anim = Animation.load(resourceName);
        anim.preload(frame, remapPairs);
        loop = anim.isLooping(frame);
        duration = anim.getDuration(frame);
        ticks = 0;
        started = true;
    }

    public final boolean advance() {
        finished = false;
        if (started) {
            ticks++;
            // Example: a non-looping frame of duration 3 returns true on the third call and on
            // every call after, since ticks is not reset; a looping frame of duration 3 wraps
            // ticks back to 0 instead.
            if (ticks >= duration) {
                if (loop) {
                    if (duration > 1) {
                        ticks = 0;
                    }
                } else {
                    finished = true;
                }
            }
        }
        return finished;
    }
}
