/*
 * Runs the game: the constructor runs a fixed chain of scripts that fill GlobalVars, sets up
 * memory, font, sprites and key maps, chooses an offscreen buffer for rotation or scaling, and
 * starts a RenderLoop thread. The run loop, started on its own thread by GsMIDlet, then updates
 * all scripts, clears one-frame input, renders under paintLock and sleeps to the target frame
 * rate. paint draws either the loading screen or the current scene and copies it to the screen
 * rotated or doubled. Scenes move between sceneStack, sceneCache and currentScene through
 * changeScene, popScene and clearScenes, while key and pointer callbacks feed the static KeyState
 * and PointerState.
 */
package engine;

import android.view.Display;
import app.core.Log2;
import engine.runtime.Value;
import javax.microedition.graphics.GameSurface;
import javax.microedition.graphics.Graphics;
import javax.microedition.graphics.Image;
import app.util.DoublyLinkedList;
import app.util.ObjectVector;
import app.util.Util;

public final class GameView extends GameSurface implements Runnable {

    private GsMIDlet midlet;
    private RenderLoop renderer;
    private Graphics g;
    private Image bufferImage;
    /**
     * pixels and scaledPixels are used only when scaling. touchPoint is reused by toScreen, so
     * its result must be read before the next call.
     */
    private int[] pixels, scaledPixels, touchPoint;
    /**
     * Rotate and scale never both hold, because Scale is read only when Rotate is false.
     */
    private boolean scale, rotate;
    /**
     * sceneStack holds scenes paused by changeScene with keepPrevious and is popped last-in
     * first-out; sceneCache holds scenes kept by popScene, looked up and removed by name in
     * findScene.
     */
    private DoublyLinkedList sceneStack, sceneCache;
    private int offsetX, offsetY;
    private ScriptRunner sceneManager;
    private ScriptRunner currentScene;
    private boolean keysEnabled = true;
    private boolean pointerEnabled = true;
    private static int frameCounter;
    private int updateTime;
    private int frameTime;
    boolean running = true;
    private ScriptRunner2 mainScript;
    private ScriptRunner2 adapterScript;
    /**
     * While paused, run skips updates and rendering; pauseRequested is set together with paused,
     * so it is acted on only in the first update after onResume clears paused.
     */
    private boolean paused;
    private boolean pauseRequested;
    /**
     * Set by pauseGame and cleared by resumeGame; while set, run neither updates nor renders and
     * paint shows the loading screen.
     */
    boolean loading;
    /**
     * One reused argument array: paint writes loadingCounter into it before each showLoading_1
     * call, so no allocation happens per frame.
     */
    private Value loadingArgs[] = new Value[] {new Value()};
    private int loadingCounter;

    /**
     * Held by run around render(); being static and package-private, other engine classes can
     * synchronize on the same object.
     */
    static final Object paintLock;
    private long startTime;

    static {
        paintLock = new Object();
    }
    
    {
        offsetX = 0;
        offsetY = 0;
        touchPoint = new int[2];
        sceneStack = new DoublyLinkedList();
        sceneCache = new DoublyLinkedList();
    }
    
    public GameView(GsMIDlet midlet) {
        super(midlet);
        this.midlet = midlet;

        sceneManager = new ScriptRunner(this);
        // MixSE is true only when the supports.mixing property is exactly "true".
        GlobalVars.setBoolean("MixSE", System.getProperty("supports.mixing").equals("true"));
        GlobalVars.setBoolean("IsTouch", true);
        
        // The order matters: ScreenW is read after edition.cs and FontSize after config.cs, and
        // each runScript call runs the script's Main_0 at once.
        if (Util.resourceExists("/arguments.cs")) {
            runScript("/arguments.cs");
        }
        runScript("/edition.cs");

        Display defaultDisplay = midlet.getWindowManager().getDefaultDisplay();

        // If the display width equals the configured ScreenW, ScreenH takes the display height,
        // e.g. a 480x800 display with ScreenW 480 gives ScreenH 800; otherwise ScreenH keeps the
        // script value.
        int primalWidth = defaultDisplay.getWidth();
        if (primalWidth == GlobalVars.getInt("ScreenW")) {
            GlobalVars.setInt("ScreenH", defaultDisplay.getHeight());
        }
        
        // The adapter script is optional; its hooks afterConfig_0, initResource_0, beforeUpdate_0
        // and afterPaint_0 are called only when this field is non-null.
        if (Util.resourceExists("/adapter.cs")) {
            adapterScript = ScriptRunner2.create(sceneManager, 0, 0, 0, true);
            adapterScript.start("/adapter.cs");
            adapterScript.call("Main_0", null);
        }
        runScript("/config.cs");
        Graphics.defaultTextSize = GlobalVars.getInt("FontSize");

        if (Util.resourceExists("/account.cs")) {
            runScript("/account.cs");
        }
        // Unlike runScript, system.cs is kept as mainScript, because paint later calls its
        // showLoading_1 for the loading screen.
        mainScript = ScriptRunner2.create(sceneManager, 0, 0, 0, true);
        mainScript.start("/system.cs");
        ScriptRunner2.updateAll();

        if (adapterScript != null) {
            adapterScript.call("afterConfig_0", null);
        }

        // These three inits come after the adapter's afterConfig_0 and before both initResource_0
        // calls.
        MemoryBudget.init();

        BitmapFont.init();

        Sprite.init();

        if (adapterScript != null) {
            adapterScript.call("initResource_0", null);
        }
        mainScript.call("initResource_0", null);

        // KeyArray and ActArray are script arrays of numbers, copied here into int arrays for
        // KeyState and then removed from GlobalVars.
        ObjectVector vector = GlobalVars.getVariable("KeyArray").getArray();
        int[] keyArray = new int[vector.size()];
        for (int i = 0; i < keyArray.length; i++) {
            keyArray[i] = ((Value) vector.elementAt(i)).getNumber();
        }

        GlobalVars.remove("KeyArray");

        vector = GlobalVars.getVariable("ActArray").getArray();
        int[] actArray = new int[vector.size()];
        for (int i = 0; i < actArray.length; i++) {
            actArray[i] = ((Value) vector.elementAt(i)).getNumber();
        }

        GlobalVars.remove("ActArray");

        KeyState.setKeyMaps(keyArray, actArray);


        offsetX = GlobalVars.getInt("OffsetX");
        offsetY = GlobalVars.getInt("OffsetY");

        rotate = GlobalVars.getBoolean("Rotate");
        if (!rotate) {
            scale = GlobalVars.getBoolean("Scale");
        }

        // The offscreen image exists only with Rotate or Scale, and its ScreenW x ScreenH x
        // PixelByte bytes are reserved in MemoryBudget before it is created.
        if (rotate || scale) {
            int width = GlobalVars.getInt("ScreenW");
            int height = GlobalVars.getInt("ScreenH");
            int length = width * height;
            MemoryBudget.reserve(length * GlobalVars.getInt("PixelByte"));
            bufferImage = Image.createImage(width, height);
            g = bufferImage.getGraphics();
            if (scale) {
                // Reserves 20 bytes per pixel: 4 for pixels and 16 for the 4x larger scaledPixels.
                // For 240x320 that is 1,536,000 bytes.
                MemoryBudget.reserve(length * 4 * 5);
                pixels = new int[length];
                scaledPixels = new int[length * 4];
            }
        }

        // pauseGame and stop wake this renderer by notifying on it while holding its monitor.
        renderer = new RenderLoop(this);
        new Thread(renderer).start();
    }

    public static int getFrameCount() {
        return frameCounter;
    }

    // Digits map to 10..19, '*' to 20 and '#' to 21; other keys go through the key map.
    private static void handleKey(int key, boolean pressed) {
        int keyIndex;
        if (key >= 48 && key <= 57) {
            keyIndex = key + 10 - 48;
        } else if (key == 35) {
            keyIndex = 21;
        } else if (key == 42) {
            keyIndex = 20;
        } else {
            // Other keys are looked up in the key map; an index of 0 means unmapped and the event
            // is dropped.
            keyIndex = KeyState.keyToIndex(key);
            if (keyIndex == 0) {
                return;
            }
        }
        // The key slot is set first, then the action mapped to it, if any, gets the same pressed
        // value; e.g. '5' (53) sets slot 15 and then keyToAction(15).
        KeyState.setKeyState(keyIndex, pressed);

        keyIndex = KeyState.keyToAction(keyIndex);
        if (keyIndex != 0) {
            KeyState.setKeyState(keyIndex, pressed);
        }
    }

    @Override
    protected final void keyPressed(int key) {
        // Key events are dropped while keys are disabled.
        if (keysEnabled) {
            handleKey(key, true);
        }
    }

    @Override
    protected final void keyReleased(int key) {
        if (keysEnabled) {
            handleKey(key, false);
        }
    }
    
    /**
     * Runs only when not already loading; sounds stop and loading is set inside the renderer's
     * monitor so the notify wakes it, and loadingCounter restarts the loading animation at 0.
     */
    public final void pauseGame() {
        if (!loading) {
            synchronized (renderer) {
                SoundPlayer.stopMidi();
                SoundPlayer.stopSfx();
                loading = true;
                loadingCounter = 0;
                renderer.notify();
            }
            RenderCommands.resetBuffers();
        }
    }

    /**
     * Waits 50 ms before clearing loading, ignoring any interruption; both pause and resume reset
     * the render command buffers.
     */
    public final void resumeGame() {
        if (loading) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
                
            }
            loading = false;
            RenderCommands.resetBuffers();
        }
    }

    public final ScriptRunner currentScene() {
        return currentScene;
    }

    public final boolean platformRequest(String url) {
        // Returns false when the midlet's request throws.
        boolean result = false;
        try {
            result = midlet.platformRequest(url);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected final void paint(final Graphics g) {
        ScriptRunner sceneRunner;
        Graphics buffer;

        // Without an offscreen buffer, the screen Graphics is moved to an absolute translation of
        // (offsetX, offsetY), whatever translation it had before.
        if (rotate || scale) {
            buffer =this.g;
        } else {
            buffer = g;
            g.translate(offsetX - g.getTranslateX(), offsetY - g.getTranslateY());
        }

        try {
            sceneRunner = currentScene;

            // The loading screen is drawn by mainScript's showLoading_1 while loading or before
            // any scene exists, with a counter that grows by one per paint.
            if (loading || sceneRunner == null) {
                RenderCommands.resetBuffers();
                loadingArgs[0].setNumber(loadingCounter++);
                mainScript.call("showLoading_1", loadingArgs);
                RenderCommands.flush(buffer);
            } else {
                sceneRunner.onDraw(buffer);
                RenderCommands.flush(buffer);
            }

            // The translation is set back to the origin so the copy steps and drawDebug work in
            // untranslated coordinates.
            buffer.translate(-buffer.getTranslateX(), -buffer.getTranslateY());

            if (rotate) {
                int destX = GlobalVars.getInt("PrimalW");
                int w = GlobalVars.getInt("ScreenW");
                int height = GlobalVars.getInt("ScreenH");
                // The rotated image is placed at x = PrimalW − ScreenH − offsetY and y = offsetX;
                // e.g. PrimalW 480, ScreenH 320 and offsetY 0 give x 160.
                destX -= height;
                destX -= offsetY;
                g.drawImage(bufferImage, 0, 0, w, height, Sprite.transformTable[1], destX, offsetX);
            }

            if (scale) {
                int w = GlobalVars.getInt("ScreenW");
                int h = GlobalVars.getInt("ScreenH");

                int scaledW = w * 2;
                int scaledH = h * 2;
                int i = 0, j = 0;

                bufferImage.getRGB(pixels, w, w, h);

                // Doubles every pixel horizontally and vertically.
                for (int yi = 0; yi < h; yi++) {
                    // j fills output row 2*yi and nextRow fills row 2*yi+1; after each source row
                    // j skips both rows, e.g. w 240 gives scaledW 480 and 960 entries per source
                    // row.
                    int rowStart = j;
                    int nextRow = j + scaledW;
                    for (int xi = 0; xi < w; xi++) {
                        int rgb = pixels[i + xi];
                        scaledPixels[j++] = rgb;
                        scaledPixels[j++] = rgb;
                        scaledPixels[nextRow++] = rgb;
                        scaledPixels[nextRow++] = rgb;
                    }
                    j = rowStart + (scaledW << 1);
                    i += w;
                }

                // The doubled 2w x 2h image is drawn at the offset, matching getBufferWidth and
                // getBufferHeight.
                g.drawRGB(scaledPixels, scaledW, offsetX, offsetY, scaledW, scaledH, false);
            }

            // The adapter's afterPaint_0 draws straight onto the screen Graphics after the copy,
            // so it lies on top and is neither rotated nor scaled.
            if (adapterScript != null) {
                RenderCommands.resetBuffers();
                adapterScript.call("afterPaint_0", null);
                RenderCommands.flush(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        midlet.drawDebug(buffer);
    }

    // Maps a touch position to game-screen coordinates, undoing rotation, offset and scaling.
    private int[] toScreen(int x, int y) {
        int rotatedX = x;
        int rotatedY = y;
        if (rotate) {
            // With Rotate, the touch y becomes game x and PrimalW minus the touch x becomes game
            // y.
            rotatedX = y;
            rotatedY = GlobalVars.getInt("PrimalW") - x;
        }
        int ix = rotatedX - offsetX;
        int iy = rotatedY - offsetY;
        // The offset is removed before halving, and integer division truncates, e.g. a touch at
        // 101 with offset 0 maps to 50.
        if (scale) {
            ix /= 2;
            iy /= 2;
        }
        touchPoint[0] = ix;
        touchPoint[1] = iy;
        return touchPoint;
    }

    @Override
    protected final void pointerPressed(int x, int y) {
        if (pointerEnabled) {
            // Both coordinates are read at once, as toScreen returns the shared touchPoint array.
            int[] point = toScreen(x, y);
            PointerState.onEvent(point[0], point[1], true);
        }
    }

    @Override
    protected final void pointerDragged(int x, int y) {
        if (pointerEnabled) {
            int[] point = toScreen(x, y);
            PointerState.onMove(point[0], point[1]);
        }
    }

    @Override
    protected final void pointerReleased(int x, int y) {
        if (pointerEnabled) {
            int[] point = toScreen(x, y);
            PointerState.onEvent(point[0], point[1], false);
        }
    }

    /**
     * Held keys and pointer state are cleared whatever the new value, so no input carries across
     * the toggle.
     */
    public final void setPointerEnabled(boolean enabled) {
        pointerEnabled = enabled;
        KeyState.clearKeys();
        PointerState.reset();
    }

    public final void setKeysEnabled(boolean enabled) {
        keysEnabled = enabled;
        KeyState.clearKeys();
        PointerState.reset();
    }

    /**
     * With keepPrevious the current scene is paused and pushed on sceneStack; otherwise it is
     * deactivated and stopped. The new scene is resumed from sceneCache if one has that name, else
     * built by the midlet and activated.
     */
    public final void changeScene(String stageName, boolean keepPrevious) {
        ScriptRunner nextLoop;
        if (currentScene != null) {
            if (keepPrevious) {
                sceneStack.addLast(currentScene);
                currentScene.pause();
            } else {
                currentScene.setActive(false);
                currentScene.stop();
            }
        }
        nextLoop = findScene(stageName);
        if (nextLoop == null) {
            nextLoop = midlet.createScene(stageName);
            nextLoop.setActive(true);
        } else {
            nextLoop.resume();
        }
        currentScene = nextLoop;
    }

    /**
     * Does nothing when sceneStack is empty; otherwise the current scene is paused and cached, or
     * stopped, and the last pushed scene is resumed.
     */
    public final void popScene(boolean keepPrevious) {
        if (sceneStack.size() > 0) {
            if (keepPrevious && findScene(currentScene.getName()) == null) {
                sceneCache.addLast(currentScene);
            }
            if (currentScene != null) {
                if (keepPrevious) {
                    currentScene.pause();
                } else {
                    currentScene.setActive(false);
                    currentScene.stop();
                }
            }
            ScriptRunner sceneRunner = (ScriptRunner) sceneStack.removeLast();
            sceneRunner.resume();
            currentScene = sceneRunner;
        }
    }

    /**
     * All scenes are collected first so both lists are empty before any is stopped; the current
     * scene is stopped only when mainScene is true.
     */
    public final void clearScenes(boolean mainScene) {
        ObjectVector v = new ObjectVector();
        while (sceneStack.size() > 0) {
            v.addElement(sceneStack.removeFirst());
        }
        while (sceneCache.size() > 0) {
            v.addElement(sceneCache.removeFirst());
        }
        if (mainScene && currentScene != null) {
            v.addElement(currentScene);
            currentScene = null;
        }
        for (int i = 0; i < v.size(); i++) {
            ScriptRunner t = (ScriptRunner) v.elementAt(i);
            t.setActive(false);
            t.stop();
        }
        System.gc();
    }

    /**
     * Linear search by name; the first match is also removed from sceneCache, and null means none
     * is cached.
     */
    ScriptRunner findScene(String stageName) {
        for (int i = 0; i < sceneCache.size(); i++) {
            ScriptRunner tempLoop = (ScriptRunner) sceneCache.get(i);
            if (tempLoop.getName().equals(stageName)) {
                sceneCache.removeAt(i);
                return tempLoop;
            }
        }
        return null;
    }

    @Override
    public final int getBufferWidth() {
        // The size that paint fills: doubled with Scale, PrimalW x ScreenW with Rotate.
        return rotate ? GlobalVars.getInt("PrimalW") : GlobalVars.getInt("ScreenW") * (scale ? 2 : 1);
    }

    @Override
    public final int getBufferHeight() {
        // With Rotate, ScreenW is used as the height, matching the rotated copy in paint.
        return rotate ? GlobalVars.getInt("ScreenW") : GlobalVars.getInt("ScreenH") * (scale ? 2 : 1);
    }

    @Override
    public final void run() {
        try {
            // The start scene is built on this loop thread, after all scenes are cleared.
            restart();
            while (running) {
                // Recomputed each frame, so a change to PerSecondFrame takes effect on the next
                // frame; e.g. 30 gives 33 ms, and 0 throws ArithmeticException, which ends the
                // loop through the outer catch.
                int frameDelay = 1000 / GlobalVars.getInt("PerSecondFrame");
                long frameStartTime = System.currentTimeMillis();

                if (adapterScript != null && !paused) {
                    adapterScript.call("beforeUpdate_0", null);
                }

                // Hold counting runs every frame, even while paused or loading.
                KeyState.tickHolds();

                RenderCommands.resetBuffers();

                if (!paused && !loading) {
                    long updateStartTime = System.currentTimeMillis();
                    try {
                        // The first update after a pause sets the Paused global and clears input
                        // instead of running scripts.
                        if (pauseRequested) {
                            GlobalVars.setBoolean("Paused", true);
                            pauseRequested = false;
                            KeyState.clearKeys();
                            PointerState.reset();
                        } else {
                            ScriptRunner2.updateAll();
                        }
                    } catch (Exception e) {
                        Log2.log("Call function stack :");
                        ObjectVector output = ScriptRunner2.getOutput();
                        for (int i = 0; i < output.size(); i++) {
                            Log2.log((String) output.elementAt(i));
                        }
                        e.printStackTrace();
                        break;
                    }
                    updateTime = (int) (System.currentTimeMillis() - updateStartTime);
                }

                // Released pointer state and latched keys are cleared after the update, so scripts
                // see each of them for exactly one update.
                PointerState.clearSaved();
                KeyState.clearLatched();

                if (!paused && !loading) {
                    synchronized (paintLock) {
                        render();
                    }
                }

                frameTime = (int) (System.currentTimeMillis() - frameStartTime);
                // 7 ms is held back from the sleep; e.g. a 33 ms frame that took 20 ms sleeps 6
                // ms, and with no time left the thread only yields.
                int idleTime = frameDelay - frameTime - 7;
                if (idleTime > 0) {
                    Thread.sleep(idleTime);
                } else {
                    Thread.yield();
                }
                incrementFrame();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // Reached whenever the loop ends: through stop, a script error or any caught exception or
        // Error.
        midlet.notifyDestroyed();
    }

    public final void restart() {
        startTime = System.currentTimeMillis();
        clearScenes(true);
        changeScene(midlet.getStartScene(), false);
    }

    /**
     * Guarded by paused so repeated calls do nothing; music and effects are paused and input is
     * cleared.
     */
    protected final void onPause() {
        if (!paused) {
            pauseRequested = true;
            paused = true;
            loadingCounter = 0;
            SoundPlayer.pauseMidi();
            SoundPlayer.pauseSfx();
            KeyState.clearKeys();
            PointerState.reset();
        }
    }

    /**
     * Only MIDI playback is restarted here; input is cleared again so nothing held before the
     * pause remains.
     */
    protected final void onResume() {
        if (paused) {
            paused = false;
            SoundPlayer.startMidi();
            KeyState.clearKeys();
            PointerState.reset();
        }
    }

    /**
     * The loop exits after its current frame, and the notify wakes the renderer so it can see
     * running is false.
     */
    public final void stop() {
        running = false;
        synchronized (renderer) {
            renderer.notify();
        }
    }

    public final int getFrameTime() {
        return frameTime;
    }

    public final int getUpdateTime() {
        return updateTime;
    }

    public static void incrementFrame() {
        frameCounter++;
    }

    /**
     * Runs a script once for its Main_0; the runner is not kept.
     */
    private void runScript(String scriptPath) {
        ScriptRunner2 script = ScriptRunner2.create(sceneManager, 0, 0, 0, true);
        script.start(scriptPath);
        script.call("Main_0", null);
    }
}
