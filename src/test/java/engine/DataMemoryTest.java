package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.util.ObjectVector;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import org.junit.Test;

/**
 * Data tables, the memory budget with its caches, and animators. /t/data_main.cs loads table
 * items, preloads /t/data_t and, a frame later, /t/data_s before the BasicMemory native; then it
 * runs the function named by the global Cmd. /t/data_s and /t/data_t are sprites charged 1052
 * and 32 bytes; the animation /t/data_an (36 bytes) draws /t/data_t.
 */
public class DataMemoryTest extends GameHarness {
    private static final String S = "/t/data_s", T = "/t/data_t";

    /** Loads the sprite and tells whether that cost nothing, i.e. it was cached. */
    private static boolean cached(String path) {
        int free = MemoryBudget.getFreeBytes();
        Sprite.load(path);
        return free == MemoryBudget.getFreeBytes();
    }

    @Override
    protected void run(String cmd) throws InterruptedException {
        waitFrames(1);
        super.run(cmd);
    }

    @Test
    public void sceneLoadsTableItemAndPreloadedSprite() throws Exception {
        startGame();
        runScene("/t/data_main.cs");
        waitFrames(8);
        assertEquals("[[ab,42],[5,-5]]", GlobalVars.getVariable("I").toString());
        assertEquals("[[7]]", GlobalVars.getVariable("F").toString());
        assertTrue(cached(S));           // in use in the frame of the BasicMemory native
        assertFalse(cached(T));          // used a frame earlier: evicted by it
    }

    /** With the loop stopped, the frame count moves only by incrementFrame. */
    @Test
    public void tableAndBudgetRules() throws Exception {
        startGame();
        stopGame();
        DataTable.load(1, "/t/data_tab");
        // an id between two ids or above them all: EngineException 4, printed before the wrap
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            for (int id : new int[] {8, 10}) {
                assertThrows(RuntimeException.class, () -> DataTable.loadItem(1, id, new ObjectVector(), true));
                assertTrue(log.toString(), log.toString().contains("EngineException: Don't find item: " + id));
            }
            // no sub-table asked for fails after the skip; the next load still starts at the data's start
            assertThrows(RuntimeException.class, () -> DataTable.loadFiltered(1, 9, new ObjectVector(), new ObjectVector(), true));
        } finally {
            System.setErr(err);
        }
        ObjectVector item = new ObjectVector();
        DataTable.loadItem(1, 7, item, true);
        assertEquals("[5,-5]", item.elementAt(1).toString());

        GameView.incrementFrame();
        MemoryBudget.release(Integer.MAX_VALUE);         // evicts all that is not in use
        Sprite s = Sprite.load(S);
        Sprite t = Sprite.load(T);
        Animation n = Animation.load("/t/data_an");
        GameView.incrementFrame();
        Sprite.load(S);
        GameView.incrementFrame();
        int free = MemoryBudget.getFreeBytes();
        MemoryBudget.release(free);                      // largest cache (sprites), least recently used
        assertNull(t.getImage());
        assertEquals(free + 32, MemoryBudget.getFreeBytes());
        assertNotNull(s.getImage());
        assertEquals(36, n.size());

        t = Sprite.load(T);
        GameView.incrementFrame();
        Sprite.load(S);                                  // in use this frame
        MemoryBudget.release(MemoryBudget.getFreeBytes());
        assertEquals(0, n.size());                       // 36 bytes of animations before 32 of sprites
        assertNotNull(t.getImage());
        MemoryBudget.release(Integer.MAX_VALUE);
        assertNull(t.getImage());
        assertNotNull(s.getImage());
        EngineException e = assertThrows(EngineException.class,
                () -> MemoryBudget.reserve(MemoryBudget.getFreeBytes() + 1));
        Field code = EngineException.class.getDeclaredField("code");
        code.setAccessible(true);
        assertEquals(4, code.getInt(e));

        GlobalVars.setInt("ImageMemory", 1);             // sprite pixels from a 1 KB pool
        Sprite.init();
        GameView.incrementFrame();
        MemoryBudget.release(Integer.MAX_VALUE);
        GameView.incrementFrame();
        s = Sprite.load(S);                              // 1024 bytes: the pool is full
        GameView.incrementFrame();
        Sprite.load(T);                                  // 4 bytes: s makes room
        assertNull(s.getImage());
        assertEquals(1020, Sprite.getFreeMemory());
        GlobalVars.setInt("ImageMemory", 0);
        Sprite.init();

        GlobalVars.setInt("BasicMemory", 100);
        GlobalVars.setInt("KeepMemory", 36);
        MemoryBudget.init();
        assertEquals(64 * 1024, MemoryBudget.getFreeBytes());
    }

    @Test
    public void animatorNatives() throws Exception {
        startGame();
        runScene("/t/data_main.cs");
        waitFrames(6);
        run("mk");                       // no preload; remap data_t → data_s; preload
        assertFalse(cached(T));
        assertTrue(cached(S));
        run("clr");                      // pairs cleared; preload
        assertTrue(cached(T));
        run("pre");                      // create with preload
        assertTrue(cached(T));
        run("play");
        assertEquals("[1,2,3,4]false[7,8]truetruefalse[-5,-6,10,12][1,2,3,4,5]falsefalse[1,2,3,4,5]",
                GlobalVars.getString("R"));
    }
}
