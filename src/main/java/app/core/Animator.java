package app.core;

import app.util.ObjectVector;

import engine.Animation;

public final class Animator {
    public int frame;
    public int ticks;
    public int frameCount;

    public boolean finished;

    public ObjectVector image;
    private boolean loop;
    public boolean started;

    public String resourceName;

    /**
     * With resources, every frame's animations and sprites are preloaded here with a null image.
     */
    public Animator(String resName, boolean resources) {
        resourceName = resName;
        if (resources) {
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
        anim.preload(frame, image);
        loop = anim.isLooping(frame);
        // frameCount holds this frame's duration in ticks, not the animation's frame count.
        frameCount = anim.getDuration(frame);
        ticks = 0;
        started = true;
    }

    /**
     * A non-looping frame returns true on every call once ticks reach its duration; a looping
     * frame lasting one tick or less never wraps and never reports finished.
     */
    public final boolean advance() {
        finished = false;
        if (started) {
            ticks++;
            if (ticks >= frameCount) {
                if (loop) {
                    if (frameCount > 1) {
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
