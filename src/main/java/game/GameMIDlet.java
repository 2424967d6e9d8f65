package game;

import app.core.Log2;
import engine.BitmapFont;
import engine.EngineException;
import engine.GlobalVars;
import engine.GsMIDlet;
import engine.MemoryBudget;
import engine.ScriptRunner;
import engine.ScriptRunner2;
import engine.Sprite;
import javax.microedition.graphics.Graphics;

public class GameMIDlet extends GsMIDlet {

	/**
	 * Maps a scene name to a new scene; any name not listed here throws EngineException with code
	 * 2.
	 */
	@Override
	public final ScriptRunner createScene(String sceneName) {
		ScriptRunner scene;
		if (sceneName.equals("Start")) {
			// Start reuses Scene1, but first stores the start script under sceneScript, which
			// Scene1 reads when it becomes active.
			GlobalVars.setString("sceneScript", "/start.cs");
			scene = new Scene1(canvas);
		} else if (sceneName.equals("Scene_1")) {
			scene = new Scene1(canvas);
		} else if (sceneName.equals("Scene_2")) {
			scene = new Scene2(canvas);
		} else if (sceneName.equals("Scene_3")) {
			scene = new Scene3(canvas);
		} else
			throw new EngineException(2, "Invalid stage " + sceneName);
		return scene;
	}

	@Override
	public final void drawDebug(Graphics g) {
		if (GlobalVars.getBoolean("EnableDebug")) {
			BitmapFont font = BitmapFont.getInstance();
			font.writeState();
			font.setTextColor(0x000000);
			font.setOutlineColor(0xffffff);
			font.setStyle(1);
			Log2.paint(g, font);
			int lineHeight = GlobalVars.getInt("FontSize");

			int x = 2;
			// Numbers start after five line heights. With FontSize 10 they land at 60, 70, 80, 100
			// and 110; the free-bytes line leaves one blank row.
			int y = lineHeight * 5;
			font.drawNumber(g, canvas.getFrameTime(), false, x, y += lineHeight, 0);
			font.drawNumber(g, canvas.getUpdateTime(), false, x, y += lineHeight, 0);
			font.drawNumber(g, ScriptRunner2.getStepCount(), false, x, y += lineHeight, 0);
			font.drawNumber(g, MemoryBudget.getFreeBytes(), false, x, y += 2 * lineHeight, 0);
			font.drawNumber(g, Sprite.getFreeMemory(), false, x, y += lineHeight, 0);
			font.readState();
		}
	}

	@Override
	public final String getStartScene() {
		return "Start";
	}

}
