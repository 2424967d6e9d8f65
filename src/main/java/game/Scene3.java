/*
 * Scene_3, opened when the scene counter reaches 3; becoming active runs the global sceneScript,
 * and deactivation does nothing.
 */
package game;

import engine.GameView;
import engine.GlobalVars;

public final class Scene3 extends BaseScene {
	public Scene3(GameView canvas) {
		super(canvas);
	}

	@Override
	public final String getName() {
		return "Scene_3";
	}

	@Override
	public final void setActive(boolean active) {
		if (active) {
			startScript(GlobalVars.getString("sceneScript"), 0x0010, 0x0020, 0x0100);
		}
	}
}
