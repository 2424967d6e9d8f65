/*
 * Scene named Scene_1 that, each time it becomes active, starts the global sceneScript string with
 * fixed capacities.
 */
package game;

import engine.GameView;
import engine.GlobalVars;

public final class Scene1 extends BaseScene {
	public Scene1(GameView canvas) {
		super(canvas);
	}

	@Override
	public final String getName() {
		return "Scene_1";
	}

	@Override
	public final void setActive(boolean active) {
		if (active) {
			startScript(GlobalVars.getString("sceneScript"), 0x0010, 0x0020, 0x0100);
		}
	}
}
