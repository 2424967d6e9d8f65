package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import org.junit.Test;

/**
 * Scene scripts (src/test/scripts/draw_*.s) draw through the natives, the draw queue and its
 * replay onto the back buffer; each test reads the screen. Art: draw_s.png (24x2, region i of 2x2
 * px at x = 2i in colour col(i)), draw_p (packed sprite over it), draw_a (animation), draw_font.
 */
public class DrawTest extends GameHarness {
    /** Colour of region i of the test sprites. */
    static int col(int i) {
        return 0xFF000042 | 0x21 * (i % 8) << 16 | (i > 7 ? 0xFF00 : 0);
    }

    /** Checks pixels given as x, y, colour triples. */
    static void check(Bitmap b, int... p) {
        for (int i = 0; i < p.length; i += 3) {
            assertEquals("pixel " + p[i] + "," + p[i + 1], Integer.toHexString(p[i + 2]),
                    Integer.toHexString(b.getPixel(p[i], p[i + 1])));
        }
    }

    /** Counts the pixels in the box x0..x1-1, y0..y1-1 whose colour passes the test. */
    static int count(Bitmap b, int x0, int y0, int x1, int y1, java.util.function.IntPredicate t) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                n += t.test(b.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * A scene script's drawing reaches the screen: every primitive, layers
     * (order, disabled), clip, system-font text; then a custom command (DrawMode 1) and the
     * unsupported command (DrawMode 2) throw on replay, which drops the rest of the frame's
     * commands but still draws the debug overlay.
     */
    @Test
    public void primitivesLayersAndReplayErrors() throws Exception {
        startGame();
        GlobalVars.setInt("DrawMode", 0);
        runScene("/t/draw_prims.cs");
        try {
            assertTrue(waitFrames(5));
            Bitmap b = screenshot();
            int B = 0xFF0000FF, G = 0xFF00FF00;
            check(b, 15, 15, 0xFFFF0000, 50, 20, B, 50, 52, B, 80, 80, G, 137, 87, B,
                    30, 120, G, 100, 120, B, 100, 165, G,
                    50, 210, 0xFFFFFF00, 150, 210, 0xFFFF00FF, 100, 235, B, 205, 305, G);
            // outlines: rect edge, line, arc radius
            assertTrue(b.getPixel(40, 20) != B && b.getPixel(50, 50) != B && b.getPixel(140, 80) != B);
            int a = b.getPixel(20, 70);
            assertTrue(Math.abs((a >> 16 & 255) - 128) < 8 && (a >> 8 & 255) == 0 && Math.abs((a & 255) - 127) < 8);
            assertTrue(count(b, 150, 10, 190, 30, p -> (p >> 16 & 255) > 192) > 0);
            java.util.function.IntPredicate dark = p -> (p & 0xC0C0C0) == 0;
            assertEquals(0, count(b, 2, 72, 60, 180, dark));

            GlobalVars.setBoolean("EnableDebug", true);
            GlobalVars.setInt("DrawMode", 1);
            assertTrue(waitFrames(5));
            b = screenshot();
            check(b, 205, 305, 0xFFFF0000, 100, 165, G);
            assertTrue(count(b, 2, 72, 60, 180, dark) > 0);
            GlobalVars.setInt("DrawMode", 0);
            assertTrue(waitFrames(5));
            check(screenshot(), 205, 305, G);
            GlobalVars.setInt("DrawMode", 2);
            assertTrue(waitFrames(5));
            check(screenshot(), 205, 305, 0xFFFF0000);
        } finally {
            GlobalVars.setBoolean("EnableDebug", false);
            RenderCommands.setLayerEnabled(8, true);
        }
        // the scene hands the custom command to ScriptRunner, which has none named so
        engine.runtime.ScriptEvent e = new engine.runtime.ScriptEvent();
        e.target = "xyz";
        try {
            view.currentScene().customDraw(null, e);
            fail();
        } catch (EngineException x) {
            assertTrue(x.getMessage().endsWith("xyz"));
        }
    }

    /**
     * Frame choice (looping wraps, others hold; key motion), transform (a turned one takes its own
     * key's offset), both event lists, bounds, a name pair redirecting the sprite, preload
     * loading the paired name.
     */
    @Test
    public void animations() throws Exception {
        startGame();
        runScene("/t/draw_ani.cs");
        assertTrue(waitFrames(5));
        Bitmap b = screenshot();
        int k = 0xFF000000;
        check(b, 10, 10, k, 12, 10, col(1), 14, 10, col(2),
                10, 20, col(0), 12, 20, k,
                12, 30, col(1), 14, 30, col(2),
                28, 40, col(0), 30, 40, k,
                20, 50, col(5), 32, 50, col(11),
                10, 60, col(0), 12, 60, k,
                10, 70, col(0), 12, 70, k);
        assertEquals(89, GlobalVars.getInt("EvA"));
        assertEquals(12345, GlobalVars.getInt("EvB"));
        assertEquals(1234, GlobalVars.getInt("Bd"));
        java.lang.reflect.Field f = Sprite.class.getDeclaredField("imageCache");
        f.setAccessible(true);
        assertTrue(((engine.runtime.CacheRegistry) f.get(null)).find("/t/draw_t.png") != null);
    }

    /**
     * With the bitmap font /t/draw_font (every glyph solid) put in place of the system-font
     * fallback: text, a signed number with an anchor, font state push/apply/pop, text width, a
     * scrolling TextPainter of two lines, an icon within a line, and wraps before marks and brackets.
     */
    @Test
    public void text() throws Exception {
        startGame();
        java.lang.reflect.Constructor<BitmapFont> c = BitmapFont.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        java.lang.reflect.Field f = BitmapFont.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, c.newInstance("/t/draw_font"));
        runScene("/t/draw_txt.cs");
        assertTrue(waitFrames(10));
        Bitmap b = screenshot();
        int k = 0xFF000000, w = -1;
        check(b, 10, 10, w, 27, 21, w, 28, 15, k,
                81, 15, k, 82, 10, w, 99, 21, w, 100, 15, k,
                150, 15, 0xFFFFFF00, 160, 15, 0xFFFF0000, 170, 15, w,
                10, 40, 0xFF00FF00, 21, 51, 0xFF00FF00, 22, 45, k,
                10, 54, 0xFF00FF00, 15, 65, 0xFF00FF00, 16, 60, k);
        // "ABCD!!$nABC(DEFG!" in 4 half-widths: "ABCD!", "!", "ABC", "(D", "EFG!"
        check(b, 129, 100, 0xFF00FF00, 130, 105, k, 105, 114, 0xFF00FF00, 106, 119, k,
                117, 128, 0xFF00FF00, 118, 133, k, 111, 142, 0xFF00FF00, 112, 147, k,
                123, 156, 0xFF00FF00, 124, 161, k);
        assertEquals(5, GlobalVars.getInt("L2"));
        assertEquals(1, GlobalVars.getInt("LI"));
        assertEquals(2, GlobalVars.getInt("LC"));
        assertTrue(GlobalVars.getBoolean("Scr0"));
        assertTrue(!GlobalVars.getBoolean("Scr"));
        assertEquals(18, GlobalVars.getInt("TW"));
    }

    /**
     * Packed frames with transforms (mirror x, mirror y, nested frame, turned nested frame), the
     * .png sprite after buffered drawing into its image, number strips, fixed digits, frame sizes.
     */
    @Test
    public void sprites() throws Exception {
        startGame();
        runScene("/t/draw_spr.cs");
        assertTrue(waitFrames(5));
        Bitmap b = screenshot();
        int k = 0xFF000000;
        check(b, 10, 40, -1, 12, 40, col(1), 32, 40, col(11),
                10, 10, col(1), 12, 10, col(2),
                26, 10, col(2), 28, 10, col(1), 30, 10, k,
                50, 18, col(1), 52, 19, col(2), 50, 20, k,
                66, 10, col(2), 68, 10, col(1), 90, 10, col(1), 92, 10, col(2),
                106, 10, col(2), 108, 10, col(1), 110, 10, k,
                10, 60, col(11), 13, 60, col(3), 16, 60, col(0), 19, 60, col(5),
                96, 60, col(10), 98, 60, col(7), 100, 60, k,
                10, 80, col(0), 12, 80, col(0), 14, 80, col(4), 16, 80, col(2), 18, 80, k);
        assertEquals(4, GlobalVars.getInt("FW"));
        assertEquals(3, GlobalVars.getInt("FH"));
        assertEquals(24, GlobalVars.getInt("PW"));
        assertEquals(2, GlobalVars.getInt("PH"));
    }
}
