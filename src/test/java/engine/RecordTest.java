package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import app.core.RecordStore;
import java.lang.reflect.Field;
import java.util.HexFormat;
import org.junit.Test;

/** Saved records: script natives → app.core.RecordStore → private files. */
public class RecordTest extends GameHarness {
    private String waitGlobal(String name) throws InterruptedException {
        for (int i = 0; i < 100 && GlobalVars.getVariable(name) == null && waitFrames(1); i++) {
        }
        return String.valueOf(GlobalVars.getVariable(name));
    }

    @Test
    public void savedValuesSurviveARestart() throws Exception {
        GlobalVars.remove("RecA");
        GlobalVars.remove("RecB");
        startGame();
        runScene("/t/rec_save.cs");
        assertEquals("true", waitGlobal("RecA"));
        controller.pause().stop().destroy();
        stopGame();
        startGame();
        runScene("/t/rec_load.cs");
        assertEquals("[43,hi,false,[1,[2,x]]]", waitGlobal("RecB"));
    }

    @Test
    public void recordRules() throws Exception {
        // no data selected: the calls throw EngineException code 2; delete ignores it
        Field selected = RecordStore.class.getDeclaredField("currentName");
        selected.setAccessible(true);
        selected.set(null, null);
        Field code = EngineException.class.getDeclaredField("code");
        code.setAccessible(true);
        assertEquals(2, code.getInt(assertThrows(EngineException.class, RecordStore::read)));
        assertEquals(2, code.getInt(assertThrows(EngineException.class, () -> RecordStore.get("v"))));
        RecordStore.delete();

        GlobalVars.remove("RecC");
        startGame();
        runScene("/t/rec_rules.cs");
        // (booleans negated) unknown name selects false; written data reads back, null as tag 0;
        // after delete read and select fail
        assertEquals("[true,false,[true,7,s,jsnull],true,true]", waitGlobal("RecC"));
        // one record: int count, UTF key, tagged value (5 array: short count; 1 boolean, 2 int, 3 UTF, 0)
        byte[] file = controller.get().openFileInput("tg").readAllBytes();
        assertEquals("00000001000176050004010102000000070300017300", HexFormat.of().formatHex(file));
        assertFalse(controller.get().getFileStreamPath("dl").exists());
    }
}
