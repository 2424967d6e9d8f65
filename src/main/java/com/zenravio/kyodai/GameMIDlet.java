package com.zenravio.kyodai;

import app.core.Log2;
import engine.BitmapFont;
import engine.EngineException;
import engine.GlobalVars;
import engine.GsMIDlet;
import engine.MemoryBudget;
import engine.ScriptRunner;
import engine.ScriptRunner2;
import engine.Sprite;
import game.BaseScene;
import game.Scene1;
import game.Scene2;
import game.Scene3;
import javax.microedition.graphics.Graphics;

public class GameMIDlet extends GsMIDlet {

    @Override
    public final void drawDebug(Graphics g) {
        // The overlay is drawn only when the EnableDebug global is set.
        if (!GlobalVars.getBoolean("EnableDebug")) {
            return;
        }
        BitmapFont font = BitmapFont.getInstance();
        // pushState and popState bracket the drawing, so the font's colours and style are
        // restored for the game.
        font.pushState();
        font.setTextColor(0x000000);
        font.setOutlineColor(0xFFFFFF);
        font.setStyle(1);

        Log2.paint(g, font);

        int lineHeight = GlobalVars.getInt("FontSize");
        int x = 2;
        // Leaves the first six rows of FontSize to the log. With FontSize 12, the first number is
        // drawn at y = 72.
        int y = lineHeight * 5;
        y += lineHeight;
        font.drawNumber(g, canvas.getFrameTime(), false, x, y, 0);
        y += lineHeight;
        font.drawNumber(g, canvas.getUpdateTime(), false, x, y, 0);

        y += lineHeight;
        font.drawNumber(g, ScriptRunner2.getStepCount(), false, x, y, 0);

        // The free-bytes line leaves one blank row.
        y += lineHeight * 2;
        font.drawNumber(g, MemoryBudget.getFreeBytes(), false, x, y, 0);
        y += lineHeight;
        font.drawNumber(g, Sprite.getFreeMemory(), false, x, y, 0);

        y += 2 * lineHeight;
        // Heap totals are shown in KiB.
        font.drawNumber(g, (int) Runtime.getRuntime().totalMemory() / 1024, false, x, y, 0);
        y += lineHeight;
        font.drawNumber(g, (int) Runtime.getRuntime().freeMemory() / 1024, false, x, y, 0);

        font.popState();
    }

    /**
     * Maps a scene name to a new scene.
     */
    @Override
    public final ScriptRunner createScene(String sceneName) {
        BaseScene scene;
        if (sceneName.equals("Start")) {
            // Start reuses Scene1 but first points sceneScript at the start script, which Scene1
            // reads when it becomes active.
            GlobalVars.setString("sceneScript", "/start.cs");
            scene = new Scene1(canvas);
        } else if (sceneName.equals("Scene_1")) {
            scene = new Scene1(canvas);
        } else if (sceneName.equals("Scene_2")) {
            scene = new Scene2(canvas);
        } else if (sceneName.equals("Scene_3")) {
            scene = new Scene3(canvas);
        } else {
            // Unknown scene names fail with error code 2 rather than returning null.
            throw new EngineException(2, "Invalid stage " + sceneName);
        }
        return scene;
    }

    @Override
    public final String getStartScene() {
        return "Start";
    }
}
