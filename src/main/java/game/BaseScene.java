/*
 * Adds scene-level functions to the script runner, chosen by the hash code of the called name:
 * start a script in the current scene, set a draw offset, pop the scene, or switch to the next
 * numbered scene. Each case except the offset one calls GameView.incrementFrame and
 * RenderCommands.resetBuffers before acting on the scene. The static counter is shared by every
 * scene and picks the Scene_N name the next switch opens.
 */
package game;

import engine.GameView;
import engine.GlobalVars;
import engine.RenderCommands;
import engine.ScriptRunner;
import engine.ScriptRunner2;
import engine.runtime.ScriptEvent;
import engine.runtime.Value;
import javax.microedition.graphics.Graphics;

public abstract class BaseScene extends ScriptRunner {
	private int offsetX;
	private int offsetY;
	/**
	 * Starts at 1, so the first switch opens Scene_1; each switch adds one and each pop subtracts
	 * one.
	 */
	private static int sceneNumber = 1;

	public BaseScene(GameView canvas) {
		super(canvas);
	}

	// Script functions are dispatched by the hash code of their name
	@Override
	public final Value callFunction(ScriptRunner2 scene, String name, Value[] params) {
		switch (name.hashCode()) {
		case -693133939:
			int[] capacities = page.getCapacities();
			GameView.incrementFrame();
			RenderCommands.resetBuffers();
			canvas.currentScene().startScript(params[0].getString(), capacities[0], capacities[1], capacities[2]);
			break;
		case 884125253:
			// Kept until the next call; onDraw reads it every frame.
			offsetX = params[0].getNumber();
			offsetY = params[1].getNumber();
			break;
		case 553317626:
			GameView.incrementFrame();
			RenderCommands.resetBuffers();
			canvas.popScene(false);
			sceneNumber--;
			break;
		case 849995957:
			GlobalVars.setString("sceneScript", params[0].getString());
			GameView.incrementFrame();
			RenderCommands.resetBuffers();
			canvas.changeScene("Scene_" + sceneNumber, true);
			sceneNumber++;
			break;
		default:
			return super.callFunction(scene, name, params);
		}
		return null;
	}

	@Override
	public final void onDraw(Graphics g) {
		// Move the origin to the offset set by the script
		if (offsetX != 0 || offsetY != 0) {
			int x = g.getTranslateX();
			int y = g.getTranslateY();
			g.translate(offsetX - x, offsetY - y);
		}
	}

	@Override
	public final void customDraw(Graphics g, ScriptEvent event) {
		// No custom draw events are handled by the scenes themselves
		switch (event.target.hashCode()) {
		}
		super.customDraw(g, event);
	}

}
