/*
 * Second numbered scene; when activated it runs the sceneScript global that BaseScene set just
 * before switching to it.
 */
package game;

import engine.GameView;
import engine.GlobalVars;

public final class Scene2 extends BaseScene {
	public Scene2(GameView canvas) {
		super(canvas);
	}

	@Override
	public final String getName() {
		return "Scene_2";
	}

	@Override
	public final void setActive(boolean active) {
		if (active) {
			startScript(GlobalVars.getString("sceneScript"), 0x0010, 0x0020, 0x0100);
		}
	}
}
