/*
 * Loads a sprite sheet from a resource path, caches it by that path in a shared CacheRegistry, and
 * draws its frames, numbers and rectangles. A resource is either a PNG, treated as one full-size
 * frame, or a packed file with region, frame and element tables and an XOR-scrambled image. Memory
 * is charged to MemoryBudget or, when ImageMemory is nonzero, to the static freeMemory pool that
 * init fills, so init belongs before the first load. Frames are drawn by drawElements, which walks
 * a frame's elements and recurses into nested frames, using a shared static transform stack that
 * composeTransform folds into one drawing transform.
 */
package engine;

import app.util.Util;
import engine.runtime.CacheRegistry;
import engine.runtime.Cacheable;
import java.io.DataInputStream;
import javax.microedition.graphics.Graphics;
import javax.microedition.graphics.Image;

public final class Sprite implements Cacheable {

    private Image image;
    /**
     * Four shorts per region (x, y, width, height) into the image. Region indices index this array
     * in steps of 4.
     */
    private short[] regions;
    /**
     * Six shorts per frame. Index 0 is read as an offset into the elements array, not an element
     * number, and index 5 as the element count.
     */
    private short[] frames;
    private short[] elements;
    private int width;
    private int height;
    /**
     * Frame count stamped by load, which isValid compares with the current frame count.
     */
    private int lastUsedTime;
    private String path;
    private boolean hasAlpha;
    /**
     * Bytes reported to the cache through size(): the table bytes, plus the pixel bytes when
     * ImageMemory is 0.
     */
    private int ramBytes;
    /**
     * Pixel bytes taken from the freeMemory pool, handed back by release().
     */
    private int deferredBytes;

    /**
     * Maps the transform codes 0..7 used in element data to the value passed to
     * Graphics.drawImage. Any code outside 0..7 throws when indexed.
     */
    public static final int[] transformTable = new int[] { 0, 5, 3, 6, 2, 7, 1, 4 };
    private static int[] effectBuffer;
    private static int offsetX;
    private static int offsetY;
    /**
     * Byte pool for images when ImageMemory is nonzero, set by init to ImageMemory kilobytes.
     */
    private static int freeMemory;
    private static CacheRegistry imageCache;
    private static int[] stateStack;
    private static int stateTop;
    private static int[] tempBuffer;
    /**
     * Shared transform stack: index 0 holds the entry count and entries sit at 1..count. Ten slots
     * allow at most nine pushed transforms.
     */
    private static int[] transformStack;
    private static int[] sizeTable;

    /**
     * Any failure, including a bad tag or a failed open, surfaces as EngineException code 1. When
     * a load succeeds, the sprite's byte usage has already been charged to the budgets.
     */
    private Sprite(String path) {
        this.path = path;
        DataInputStream data = null;
        try {
            data = Util.openResource(path);
            if (path.endsWith(".png")) {
                // The image size is unknown before decoding, so the screen area in pixels serves
                // as the estimate used to make room.
                int pixelBytes = GlobalVars.getInt("ScreenW") * GlobalVars.getInt("ScreenH");
                // With ImageMemory at 0 the pixels are charged to MemoryBudget; otherwise they
                // come from the freeMemory budget.
                if (GlobalVars.getInt("ImageMemory") == 0)
                    MemoryBudget.release(pixelBytes);
                else
                    Sprite.makeRoom(pixelBytes);
                image = Image.createImage(data);
                data.close();
                height = image.getHeight();
                width = image.getWidth();
                // Alpha is forced on for PNGs, so each pixel is charged 4 bytes and PixelByte is
                // ignored. For example, a 100x50 image is charged 20000 bytes.
                hasAlpha = true;
                pixelBytes = width * height * (hasAlpha ? 4 : GlobalVars.getInt("PixelByte"));
                if (GlobalVars.getInt("ImageMemory") == 0) {
                    ramBytes += pixelBytes;
                    MemoryBudget.reserve(pixelBytes);
                } else {
                    deferredBytes += pixelBytes;
                    Sprite.reserveMemory(pixelBytes);
                }
                // a plain image is one region, one frame and one element covering it
                regions = new short[4];
                regions[2] = (short) width;
                regions[3] = (short) height;
                frames = new short[6];
                frames[3] = (short) width;
                frames[4] = (short) height;
                frames[5] = 1;
                // The single element is all zeros: region 0, no offset and transform 0. It is
                // reached through frames[0] = 0 with a count of 1.
                elements = new short[4];
            } else {
                // Any tag other than 100 fails the load with EngineException code 1.
                if (data.readInt() != 100)
                    throw new RuntimeException();
                width = data.readInt();
                height = data.readInt();
                hasAlpha = data.readBoolean();
                int regionsCount = data.readShort();
                int framesCount = data.readShort();
                int elementsCount = data.readShort();
                // Table memory is 8 bytes per region, 12 per frame and 8 per element. For example,
                // 3 regions, 2 frames and 5 elements cost 24 + 24 + 40 = 88 bytes.
                int regionsSize = regionsCount * 4 * 2 + framesCount * 6 * 2
                        + elementsCount * 4 * 2;
                ramBytes += regionsSize;
                MemoryBudget.reserve(regionsSize);
                // region: x, y, width, height
                regions = new short[regionsCount * 4];
                for (int i = 0; i < regionsCount; ++i) {
                    int index = i * 4;
                    regions[index + 0] = data.readShort();
                    regions[index + 1] = data.readShort();
                    regions[index + 2] = data.readShort();
                    regions[index + 3] = data.readShort();
                }
                // frame: first element, ..., width, height, element count
                frames = new short[framesCount * 6];
                for (int i = 0; i < framesCount; ++i) {
                    int index = i * 6;
                    frames[index + 0] = data.readShort();
                    frames[index + 1] = data.readShort();
                    frames[index + 2] = data.readShort();
                    frames[index + 3] = data.readShort();
                    frames[index + 4] = data.readShort();
                    frames[index + 5] = data.readShort();
                }
                // element: region (or nested frame if negative), x offset, y offset, transform
                elements = new short[elementsCount * 4];
                for (int i = 0; i < elementsCount; ++i) {
                    int index = i * 4;
                    elements[index + 0] = data.readShort();
                    elements[index + 1] = data.readShort();
                    elements[index + 2] = data.readShort();
                    elements[index + 3] = data.readShort();
                }
                int size = width * height * (hasAlpha ? 4 : GlobalVars.getInt("PixelByte"));
                if (GlobalVars.getInt("ImageMemory") == 0) {
                    ramBytes += size;
                    MemoryBudget.reserve(size);
                } else {
                    deferredBytes += size;
                    Sprite.reserveMemory(size);
                }
                // After the tables comes the scrambled image's byte length, followed by exactly
                // that many bytes.
                size = data.readInt();
                MemoryBudget.release(size);
                byte[] array = new byte[size];
                data.readFully(array);
                data.close();
                // the image bytes are scrambled with their length as key
                Util.xorBytes(array, String.valueOf(size).getBytes());
                image = Image.createImage(array, array.length);
            }
        } catch (Exception ex) {
            // Every failure, including a short stream, is rethrown as EngineException code 1.
            ex.printStackTrace();
            try {
                // When openResource itself failed, data is still null. The resulting
                // NullPointerException is swallowed here, so the EngineException below is still
                // thrown.
                data.close();
            } catch (Exception ignored) {
            }
            throw new EngineException(1, "Don't load image " + path);
        }
    }

    /**
     * Draws one region untransformed with its top-left at (x, y). drawStrip and drawSequence use
     * it for single glyphs.
     */
    private void drawRegion(Graphics g, int regionIndex, int x, int y) {
        int index = regionIndex * 4;
        short rx = regions[index + 0];
        short ry = regions[index + 1];
        short rw = regions[index + 2];
        short rh = regions[index + 3];
        g.drawImage(image, rx, ry, rw, rh, transformTable[0], x, y);
    }

    /**
     * Anchors 1, 8 and 5 center horizontally, and 2, 3 and 4 right-align. Every other value keeps
     * the left edge. Integer division truncates, so a width of 7 gives -3.
     */
    public static int anchorOffsetX(int anchor, int width) {
        if (anchor == 1 || anchor == 8 || anchor == 5)
            return -width / 2;
        if (anchor == 2 || anchor == 3 || anchor == 4)
            return -width;
        return 0;
    }

    /**
     * Only one frame is drawn here. A nonzero transform becomes the one entry on the stack, and
     * nested frames push more entries on top of it.
     */
    public final void drawTransformed(Graphics g, int frameIndex, int x, int y, int transform) {
        if ((transform & 2) == 1)
            throw new EngineException(2, "Don't support paramert");
        // Resetting the count discards anything left on the shared stack from an earlier draw.
        transformStack[0] = 0;
        if (transform != 0)
            transformStack[++transformStack[0]] = transform;
        drawElements(g, frameIndex, x, y);
    }

    public static void fillAlphaRect(Graphics g, int x, int y, int width, int height, int color) {
        // The color is packed ARGB: the low 24 bits give the RGB and the top byte the alpha. For
        // example, 0x80FF0000 gives red at alpha 128.
        g.fillRect(x, y, width, height, color & 0xFFFFFF, (color & 0xFF000000) >>> 24);
    }

    public final int getFrameWidth(int frameIndex) {
        // frameIndex is not range-checked, so a value past the frame count throws
        // ArrayIndexOutOfBoundsException.
        return frames[frameIndex * 6 + 3];
    }

    public final int getFrameHeight(int frameIndex) {
        return frames[frameIndex * 6 + 4];
    }

    /**
     * Draws each digit as the region whose index equals the digit, so regions 0..9 must hold the
     * glyphs, with frame 0's size used as the cell size.
     */
    public final void drawStrip(Graphics g, int value, boolean showSign, int spacing, int x, int y, int anchor) {
        int[] digits = Util.digitsOf(value);
        int count = digits[0];
        int step = getFrameWidth(0) + spacing;
        // The total width reserves a sign cell whenever showSign is set, even for 0, which draws
        // no sign. For example, 42 with a frame width of 8 and spacing 2 gives a step of 10 and a
        // width of 3*10 - 2 = 28, shifted by -14 for anchor 1.
        int drawX = Sprite.anchorOffsetX(anchor, ((showSign ? 1 : 0) + count) * step - spacing) + x;
        int drawY = Sprite.anchorOffsetY(anchor, this.getFrameHeight(0)) + y;
        if (showSign && value != 0) {
            // sign region: 10 when positive, 11 otherwise
            drawRegion(g, 10 + (value > 0 ? 0 : 1), drawX, drawY);
            drawX += step;
        }
        // digitsOf puts the digit count at index 0, and the digits are read from index 2 on.
        for (int i = 0; i < count; ++i) {
            drawRegion(g, digits[i + 2], drawX, drawY);
            drawX += step;
        }
    }

    /**
     * Evicts cached entries one at a time until the request fits in the budget, then takes it.
     * makeRoom below only makes room and takes nothing.
     */
    private synchronized static void reserveMemory(int memory) {
        // Each pass evicts one cache entry. The request is deducted only once the pool covers it.
        while (freeMemory < memory)
            imageCache.evict(1);
        freeMemory -= memory;
    }

    private synchronized static void makeRoom(int memory) {
        while (freeMemory < memory)
            imageCache.evict(1);
    }

    private synchronized static void releaseMemory(int memory) {
        // Returns bytes to the pool without any limit check.
        freeMemory += memory;
    }

    /**
     * Draws exactly digitCount cells whatever the value's length, filling leading cells with
     * region 0.
     */
    public final void drawSequence(Graphics g, int value, int digitCount, int spacing, int x, int y, int anchor) {
        int[] digits = Util.digitsOf(value);
        int count = digits[0];
        int step = getFrameWidth(0) + spacing;
        int drawX = Sprite.anchorOffsetX(anchor, digitCount * step - spacing) + x;
        int drawY = Sprite.anchorOffsetY(anchor, this.getFrameHeight(0)) + y;
        // When the value has more digits than digitCount, padding is negative and only the last
        // digitCount entries of the digit list are drawn. For example, 5 digits in 3 cells start
        // at index 2 + 2.
        int padding = digitCount - count;
        for (int i = 0; i < digitCount; ++i) {
            // leading positions are padded with region 0
            if (i >= padding)
                drawRegion(g, digits[i - padding + 2], drawX, drawY);
            else
                drawRegion(g, 0, drawX, drawY);
            drawX += step;
        }
    }

    public final void drawTransformedRegion(Graphics g, int srcX, int srcY, int width, int height,
            int x, int y, int transform) {
        // transform is an index into transformTable, so it must be 0..7.
        g.drawImage(image, srcX, srcY, width, height, transformTable[transform], x, y);
    }

    /**
     * The offsets are computed from the stack alone. An element's own transform changes only how
     * its region is flipped, and for nested frames it is pushed before the recursion.
     */
    private void drawElements(Graphics g, int frameIndex, int x, int y) {
        int frameOffsetIndex = frameIndex * 6;
        int index = frames[frameOffsetIndex + 0];
        int count = frames[frameOffsetIndex + 5];
        // The loop steps through count elements of 4 shorts each, starting at the offset stored in
        // frames[0].
        for (int i = index, l = i + count * 4; i < l; i += 4) {
            short regionIndex = elements[i + 0];
            short xOff = elements[i + 1];
            int yOff = elements[i + 2];
            short transform = elements[i + 3];
            if (regionIndex >= 0) {
                int regionOffsetIndex = regionIndex * 4;
                short rx = regions[regionOffsetIndex + 0];
                short ry = regions[regionOffsetIndex + 1];
                short rw = regions[regionOffsetIndex + 2];
                short rh = regions[regionOffsetIndex + 3];
                // The element's transform is the starting state, and the stack entries are folded
                // onto it from the top down.
                int trans = composeTransform(transformStack, transform);
                offsetX = xOff;
                offsetY = yOff;
                int ti = transformStack[0];
                int curX = xOff;
                // Each stack entry, top first, mirrors the offset about the origin using the
                // region's size. For example, with code 4 on top, xOff 5 and rw 10, offsetX
                // becomes -15.
                while (ti > 0) {
                    switch (transformStack[ti]) {
                        case 0:
                            offsetX = curX;
                            offsetY = yOff;
                            break;
                        case 2:
                            offsetX = -curX - rw;
                            offsetY = -yOff - rh;
                            break;
                        case 4:
                            offsetX = -curX - rw;
                            offsetY = yOff;
                            break;
                        case 6:
                            offsetX = curX;
                            offsetY = -yOff - rh;
                            break;
                        default:
                            break;
                    }
                    curX = offsetX;
                    yOff = offsetY;
                    --ti;
                }
                g.drawImage(image, rx, ry, rw, rh, transformTable[trans], x + offsetX, y + offsetY);
            } else {
                // a negative region index refers to the nested frame (-index - 1)
                int trans = composeTransform(transformStack, 0);
                // Codes other than 0, 2, 4 and 6 keep the offset untransformed.
                offsetX = xOff;
                offsetY = yOff;
                switch (trans) {
                    case 0: {
                        offsetX = xOff;
                        offsetY = yOff;
                        break;
                    }

                    case 2: {
                        offsetX = -xOff;
                        offsetY = -yOff;
                        break;
                    }

                    case 4: {
                        offsetX = -xOff;
                        offsetY = yOff;
                        break;
                    }

                    case 6: {
                        offsetX = xOff;
                        offsetY = -yOff;
                        break;
                    }

                    default:
                        break;
                }
                // Pushing before and popping after the recursion keeps the stack balanced for the
                // remaining elements of this frame.
                if (transform != 0) {
                    transformStack[++transformStack[0]] = transform;
                    drawElements(g, (-regionIndex - 1), offsetX + x, offsetY + y);
                    --transformStack[0];
                } else {
                    drawElements(g, (-regionIndex - 1), offsetX + x, offsetY + y);
                }
            }
        }
    }

    static {
        sizeTable = new int[] { 20, 17, 24, 10, 40, 33, 36, 6, 3 };
        imageCache = new CacheRegistry();
        MemoryBudget.track(imageCache);
        stateStack = new int[16];
        stateTop = 0;
        tempBuffer = new int[4];
        // The stack must hold the count slot plus one entry per nested transformed level.
        transformStack = new int[10];
    }

    public final Object getImage() {
        return image;
    }

    // Folds the transforms on the stack, from top to bottom, into one transform index.
    public static final int composeTransform(int[] buffer, int initialState) {
        int state = initialState;
        int counter = buffer[0];
        // For example, with a stack count of 2 and entries 4 and 6 on a state of 0: 6 is read
        // first and sets the state to 6, then 4 combines with it to give 2.
        while (counter > 0) {
            int modifier = buffer[counter];
            if (modifier != 0) {
                // Codes 2, 4 and 6 combine as a group, with 0 as identity and each code undoing
                // itself. A modifier other than 2 or 4, such as 6, falls to the last branch.
                switch (state) {
                    case 2: {
                        if (modifier == 4)
                            state = 6;
                        else if (modifier == 2)
                            state = 0;
                        else
                            state = 4;
                        break;
                    }

                    case 4: {
                        if (modifier == 4)
                            state = 0;
                        else if (modifier == 2)
                            state = 6;
                        else
                            state = 2;
                        break;
                    }

                    case 6: {
                        if (modifier == 4)
                            state = 2;
                        else if (modifier == 2)
                            state = 4;
                        else
                            state = 0;
                        break;
                    }

                    // From state 0, or from any odd state, the modifier simply replaces the state.
                    default: state = modifier; break;
                }
            }
            --counter;
        }
        return state;
    }

    @Override
    public final void release() {
        // Only the freeMemory share is handed back here. The zeroed ramBytes is the amount the
        // cache saw through size().
        image = null;
        regions = null;
        frames = null;
        elements = null;
        ramBytes = 0;
        Sprite.releaseMemory(deferredBytes);
        deferredBytes = 0;
    }

    public static void init() {
        // Pool size in bytes. With ImageMemory at 0 the pool stays 0, and loads charge
        // MemoryBudget instead.
        freeMemory = GlobalVars.getInt("ImageMemory") * 1024;
        int buffer = GlobalVars.getInt("EffectBuffer");
        if (buffer > 0) {
            // The effect buffer holds ints, so it is charged at 4 bytes per entry.
            MemoryBudget.reserve(buffer * 4);
            effectBuffer = new int[buffer];
        }
    }

    public static void pushState() {
        // The stack has 16 slots, so pushes and pops must pair, with at most 16 outstanding. A pop
        // without a matching push throws.
        stateStack[stateTop++] = currentState;
    }

    public static void popState() {
        currentState = stateStack[--stateTop];
    }

    private static int currentState;

    public static Sprite load(String path) {
        // A cached sprite is reused, so repeated loads of one path share one image and its tables.
        Sprite sprite = (Sprite) imageCache.find(path);
        if (sprite == null) {
            sprite = new Sprite(path);
            // Garbage is collected after the load, once the temporary byte arrays are unreachable.
            System.gc();
            imageCache.add(sprite);
        }
        // The time is stamped on every load, so isValid turns true only after the frame count moves
        // past the last use.
        sprite.lastUsedTime = GameView.getFrameCount();
        return sprite;
    }

    public static int getFreeMemory() {
        return freeMemory;
    }

    @Override
    public final int size() {
        // Excludes deferredBytes, which are tracked in freeMemory instead.
        return ramBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        // Compares the stored path with the argument through String.equals, so it matches a path
        // string and never another Sprite.
        return path.equals(obj);
    }

    @Override
    public final boolean isValid() {
        // False during the frame in which the sprite was last loaded, and true once the frame
        // count has moved on.
        return lastUsedTime < GameView.getFrameCount();
    }

    public static int anchorOffsetY(int anchor, int height) {
        // Anchors 7, 8 and 3 center vertically, and 6, 5 and 4 bottom-align. Together with
        // anchorOffsetX, anchor 8 centers on both axes and anchor 4 shifts by the full width and
        // height.
        if (anchor == 7 || anchor == 8 || anchor == 3)
            return -height / 2;
        if (anchor == 6 || anchor == 5 || anchor == 4)
            return -height;
        return 0;
    }
}
