package engine;

import static org.junit.Assert.*;

import game.Scene1;
import game.Scene2;
import game.Scene3;
import org.junit.Test;

/** Scene changes made by /t/scene_cmd.cs (see there): M counts its starts, Y its Destroy_0 runs. */
public class SceneTest extends GameHarness {
    static void start(GameHarness h) throws Exception {
        h.startGame();
        GlobalVars.setInt("C", 0);
        GlobalVars.setInt("M", 0);
        GlobalVars.setInt("Y", 0);
        h.runScene("/t/scene_cmd.cs");
        for (int i = 0; i < 99 && GlobalVars.getInt("M") == 0; i++) {
            InputTest.next(() -> {});
        }
    }

    /** Has the scene script run command c with argument a and z; returns after that update. */
    static void cmd(int c, String a, boolean z) throws Exception {
        InputTest.next(() -> {
            GlobalVars.setString("A", a);
            GlobalVars.setBoolean("Z", z);
            GlobalVars.setInt("C", c);
        });
        InputTest.next(() -> {});
    }

    private static String my() {
        return GlobalVars.getInt("M") + "," + GlobalVars.getInt("Y");
    }

    @Test
    public void scriptChangesScene() throws Exception {
        start(this);
        cmd(1, "Scene_2", false);
        assertTrue(view.currentScene() instanceof Scene2);
        assertEquals("2,1", my());
    }

    @Test
    public void stackKeepStopPopCacheFindClearRestart() throws Exception {
        start(this);
        ScriptRunner s1 = view.currentScene();
        cmd(1, "Scene_2", true);
        ScriptRunner s2 = view.currentScene();
        // kept: paused on the stack, not stopped
        assertTrue(s2 instanceof Scene2 && s1.page.isPaused() && s1.page.isAlive());
        assertEquals("2,0", my());
        cmd(2, null, true);
        assertSame(s1, view.currentScene());
        assertFalse(s1.page.isPaused());
        // popped with keep: Scene_2 is cached, and a change to it resumes it; the stopped one ran Destroy_0
        cmd(1, "Scene_2", false);
        assertSame(s2, view.currentScene());
        assertFalse(s2.page.isPaused() || s1.page.isAlive());
        assertEquals("2,1", my());
        // nothing stacked: pop does nothing
        cmd(2, null, false);
        assertSame(s2, view.currentScene());
        cmd(1, "Scene_3", true);
        assertTrue(view.currentScene() instanceof Scene3);
        cmd(2, null, false);
        assertSame(s2, view.currentScene());
        assertEquals("3,2", my());
        cmd(1, "Scene_1", true);
        ScriptRunner s1b = view.currentScene();
        cmd(1, "Scene_3", true);
        ScriptRunner s3 = view.currentScene();
        cmd(2, null, true);
        assertSame(s1b, view.currentScene());
        // find returns the cached scene and takes it out of the cache; a scene not there is null
        cmd(5, "Scene_3", false);
        assertSame(s3, GlobalVars.getVariable("F").getObject());
        cmd(5, "Scene_3", false);
        assertEquals(0, GlobalVars.getVariable("F").getType());
        // clear stops the stacked Scene_2 (the cache is empty now) and keeps the current scene
        cmd(4, null, false);
        assertEquals("5,3", my());
        assertTrue(s1b.page.isAlive() && !s2.page.isAlive() && s3.page.isAlive());
        InputTest.next(s3::stop);
        // restart stops every scene and starts the start scene
        cmd(3, null, false);
        assertTrue(view.currentScene() instanceof Scene1 && view.currentScene() != s1b);
        assertFalse(s1b.page.isAlive());
        assertEquals("/start.cs", GlobalVars.getString("sceneScript"));
    }

    @Test
    public void baseSceneScriptOffsetPushAndBack() throws Exception {
        start(this);
        ScriptRunner s1 = view.currentScene();
        ScriptRunner2 page = s1.page;
        // both start the script anew on the current scene with its runner's capacities
        cmd(7, "/t/scene_cmd.cs", false);
        cmd(6, "/t/scene_cmd.cs", false);
        assertEquals("3,2", my());
        assertFalse(page.isAlive());
        assertArrayEquals(new int[] {16, 32, 256}, s1.page.getCapacities());
        InputTest.next(() -> assertEquals(0xFF000000, screenshot().getPixel(35, 45)));
        cmd(8, null, false);
        InputTest.next(() -> assertEquals(0xFFFFFFFF, screenshot().getPixel(35, 45)));
        // push: sceneScript is set, the next Scene_N is made current, the current one stacked
        GlobalVars.setString("sceneScript", "/start.cs");
        cmd(10, "/t/scene_cmd.cs", false);
        ScriptRunner a = view.currentScene();
        int n = a.getName().charAt(6) - '0';
        cmd(10, "/t/scene_cmd.cs", false);
        assertEquals("Scene_" + (n + 1), view.currentScene().getName());
        assertEquals("5,2", my());
        assertTrue(s1.page.isPaused());
        // back pops without keeping, and the next push reuses the number
        cmd(9, null, false);
        assertSame(a, view.currentScene());
        cmd(9, null, false);
        assertSame(s1, view.currentScene());
        assertEquals("5,4", my());
        cmd(10, "/t/scene_cmd.cs", false);
        assertEquals(a.getName(), view.currentScene().getName());
        cmd(9, null, false);
    }
}
