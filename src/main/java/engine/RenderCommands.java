package engine;

import app.core.TextPainter;
import app.util.ObjectVector;
import app.util.Util;
import engine.runtime.ScriptEvent;

/**
 * Queues, layers, and flushes draw commands.
 */
public final class RenderCommands {
    // Layer that newly queued commands are added to.
    private static int activeLayer;
    // While set, commands go to layer 0 and are replayed onto the buffer target.
    private static boolean bufferMode;
    /**
     * Per-layer switch read by flush in normal mode only; layer 0's entry is never consulted.
     */
    private static boolean[] layerEnabled;
    /**
     * Ten layers. Layer 0 is reserved for buffer mode. Layers 1 to 9 replay in index order, so a
     * higher layer draws after and over a lower one.
     */
    private static ObjectVector[] layers;
    // Layer to return to when buffer mode ends.
    private static int savedLayer;
    // Pool position to return to when buffer mode ends.
    private static int savedPoolIndex;
    /**
     * Graphics that endBuffer replays layer 0 onto; cleared once that replay is done.
     */
    private static javax.microedition.graphics.Graphics savedTarget;
    // Pool of reusable draw commands.
    private static ScriptEvent[] commandPool;
    /**
     * Next free pool slot. Every queue call takes one with no bounds check, so more than 256
     * commands between resets throws ArrayIndexOutOfBoundsException.
     */
    private static int poolIndex;

    static{
        // Commands are reused rather than allocated per call; resetBuffers rewinds poolIndex to
        // hand slots out again.
        commandPool = new ScriptEvent[256];
        for(int index = 0; index < commandPool.length; index++)
            commandPool[index] = new ScriptEvent();
        // Charges 60 bytes per pooled command, 256 * 60 = 15360 bytes in all.
        MemoryBudget.reserve(60 * commandPool.length);
        layers = new ObjectVector[10];
        RenderCommands.layerEnabled = new boolean[layers.length];
        for(int index = 0; index < layers.length; index++)  {
            layers[index] = new ObjectVector();
            layerEnabled[index] = true;
        }
        // Default layer; resetBuffers returns to it after each normal reset.
        activeLayer = 5;
    }

    /** Returns the current active paint layer. */
    public static int getActiveLayer() {
        return activeLayer;
    }

    /** Changes which paint layer new commands are written to. */
    public static void setActiveLayer(int layer){
        // Only 1 to 9 are accepted because layer 0 belongs to buffer mode.
        if(layer <= 0 || layer > 9)
            throw new IllegalArgumentException();
        // Changing layers while buffering would queue outside layer 0, and endBuffer restores
        // savedLayer anyway.
        if(bufferMode)
            throw new EngineException(4, "In bufferMode");
        activeLayer = layer;
    }

    /** Queues an operation that saves the font state and sets its colors and style. */
    public static void queueStyle(int textColor, int outlineColor, int style) {
        // Replay saves the font state before applying these values; queue queueRestoreStyle
        // afterwards to restore it. -1 leaves an attribute unchanged.
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 50;
        command.arg1 = textColor;
        command.arg2 = outlineColor;
        command.arg3 = style;
        layers[activeLayer].addElement(command);
    }

    /** Queues an operation to set the clip. */
    public static void queueSetClip(int x, int y, int width, int height){
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 1;
        command.arg1 = x;
        command.arg2 = y;
        command.arg3 = width;
        command.arg4 = height;
        layers[activeLayer].addElement(command);
    }

    /** Queues an operation to draw an arc. */
    public static void queueDrawArc(int x, int y, int width, int height,
                                    int startAngle, int arcAngle){
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 15;
        command.arg1 = x;
        command.arg2 = y;
        command.arg3 = width;
        command.arg4 = height;
        command.arg5 = startAngle;
        command.arg6 = arcAngle;
        layers[activeLayer].addElement(command);
    }

    /** Queues drawing a number with the bitmap font. */
    public static void queueDrawNumber(int number, boolean addSign, int x, int y, int anchor) {
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 61;
        command.arg1 = number;
        // Stored as 1 or 0; replay passes arg2 == 1 to drawNumber.
        command.arg2 = addSign ? 1 : 0;
        command.arg3 = x;
        command.arg4 = y;
        command.arg5 = anchor;
        layers[activeLayer].addElement(command);
    }

    /** Enables or disables drawing for a paint layer. */
    public static void setLayerEnabled(int layer, boolean enabled) {
        // No range check: an index outside 0 to 9 throws, and setting layer 0 has no effect on
        // flush.
        layerEnabled[layer] = enabled;
    }

    /** Queues an operation to call custom text painting logic. */
    public static void queueCustomRender(TextPainter painter, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6){
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 62;
        command.target = painter;
        command.arg1 = arg1;
        command.arg2 = arg2;
        command.arg3 = arg3;
        command.arg4 = arg4;
        command.arg5 = arg5;
        command.arg6 = arg6;
        layers[activeLayer].addElement(command);
    }

    /** Queues an operation to paint a component. */
    public static void queueComponentPaint(Sprite sprite, int arg1, int arg2, int arg3, int arg4){
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 30;
        command.target = sprite;
        command.arg1 = arg1;
        command.arg2 = arg2;
        command.arg3 = arg3;
        command.arg4 = arg4;
        layers[activeLayer].addElement(command);
    }

    /** Queues drawing a number with a sprite as digitCount digits, zero-padded in front. */
    public static void queueDrawSequence(Sprite sprite, int value, int digitCount, int spacing,
                                         int x, int y, int anchor){
        ScriptEvent command = commandPool[poolIndex++];
        // Shares opcode 32 with queueDrawStrip, told apart by the sign of arg2. digitCount must
        // be positive: 3 is stored as -3 and replayed as drawSequence(3), but 0 replays as
        // drawStrip(false), and -2 replays as drawStrip(false).
        command.opcode = 32;
        command.target = sprite;
        command.arg1 = value;
        // Stored negated so the replay can tell it apart from the boolean variant.
        command.arg2 = -digitCount;
        command.arg3 = spacing;
        command.arg4 = x;
        command.arg5 = y;
        command.arg6 = anchor;
        layers[activeLayer].addElement(command);
    }

    /** Queues drawing a number's digits with a sprite, after a sign when showSign is set. */
    public static void queueDrawStrip(Sprite sprite, int value, boolean showSign, int spacing,
                                      int x, int y, int anchor) {
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 32;
        command.target = sprite;
        command.arg1 = value;
        command.arg2 = showSign ? 1 : 0;
        command.arg3 = spacing;
        command.arg4 = x;
        command.arg5 = y;
        command.arg6 = anchor;
        layers[activeLayer].addElement(command);
    }

    /**
     * -1 means leave that attribute as it is. Colors are indices into GlobalVars.palette, not
     * color values.
     */
    private static void  applyRenderState(BitmapFont font,int textColor, int outlineColor, int style){
        if(textColor != -1)
            font.setTextColor(GlobalVars.palette[textColor]);
        if(outlineColor != -1)
            font.setOutlineColor(GlobalVars.palette[outlineColor]);
        if(style != -1)
            font.setStyle(style);
    }

    /** Queues a custom script-defined draw operation. */
    public static void queueCustomCommand(ScriptRunner runner, String text, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8)
    {
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 90;
        command.runner = runner;
        command.target = text;
        command.arg1 = arg1;
        command.arg2 = arg2;
        command.arg3 = arg3;
        command.arg4 = arg4;
        command.arg5 = arg5;
        command.arg6 = arg6;
        command.arg7 = arg7;
        command.arg8 = arg8;
        layers[activeLayer].addElement(command);
    }

    /** Queues an animation sprite draw command. */
    public static void queueSpriteDraw(Animation animation, int arg1, int arg2,int arg3,
                                       int arg4, int arg5, int arg6, ObjectVector frames){
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 70;
        command.target = animation;
        command.arg1 = arg1;
        command.arg2 = arg2;
        command.arg3 = arg3;
        command.arg4 = arg4;
        command.arg5 = arg5;
        command.arg6 = arg6;
        // Only the handle from Util.allocateValue is stored; replay fetches the frames through
        // Util.poolAt(arg7).
        command.arg7 = Util.allocateValue(frames);
        layers[activeLayer].addElement(command);
    }

    /** Queues a string to draw with the bitmap font. */
    public static void queueText(String text, int arg1, int arg2, int arg3){
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 60;
        command.target = text;
        command.arg1 = arg1;
        command.arg2 = arg2;
        command.arg3 = arg3;
        layers[activeLayer].addElement(command);
    }

    /** Temporarily redirects queued drawing into a buffer layer. */
    public static void beginBuffer(javax.microedition.graphics.Graphics target){
        // A nested beginBuffer is ignored, and the first call's target stays in use.
        if(!bufferMode){
            savedLayer = activeLayer;
            activeLayer = 0;
            // Lets endBuffer reclaim only the slots queued since this point, so commands already
            // queued on layers 1 to 9 survive.
            savedPoolIndex = poolIndex;
            savedTarget = target;
            bufferMode = true;
        }
    }

    /** Finishes buffered drawing and restores the normal layer state. */
    public static void endBuffer(){
        if(bufferMode){
            // Must run while bufferMode is still set, so that only layer 0 is replayed.
            flush(savedTarget);
            activeLayer = savedLayer;
            // Runs before bufferMode is cleared so it takes the buffer branch: it empties only
            // layer 0, rewinds to savedPoolIndex, and leaves activeLayer as just restored.
            resetBuffers();
            savedTarget = null;
            bufferMode = false;
        }
    }

    /** Queues clearing the whole screen with a color. */
    public static void queueClear(int color){
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 0;
        command.arg1 = color;
        layers[activeLayer].addElement(command);
    }

    /** Queues setting the font colors and style without saving the font state. */
    public static void queueStyleOnly(int textColor, int outlineColor, int style) {
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 51;
        command.arg1 = textColor;
        command.arg2 = outlineColor;
        command.arg3 = style;
        layers[activeLayer].addElement(command);
    }

    /** Queues an operation to draw a line. */
    public static void queueDrawLine(int x1, int y1, int x2, int y2){
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 11;
        command.arg1 = x1;
        command.arg2 = y1;
        command.arg3 = x2;
        command.arg4 = y2;
        layers[activeLayer].addElement(command);
    }

    /** Queues an operation to fill an arc. */
    public static void queueFillArc(int x, int y, int width, int height,
                                    int startAngle, int arcAngle) {
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 16;
        command.arg1 = x;
        command.arg2 = y;
        command.arg3 = width;
        command.arg4 = height;
        command.arg5 = startAngle;
        command.arg6 = arcAngle;
        layers[activeLayer].addElement(command);
    }

    /** Replays queued operations onto the target graphics. */
    public static void flush(javax.microedition.graphics.Graphics graphics){
        BitmapFont font = BitmapFont.getInstance();
        ScriptEvent command;
        ObjectVector layer;
        for(int layerIndex = 0; layerIndex < layers.length; layerIndex++)  {
            // Buffer mode replays only layer 0; normal mode skips it and disabled layers.
            if(bufferMode){
                // Returns instead of continuing: in buffer mode nothing after layer 0 is replayed.
                if(layerIndex > 0)
                    return;
            } else if(layerIndex <= 0 || !layerEnabled[layerIndex])
                continue;
            layer = layers[layerIndex];
            for(int commandIndex = 0; commandIndex < layer.size(); commandIndex++)  {
                command = (ScriptEvent)layer.elementAt(commandIndex);
                switch (command.opcode) {
                    case 0:
                        graphics.setColor(command.arg1);
                        // Covers the configured ScreenW by ScreenH area, not the target's own
                        // size.
                        graphics.fillRect(0, 0, GlobalVars.getInt("ScreenW"), GlobalVars.getInt("ScreenH"));
                        break;

                    case 1:
                        graphics.setClip(command.arg1,
                                command.arg2,
                                command.arg3,
                                command.arg4);
                            break;

                    case 2:// Fill rect with color + alpha
                        // Puts alpha in the top byte: color 0x00FF00 with alpha 0x80 gives
                        // 0x8000FF00. Color must fit in 24 bits or its high bits mix with alpha.
                        Sprite.fillAlphaRect(graphics, command.arg1, command.arg2, command.arg3, command.arg4, command.arg5 | (command.arg6 << 24));
                        break;

                    case 10:
                        graphics.setColor(command.arg1);
                        break;

                    case 11:
                        graphics.drawLine(command.arg1,
                                command.arg2,
                                command.arg3,
                                command.arg4);
                        break;

                    case 12:
                        graphics.drawRect(command.arg1,
                                command.arg2,
                                command.arg3,
                                command.arg4);
                        break;

                    case 13:
                        graphics.fillRect(command.arg1,
                                command.arg2,
                                command.arg3,
                                command.arg4);
                        break;

                    case 14:
                    {
                        javax.microedition.graphics.Graphics.unsupported();
                        break;
                    }

                    case 15:
                        graphics.drawArc(command.arg1,
                                command.arg2,
                                command.arg3,
                                command.arg4,
                                command.arg5,
                                command.arg6);
                        break;

                    case 16:
                        graphics.fillArc(command.arg1,
                                command.arg2,
                                command.arg3,
                                command.arg4,
                                command.arg5,
                                command.arg6);
                        break;

                    case 20:
                        Sprite.pushState();
                        break;

                    case 21:
                        Sprite.popState();
                        break;

                    case 30:
                        ((Sprite)command.target).drawTransformed(graphics, command.arg1, command.arg2, command.arg3,command.arg4);
                        break;

                    case 31:
                        ((Sprite)command.target).drawTransformedRegion(graphics, command.arg1, command.arg2, command.arg3,command.arg4,
                                command.arg5,command.arg6, command.arg8);
                        break;

                    case 32:
                        Sprite sprite = (Sprite)command.target;
                        if(command.arg2 >= 0)
                            sprite.drawStrip(graphics, command.arg1, command.arg2 == 1, command.arg3,command.arg4,
                                    command.arg5,command.arg6);
                        else
                            sprite.drawSequence(graphics, command.arg1, -command.arg2, command.arg3,command.arg4,
                                command.arg5,command.arg6);
                        break;

                    case 50:
                        // Save, then apply. Opcode 53 restores, so queueStyle and queueRestoreStyle
                        // must stay paired.
                        font.pushState();
                        applyRenderState(font, command.arg1, command.arg2, command.arg3);
                        break;

                    case 51:
                        applyRenderState(font, command.arg1, command.arg2, command.arg3);
                        break;

                    case 53:
                        font.popState();
                        break;

                    case 60:
                        font.drawString((String)command.target, graphics,
                                command.arg1, command.arg2,
                                command.arg3);
                        break;

                    case 61:
                        font.drawNumber(graphics, command.arg1, command.arg2 == 1,
                                command.arg3, command.arg4,
                                command.arg5);
                        break;

                    case 62:
                        TextPainter painter = (TextPainter)command.target;
                        // Saving and restoring around the painter keeps its font changes out of
                        // later commands.
                        font.pushState();
                        painter.paint(graphics,
                                command.arg1, command.arg2, command.arg3,
                                command.arg4, command.arg5, command.arg6);
                        font.popState();
                        break;

                    case 70:
                        ((Animation)command.target).draw(graphics,
                                command.arg1, command.arg2,
                                command.arg3, command.arg4,
                                command.arg5, command.arg6,
                                (ObjectVector)(Util.poolAt(command.arg7).getObject()));
                        break;

                    case 90:
                        // Gets the whole command, so the runner reads its text and all eight
                        // arguments itself.
                        command.runner.customDraw(graphics, command);
                        break;
                }
            }
        }
    }

    /** Queues restoring the saved font state. */
    public static void queueRestoreStyle(){
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 53;
        layers[activeLayer].addElement(command);
    }

    /** Queues an operation to set the color. */
    public static void queueSetColor(int color) {
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 10;
        command.arg1 = color;
        layers[activeLayer].addElement(command);
    }

    /** Queues an operation to draw a rectangle. */
    public static void queueDrawRect(int x, int y, int width, int height){
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 12;
        command.arg1 = x;
        command.arg2 = y;
        command.arg3 = width;
        command.arg4 = height;
        layers[activeLayer].addElement(command);
    }

    /** Queues a transform command; its arguments are stored but not used on replay. */
    public static void queueTransform(int arg1, int arg2, int arg3, int arg4, int arg5, int arg6){
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 14;
        command.arg1 = arg1;
        command.arg2 = arg2;
        command.arg3 = arg3;
        command.arg4 = arg4;
        command.arg5 = arg5;
        command.arg6 = arg6;
        layers[activeLayer].addElement(command);
    }

    /** Clears queued layers and releases references held by unused pooled commands. */
    public static void resetBuffers(){
        // Normal mode drops every layer and rewinds the whole pool.
        if(!bufferMode){
            for(int index = 0; index < layers.length; index++)
                layers[index].removeAllElements();
            poolIndex = 0;
        }
        else {
            layers[0].removeAllElements();
            poolIndex = savedPoolIndex;
        }
        // Unused slots drop their runner and target so recycled commands hold no sprites, strings
        // or runners. Slots still queued keep theirs.
        for(int index = poolIndex; index < commandPool.length; index++) {
            commandPool[index].runner = null;
            commandPool[index].target = null;
        }
        // Skipped in buffer mode, where setActiveLayer would throw and activeLayer must stay as
        // set.
        if(!bufferMode)
            setActiveLayer(5);
    }

    /** Queues an operation to fill a rectangle. */
    public static void queueFillRect(int x, int y,int width,
                                     int height){
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 13;
        command.arg1 = x;
        command.arg2 = y;
        command.arg3 = width;
        command.arg4 = height;
        layers[activeLayer].addElement(command);
    }

    /** Queues filling a rectangle with a color and an alpha value. */
    public static void queueFillAlphaRect(int x, int y, int width, int height,
                                         int color, int alpha){
        ScriptEvent command = commandPool[poolIndex++];
        command.opcode = 2;
        // Opcode 2 reads no target, so a reference left by an earlier use of this slot is dropped.
        command.target = null;
        command.arg1 = x;
        command.arg2 = y;
        command.arg3 = width;
        command.arg4 = height;
        command.arg5 = color;
        command.arg6 = alpha;
        layers[activeLayer].addElement(command);
    }
}
