package engine;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test support: a SurfaceView shadow whose getHolder() is a ScreenHolder of the game's screen
 * size (edition.cs: 240x320), so GameSurface keeps that holder from its constructor on.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurface extends ShadowSurfaceView {
    private final ScreenHolder holder = new ScreenHolder(240, 320);

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
