/*
 * Draws text either from a bitmap glyph file or, when that file fails to load, with the platform
 * system font. init reads the size settings into static fields and builds the single instance,
 * whose constructor loads the index table, code bytes and glyph bitmaps. drawString and drawNumber
 * fill the shared char buffer and call drawChars, which measures the run and applies the anchor.
 * On the bitmap path drawChars has drawGlyphs render into one reused ARGB buffer before each
 * drawRGB pass. Chars above 255 take fontSize pixels and others take half that. Colors and style
 * persist between calls and can be saved with pushState.
 */
package engine;

import app.util.IntVector;
import app.util.Util;
import java.io.DataInputStream;

public final class BitmapFont {

    /**
     * 1 draws a one-pixel shadow copy first, 2 draws a four-way outline first, and any other value
     * draws plain text.
     */
    private int style;

    private int textColor = GlobalVars.palette[1];

    private int outlineColor = GlobalVars.palette[0];

    /**
     * OR-ing this into a color forces its top byte to full alpha; in anti-aliased mode the top
     * byte also scales the partial-coverage entries of colorTable.
     */
    private int alpha = 0xFF000000;

    /**
     * Holds text color, outline color and style triplets pushed by pushState.
     */
    private IntVector stateBuffer = new IntVector(16);

    /**
     * ARGB scratch buffer of screenWidth*(fontSize+1) ints with a row stride of screenWidth;
     * drawGlyphs overwrites it for each color pass.
     */
    private int[] pixels;

    /**
     * Sized screenWidth/halfSize+1, one more than the most chars drawString lets fit in a screen
     * width.
     */
    private char[] charBuffer;

    /**
     * Read as 2048 shorts; entries i and i+1 bound the slice of charCodes for chars whose code
     * shifted right by 5 equals i. Null selects the system font path in drawChars.
     */
    private short[] indexTable;

    /**
     * Low 5 bits of each full-width char code, ascending within each bucket so findGlyph can
     * binary search them; the position found also numbers the glyph in glyphData.
     */
    private byte[] charCodes;

    /**
     * bytesPerGlyph bytes per full-width glyph, stored in charCodes order.
     */
    private byte[] glyphData;

    /**
     * Half-width glyphs for 96 codes starting at space, bytesPerGlyph/2 bytes each.
     */
    private byte[] asciiGlyphData;

    /**
     * Offset of the glyph for the full-width question mark, drawn for any char findGlyph can't
     * find.
     */
    private int fallbackIndex;

    private static boolean antiAliased;

    private static final javax.microedition.graphics.Font systemFont;

    private static int[] colorTable;

    private static int fontSize;

    private static int halfSize;

    private static BitmapFont instance;

    /**
     * fontSize squared divided by 8 (1 bit per pixel) or by 4 (2 bits when anti-aliased): 18 for
     * size 12, 32 for size 16, 64 for anti-aliased size 16.
     */
    private static int bytesPerGlyph;

    private static int screenWidth;

    public final void drawString(String s, javax.microedition.graphics.Graphics g, int x, int y, int anchor) {
        int l = s.length();
        int sw = 0;

        // Cut the string where it gets wider than the screen
        for (int i = 0; i < l; i++) {
            // With screenWidth 240 and fontSize 12, 40 half-width chars fill 240 pixels and a 41st
            // cuts l to 40, which fits charBuffer's 41 slots.
            sw += s.charAt(i) > 255 ? fontSize : halfSize;

            if (sw > screenWidth) {
                l = i;
                break;
            }
        }

        // The cut above keeps l within charBuffer's length, since every char adds at least
        // halfSize.
        for (int i = 0; i < l; i++) {
            charBuffer[i] = s.charAt(i);
        }

        drawChars(charBuffer, 0, l, g, x, y, anchor);
    }

    /**
     * Places the run's top-left by anchor relative to x and y; shadow or outline copies are drawn
     * first so the text color lands on top.
     */
    public final void drawChars(char[] ch, int offset, int length, javax.microedition.graphics.Graphics g, int x, int y, int anchor) {
        int w,
                h;

        // No bitmap font loaded: draw with the system font
        if (indexTable == null) {
            // On this path w and h are the run's width and height, used only for the anchor.
            w = measureChars(ch, offset, length);
            h = fontSize;

            x += Sprite.anchorOffsetX(anchor, w);
            y += Sprite.anchorOffsetY(anchor, h);

            g.setFont(systemFont);

            switch (style) {
                case 1:
                    // Style drop shadow
                    g.setColor(outlineColor | alpha);

                    g.drawChars(ch, offset, length, x + 1, y + 0);
                    g.drawChars(ch, offset, length, x + 1, y + 1);
                    break;

                case 2:
                    // Style outline
                    g.setColor(outlineColor | alpha);

                    g.drawChars(ch, offset, length, x + 1, y + 0);
                    g.drawChars(ch, offset, length, x - 1, y + 0);
                    g.drawChars(ch, offset, length, x + 0, y - 1);
                    g.drawChars(ch, offset, length, x + 0, y + 1);
                    break;

                default:
                    break;
            }

            g.setColor(textColor | alpha);
            g.drawChars(ch, offset, length, x, y);

            return;
        }

        // Here w is the drawRGB scanline stride and h the run's pixel width, which serves as the
        // width of each drawRGB call and of the anchor offset.
        w = BitmapFont.screenWidth;
        h = measureChars(ch, offset, length);

        int fontHeight = BitmapFont.fontSize;

        x += Sprite.anchorOffsetX(anchor, h);
        y += Sprite.anchorOffsetY(anchor, fontHeight);

        switch (style) {
            case 1:
                // The buffer is filled with the outline color and blitted at offsets, then
                // refilled with the text color below, because drawGlyphs bakes one color into the
                // pixels.
                drawGlyphs(ch, offset, length, outlineColor | alpha);

                // processAlpha is true, so the zero pixels that drawGlyphs writes where glyph bits
                // are clear stay transparent.
                g.drawRGB(pixels, w, x + 1, y + 1, h, fontHeight, true);

                // With antiAliased the shadow is only the diagonal copy.
                if (!antiAliased) {
                    g.drawRGB(pixels, w, x + 1, y + 0, h, fontHeight, true);
                }
                break;

            case 2:
                drawGlyphs(ch, offset, length, outlineColor | alpha);

                g.drawRGB(pixels, w, x + 1, y + 0, h, fontHeight, true);
                g.drawRGB(pixels, w, x - 1, y + 0, h, fontHeight, true);
                g.drawRGB(pixels, w, x + 0, y + 1, h, fontHeight, true);
                g.drawRGB(pixels, w, x + 0, y - 1, h, fontHeight, true);
                break;

            default:
                break;
        }

        drawGlyphs(ch, offset, length, textColor | alpha);
        g.drawRGB(pixels, w, x, y, h, fontHeight, true);
    }

    /**
     * Renders the glyphs of the given chars into the pixel buffer, one row per
     * screen width, using the given color for set bits.
     */
    private void drawGlyphs(char[] c, final int offset, final int length, final int color) {
        // x is the column in the buffer's first row where the next glyph starts.
        int x = 0;

        if (antiAliased) {
            // Anti-aliased glyphs use 2 bits per pixel: transparent, 30%, 70% and full alpha
            int alphaComp = alpha >>> 24;
            int colorComp = color & 0xffffff;

            colorTable[0] = 0;
            // With alpha 255 the partial entries get alpha 76 and 178; colorTable is static, so it
            // holds the colors of the latest call.
            colorTable[1] = (alphaComp * 3 / 10 << 24) | colorComp;
            colorTable[2] = (alphaComp * 7 / 10 << 24) | colorComp;
            colorTable[3] = color;
        }

        for (int i = 0; i < length; i++) {

            char cx = c[offset + i];

            if (cx > 255) {
                // A glyph that would pass the right edge is skipped but still advances x, so every
                // later glyph is skipped too and no row spills into the next.
                if (fontSize + x > BitmapFont.screenWidth) {
                    x += fontSize;
                    continue;
                }

                int gi = findGlyph(cx);

                if (gi == -1) {
                    gi = fallbackIndex;
                }

                switch (fontSize) {
                    case 12: {
                        byte[] id = glyphData;
                        int[] out = pixels;
                        int adv = screenWidth;

                        // Three bytes hold two rows of 12 pixels
                        for (int j = 0, range = 12, row = x, u; j < range; j += 2) {
                            // The top byte isn't masked, but its sign-extended bits lie above bit
                            // 23 and the masks below never test them.
                            u = ((id[gi++] << 16) | ((id[gi++] & 0xff) << 8) | (id[gi++] & 0xff));

                            // k walks from bit 23 down to bit 12 for the first row's 12 pixels;
                            // the k <<= 1 after the loop undoes the extra shift on exit so the
                            // second row starts at bit 11.
                            int k = 1 << 24;
                            for (int rs = row - 1; (k >>= 1) >= (1 << 12); out[++rs] = (u & k) == 0 ? 0 : color) {
                            }

                            k <<= 1;
                            for (int rs = (row += adv) - 1; (k >>= 1) > 0; out[++rs] = (u & k) == 0 ? 0 : color) {
                            }

                            // Each pass covers two rows, so six passes read the 18 bytes of a
                            // glyph.
                            row += adv;
                        }

                        break;
                    }

                    case 16: {
                        byte[] id = glyphData;
                        int[] o = pixels;

                        int adv = screenWidth;

                        if (antiAliased) {
                            int[] colors = colorTable;

                            for (int j = 0, range = 16, row = x; j < range; j++) {
                                // Four bytes per row give sixteen 2-bit pixels; the lowest two
                                // bits are the leftmost pixel.
                                int u = ((id[gi++] & 0xff) << 24) | ((id[gi++] & 0xff) << 16) | ((id[gi++] & 0xff) << 8) | (id[gi++] & 0xff);

                                int off = row - 1;
                                for (int shift = 0; shift < 32; shift += 2) {
                                    o[++off] = colors[(u >>> shift) & 0x03];
                                }

                                row += adv;
                            }

                            break;
                        }

                        for (int j = 0, range = 16, row = x, u; j < range; j++) {
                            // Two bytes per row with the most significant bit leftmost; 16 rows
                            // read 32 bytes.
                            u = ((id[gi++] << 8) | (id[gi++] & 0xff));
                            int k = 1 << 16;

                            for (int rs = row - 1; (k >>= 1) > 0; o[++rs] = (u & k) == 0 ? 0 : color) {
                            }

                            row += adv;
                        }

                        break;
                    }
                }

                x += fontSize;
            } else {
                if (halfSize + x > BitmapFont.screenWidth) {
                    x += halfSize;
                    continue;
                }

                // Half-width glyphs are indexed from space: 'A' at size 12 starts at (65-32)*18/2
                // = 297.
                int gi = (cx - ' ') * bytesPerGlyph / 2;

                switch (fontSize) {
                    case 12: {
                        byte[] id = asciiGlyphData;
                        int[] out = pixels;
                        int adv = screenWidth;

                        // Three bytes hold four rows of 6 pixels
                        for (int j = 0, range = 12, row = x, u; j < range; j += 4) {
                            // Each pass spans four 6-pixel rows at bits 23-18, 17-12, 11-6 and
                            // 5-0, so three passes read the 9 bytes.
                            u = (id[gi++] << 16) | ((id[gi++] & 0xff) << 8) | (id[gi++] & 0xff);

                            int k = 1 << 24;
                            for (int rs = row - 1; (k >>= 1) >= (1 << 18); out[++rs] = (u & k) == 0 ? 0 : color) {
                            }

                            k <<= 1;
                            for (int rs = (row += adv) - 1; (k >>= 1) >= (1 << 12); out[++rs] = (u & k) == 0 ? 0 : color) {
                            }

                            k <<= 1;
                            for (int rs = (row += adv) - 1; (k >>= 1) >= (1 << 6); out[++rs] = (u & k) == 0 ? 0 : color) {
                            }

                            k <<= 1;
                            for (int rs = (row += adv) - 1; (k >>= 1) > 0; out[++rs] = (u & k) == 0 ? 0 : color) {
                            }

                            row += adv;
                        }

                        break;
                    }

                    case 16: {
                        byte[] id = asciiGlyphData;
                        int[] o = pixels;

                        int adv = screenWidth;

                        if (antiAliased) {
                            int[] colors = colorTable;

                            for (int j = 0, range = 16, row = x; j < range; j++) {
                                // Two bytes give eight 2-bit pixels, lowest bits leftmost; the
                                // unmasked sign bits sit above bit 15 and are never read.
                                int u = (id[gi++] << 8) | (id[gi++] & 0xff);

                                int off = row - 1;
                                for (int shift = 0; shift < 16; shift += 2) {
                                    o[++off] = colors[(u >>> shift) & 0x03];
                                }

                                row += adv;
                            }

                            break;
                        }

                        for (int j = 0, range = 16, row = x, u; j < range; j++) {
                            // One byte per row with bit 7 leftmost; 16 rows read 16 bytes, and
                            // sign bits above bit 7 are never tested.
                            u = id[gi++];
                            int k = 1 << 8;

                            for (int rs = row - 1; (k >>= 1) > 0; o[++rs] = (u & k) == 0 ? 0 : color) {
                            }

                            row += adv;
                        }

                        break;
                    }
                }

                x += halfSize;
            }
        }
    }

    /**
     * Finds the offset of the glyph of a char in the glyph data.
     *
     * @param c the char
     * @return the offset of its glyph, or -1 if the font has no glyph for it
     */
    private int findGlyph(final char c) {
        final char uc = c < 0 ? (char) (65535 + c) : c;

        final byte[] t = charCodes;
        final int o = uc & 0x1f;
        // The high bits pick the bucket: code 20013 falls in bucket 625 with low bits 13.
        final int i = uc >> 5;

        // Binary search the low 5 bits within the bucket of the upper bits
        int l = indexTable[i];
        int h = indexTable[i + 1];
        int index;

        if (h < l) {
            h = l;
        }

        while (h >= l) {
            index = l + ((h - l) >> 1);
            int p = t[index];

            if (o == p) {
                // Returns a byte offset into glyphData: the match's position times bytesPerGlyph.
                return bytesPerGlyph * index;
            }

            if (o > p) {
                l = index + 1;
            } else {
                h = index - 1;
            }
        }

        return -1;
    }

    /**
     * Uses the same per-char widths as drawChars but no screen cut, so a string wider than the
     * screen measures wider than drawString draws it.
     */
    public static int measureWidth(final String str) {
        int l = str.length();
        int w = 0;

        for (int i = 0; i < l; i++) {
            char c = str.charAt(i);
            w += c > 255 ? fontSize : halfSize;
        }

        return w;
    }

    private static int measureChars(final char[] chars, final int offset, final int length) {
        int w = 0;

        for (int i = 0; i < length; i++) {
            char c = chars[offset + i];
            w += (c < 0 || c > 255) ? fontSize : halfSize;
        }

        return w;
    }

    /**
     * Must run before the instance is used, because the constructor sizes its buffers from the
     * statics set here; halfSize rounds down for an odd size.
     */
    public static void init() {
        antiAliased = GlobalVars.getBoolean("FontAdvance");
        fontSize = GlobalVars.getInt("FontSize");
        halfSize = fontSize / 2;
        screenWidth = GlobalVars.getInt("ScreenW");
        bytesPerGlyph = fontSize * fontSize / (antiAliased ? 4 : 8);

        instance = new BitmapFont("/font");
    }

    private BitmapFont(String path) {
        // Reserves the byte size of the pixel buffer (4 per int) and of the char buffer (2 per
        // char) before allocating them.
        MemoryBudget.reserve(screenWidth * (fontSize + 1) * 4);
        MemoryBudget.reserve((screenWidth / halfSize + 1) * 2);

        pixels = new int[screenWidth * (fontSize + 1)];
        charBuffer = new char[screenWidth / halfSize + 1];

        int fontFileSize = 0;

        try {
            DataInputStream dis = Util.openResource(path);
            // Read in order: the char count, 2048 index shorts, charCount code bytes, charCount
            // glyphs, then 96 half-width glyphs.
            int charCount = dis.readInt();

            // 4096 is the index table's byte size; the sum estimates the font's memory and is
            // given back to the budget if loading fails.
            fontFileSize = 4096 + charCount + (bytesPerGlyph * charCount) + (bytesPerGlyph * 96 / 2) + 256;

            MemoryBudget.reserve(fontFileSize);

            short buffer[] = new short[1024 * 2];

            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = dis.readShort();
            }

            indexTable = buffer;

            byte temp[] = new byte[charCount + 1];

            for (int i = 0; i < charCount; i++) {
                temp[i] = dis.readByte();
            }

            charCodes = temp;

            temp = new byte[charCount * bytesPerGlyph];

            for (int i = 0, l = temp.length; i < l; i++) {
                temp[i] = dis.readByte();
            }

            glyphData = temp;

            temp = new byte[bytesPerGlyph * 96 / 2];

            for (int i = 0, l = temp.length; i < l; i++) {
                temp[i] = dis.readByte();
            }

            asciiGlyphData = temp;

            // Needs indexTable and charCodes already set, so it comes after the loads.
            fallbackIndex = findGlyph('？');

            dis.close();
        } catch (Exception e) {
            // Fall back to the system font
            indexTable = null;
            charCodes = null;
            glyphData = null;
            asciiGlyphData = null;

            // fontFileSize is still 0 if the failure came before the char count was read, so
            // nothing is given back then.
            MemoryBudget.addFreeBytes(fontFileSize);
        }
    }

    public static BitmapFont getInstance() {
        return instance;
    }

    public static int getFontSize() {
        return fontSize;
    }

    public final void drawNumber(javax.microedition.graphics.Graphics g, int number, boolean addSign, int x, int y, int anchor) {
        // As used here, digits[0] is the digit count, digits[1] picks the sign (0 gives '-') and
        // the digits start at digits[2].
        int[] digits = Util.digitsOf(number);
        int length,
                offset;

        for (int i = 0; i < digits[0]; i++) {
            // Digits go from slot 1 so slot 0 can take the sign.
            charBuffer[i + 1] = (char) (digits[i + 2] + '0');
        }

        if (addSign) {
            offset = 0;
            charBuffer[0] = digits[1] == 0 ? '-' : '+';
        } else {
            // offset 1 skips the unused sign slot.
            offset = 1;
        }

        // With digits = {2, 1, 4, 2} and addSign, this draws "+42" with length 3.
        length = digits[0] + 1 - offset;

        drawChars(charBuffer, offset, length, g, x, y, anchor);
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public final void setStyle(int newStyle) {
        style = newStyle;
    }

    /**
     * Saves three ints per call; alpha is not part of the saved state.
     */
    public final void pushState() {
        stateBuffer.addElement(textColor);
        stateBuffer.addElement(outlineColor);
        stateBuffer.addElement(style);
    }

    public final void popState() {
        if (stateBuffer.size() > 0) {
            // Pops in the reverse order of pushState. It does nothing when the buffer is empty.
            style = stateBuffer.pop();
            outlineColor = stateBuffer.pop();
            textColor = stateBuffer.pop();
        }
    }

    static {
        // Until init runs, glyphs are treated as 1 bit per pixel; colorTable is a single static
        // array reused by drawGlyphs.
        antiAliased = false;
        systemFont = javax.microedition.graphics.Font.createNormal();
        colorTable = new int[4];
    }
}
