package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import engine.runtime.Value;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Random;
import org.junit.Test;

/** The script VM (ScriptRunner2) and the utility natives, driven by the test scripts /t/vm_*.cs. */
public class ScriptVmTest extends GameHarness {
    /** Starts the game, makes the script the scene and waits (bounded) until it has set the global. */
    private Value runUntil(String script, String global) throws InterruptedException {
        startGame();
        GlobalVars.remove(global);
        runScene(script);
        for (int i = 0; i < 300 && GlobalVars.getVariable(global) == null && waitFrames(1); i++) {
        }
        return GlobalVars.getVariable(global);
    }

    @Test
    public void sceneScriptRunsOperatorsJumpsPathsAndCalls() throws Exception {
        assertEquals("[true,false,true,false,true,true,true,false,false,true,12,-3,42,3,-9,2,15,4,16,-4,"
                + "100000,a1,5,false,two,jf,false,true,9,7,6,42,99,15,99,[jsnull,jsnull,[jsnull,7]],8,[jsnull,10]]",
                String.valueOf(runUntil("/t/vm_ops.cs", "vmOps")));
    }

    @Test
    public void builtinsAndUtilityNatives() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        Value v;
        try {
            v = runUntil("/t/vm_nat.cs", "vmNat");
        } finally {
            System.setOut(out);
        }
        // random: seed 42 / generator 2 seeded 7 give java.util.Random's sequences
        assertEquals("[10,5,7,4,5,20,5,20,10,1,0,arrays,null,421,124,true,false,[3,4],vmPt,none,"
                + new Random(42).nextInt(1000) + "," + new Random(7).nextInt(1000)
                + ",0,6144,12288,-2,-2,-3,9216,12288,[a,,b],a+b,bcd,7,3,true,false,true,false]", String.valueOf(v));
        assertTrue(log.toString().matches("(?s).*\\d+:vm-log\\R.*"));
    }

    @Test
    public void waitsAndChildRunners() throws Exception {
        GlobalVars.remove("vmCz");
        GlobalVars.remove("vmDestroyed");
        // frames waited: 1, n = 3, 130 ms = 3; counter rises of child kid_1 while paused, resumed,
        // all paused, all resumed, destroyed; a frame-tied child's count, then its rise after
        // the frame returned; under main after mm_0 became main / left; a 10-frame recursion
        // in a child given 12 frames
        assertEquals("[1,3,3,0,2,0,2,0,3,0,false,true,45]", String.valueOf(runUntil("/t/vm_run.cs", "vmRun")));
        assertEquals(10, GlobalVars.getInt("vmKidArg"));
        assertTrue(GlobalVars.getString("vmCnt"), GlobalVars.getString("vmCnt").matches("3,\\d+,1"));
        assertTrue(GlobalVars.getInt("vmEl") >= 100);
        // Main_0 has returned: the root ran Destroy_0 and took the child spawned in Construct_0
        waitFrames(2);
        int cz = GlobalVars.getInt("vmCz");
        waitFrames(3);
        assertTrue(cz > 0);
        assertEquals(cz, GlobalVars.getInt("vmCz"));
        assertTrue(GlobalVars.getBoolean("vmDestroyed"));
    }

    /** vm_call.cs on a runner of the current scene, called from the test with the loop paused. */
    private ScriptRunner2 callRunner() throws InterruptedException {
        startGame();
        controller.pause();
        waitFrames(2);
        ScriptRunner2 r = ScriptRunner2.create(view.currentScene(), 6, 12, 48, true);
        r.start("/t/vm_call.cs");
        return r;
    }

    @Test
    public void loadMergesScriptsAndDeleteRefunds() throws Exception {
        ScriptRunner2 r = callRunner();
        // new functions join, the script named by the global replaces libB_0, own_0 stays
        assertEquals("[1,20,5]", r.call("ld_0", null).toString());
        int free = MemoryBudget.getFreeBytes();
        assertFalse(r.call("dl_0", null).isTrue());
        assertEquals(2 * 44, MemoryBudget.getFreeBytes() - free);
    }

    @Test
    public void waitInsideCallIsPassedOver() throws Exception {
        ScriptRunner2 r = callRunner();
        String[] v = new String[1];
        // in a thread, so that a call that never ends fails the test instead of holding it
        Thread t = new Thread(() -> v[0] = r.call("wt_0", null).toString());
        t.setDaemon(true);
        t.start();
        t.join(10000);
        assertEquals("5", v[0]);
    }

    @Test
    public void scriptErrorsThrowFromCall() throws Exception {
        ScriptRunner2 r = callRunner();
        String[][] errors = {{"none_0", "2 Invalid function none_0"}, {"unk_0", "2 Invalid function :vmNoSuch_0"},
            {"cond_0", "2 Condition not boolean"}, {"op_0", "2 Invalid command 7"},
            {"bind_0", "4 No yet bind struct :x"}, {"mem_0", "4 Don't find member: c"},
            {"deep_0", "3 Function stack overflow"}, {"type_0", "3 Invalid operation: string - number"},
            {"neg_0", "3 Invalid operation -"}};
        Field code = EngineException.class.getDeclaredField("code");
        code.setAccessible(true);
        for (String[] e : errors) {
            EngineException x = assertThrows(EngineException.class, () -> r.call(e[0], null));
            assertEquals(e[0], e[1], code.getInt(x) + " " + x.getMessage());
        }
        assertThrows(ArithmeticException.class, () -> r.call("div_0", null));
    }
}
