/*
 * Loads an animation resource into three tables, caches each instance by resource name, and
 * renders or queries one of its sequences at a given frame. strTable holds names of other
 * animations, spTable holds sprite names, and amTable holds the sequences. Each sequence has
 * groups of tracks whose nine-short key records either draw a sprite frame or recurse into a
 * sequence of this or another animation, with names optionally swapped through a map. The statics
 * ofx, ofy, transforms and bounds are shared by all instances; draw resets the transform stack
 * that nested drawFrame calls push onto and pop. collectEvents and collectExtendedEvents follow
 * the same nesting to gather per-frame event shorts into a caller's IntVector.
 */
package engine;

import app.util.FixedMath;
import app.util.IntVector;
import app.util.ObjectVector;
import app.util.Util;
import engine.runtime.Cacheable;
import engine.runtime.CacheRegistry;
import java.io.DataInputStream;
import javax.microedition.graphics.Graphics;

/**
 * size, isValid and release are the Cacheable methods, and the static cache holds every instance
 * made by load.
 */
public final class Animation implements Cacheable {

    private static int ofx;
    private static int ofy;
    private static CacheRegistry cache = new CacheRegistry();
    public static ObjectVector resultBuffer = new ObjectVector();
    public static IntVector eventSink;
    private static int[] bounds;
    /**
     * Transform stack: slot 0 holds the depth, and slots 1 to 9 hold the codes pushed by draw and
     * by nested drawFrame calls.
     */
    private static int[] transforms;
    /**
     * Frame counter value stamped by the most recent load call, which isValid reads.
     */
    private int lastUsedTime;
    private String[] strTable;
    private String[] spTable;
    private SpriteSet[] amTable; // animation sequences
    private String path;
    int size;

    static {
        MemoryBudget.track(cache);
        eventSink = new IntVector();
        bounds = new int[4];
        transforms = new int[10];
    }

    /**
     * Reads, in this order, an int version, a short count of UTF animation names, a short count of
     * UTF sprite names, then a short count of SpriteSet records, each parsed from the same stream.
     */
    private Animation(String resName) {
        DataInputStream is = null;
        try {
            is = Util.openResource(resName);
            int version = is.readInt();
            // Files with a format version above 120 are rejected, and any read failure is rethrown
            // as EngineException with code 1.
            if (version > 120) {
                throw new RuntimeException();
            } else {
                int strCount = is.readShort();
                int arraySize;
                strTable = new String[strCount];
                for (int i = 0; i < strTable.length; i++) {
                    strTable[i] = is.readUTF();
                    // estimated memory footprint of the loaded tables
                    arraySize = 44 + strTable[i].length() * 2;
                    size += arraySize;
                    MemoryBudget.reserve(arraySize);
                }
                spTable = new String[is.readShort()]; //  strings table
                for (int i = 0; i < spTable.length; i++) {
                    spTable[i] = is.readUTF();
                }
                amTable = new SpriteSet[is.readShort()];
                for (int i = 0; i < amTable.length; i++) {
                    amTable[i] = new SpriteSet(this, is);
                }
                // path is set only after every table has been read, so equals only matches an
                // instance that loaded completely.
                path = resName;
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                is.close();
            } catch (Exception ignored) {
            }
            throw new EngineException(1, "Don't load " + "animation " + resName);
        }
    }

    /**
     * On a cache miss, constructs and registers the instance. Every call, hit or miss, restamps
     * lastUsedTime with the current frame, so isValid stays false for the rest of that frame.
     */
    public static Animation load(String resName) {
        Animation res = (Animation) cache.find(resName);
        if (res == null) {
            res = new Animation(resName);
            cache.add(res);
        }
        res.lastUsedTime = GameView.getFrameCount();
        return res;
    }

    // The map holds name/replacement pairs at even/odd positions
    private static String resolveName(String name, ObjectVector vector) {
        if (vector != null && vector.size() > 0) {
            for (int i = 0; i < vector.size(); i += 2) {
                // Pairs are matched by String hashCode and the first matching pair wins; with a
                // null or empty map, or no match, the name comes back unchanged.
                if (name.hashCode() == ((String) vector.elementAt(i)).hashCode()) {
                    return (String) vector.elementAt(i + 1);
                }
            }
            return name;
        } else {
            return name;
        }
    }

    /**
     * partnum -1 draws every group, otherwise only that group. Within a group, tracks are drawn
     * from last to first. mirrorFlags is only forwarded to nested calls; the effective transform
     * comes from the transforms stack.
     */
    private void drawFrame(Graphics g, int actNum, int partnum, int frmNum, int posX,
            int posY,
            int mirrorFlags, ObjectVector map) {
        for (int part = 0; part < amTable[actNum].groups.length; part++) {
            if (partnum == -1 || part == partnum) {
                Track[] parts = amTable[actNum].groups[part];
                for (int j = parts.length - 1; j >= 0; --j) {
                    int size = parts[j].frameCount;
                    int frameOffset;
                    // Example with frameCount 4 and frmNum 10: a looping sequence uses 10 % 4 = 2,
                    // while a non-looping one clamps to 3 and holds its last key.
                    if (amTable[actNum].looping && size > 1) {
                        frameOffset = frmNum % size;
                    } else {
                        frameOffset = Math.min(frmNum, size - 1);
                    }
                    // A negative position makes this track draw nothing for this frame.
                    int pos = parts[j].findKey(frameOffset);
                    if (pos < 0) {
                        continue;
                    }
                    // Record layout: key frame, source (animation or sprite reference), sequence
                    // or sprite frame, x, y, transform code, nested frame offset, x step, y step.
                    short keyFrame = parts[j].data[pos + 0];
                    int delta = frameOffset - keyFrame;
                    int deltaXFixed = FixedMath.fromInt(delta);

                    int kv1_actNum = parts[j].data[pos + 1];
                    int kv1_nsNum = parts[j].data[pos + 2];
                    // A negative frame number leaves the record drawing nothing.
                    if (kv1_nsNum >= 0) {
                        short kv1_rx = parts[j].data[pos + 3];
                        short kv1_ry = parts[j].data[pos + 4];
                        short kv1_rt = parts[j].data[pos + 5];
                        short kv1_emp0 = parts[j].data[pos + 6];
                        short kv1_dx = parts[j].data[pos + 7];
                        short kv1_dy = parts[j].data[pos + 8];
                        int ix = kv1_rx;
                        int iy = kv1_ry;
                        // The x and y steps are linear motion: each step is shifted left six bits,
                        // multiplied by the frames elapsed since the key in fixed point, converted
                        // back to int and added to the base offset.
                        if (kv1_dx != 0) {
                            ix += FixedMath
                                    .toInt(FixedMath
                                            .mul(kv1_dx << 6, deltaXFixed));
                        }
                        if (kv1_dy != 0) {
                            iy += FixedMath
                                    .toInt(FixedMath
                                            .mul(kv1_dy << 6, deltaXFixed));
                        }
                        // Codes 0, 2, 4 and 6 set the offset here: identity, both axes negated, x
                        // negated, y negated. Other codes keep it untransformed, as Sprite does.
                        ofx = ix;
                        ofy = iy;
                        // ofx and ofy are static, but they are read as call arguments before any
                        // nested drawFrame call overwrites them.
                        switch (Sprite.composeTransform(transforms, 0)) {
                            case 0:
                                ofx = ix;
                                ofy = iy;
                                break;
                            case 1:
                                break;
                            case 2:
                                ofx = -ix;
                                ofy = -iy;
                                break;
                            case 3:
                                break;
                            case 4:
                                ofx = -ix;
                                ofy = iy;
                                break;
                            case 5:
                                break;
                            case 6:
                                ofx = ix;
                                ofy = -iy;
                                break;
                        }
                        // Zero means a sequence of this animation, and a negative value -n names
                        // strTable[n-1]. Positive values index spTable from 1 and draw a sprite
                        // instead.
                        if (kv1_actNum <= 0) {
                            Animation source;
                            if (kv1_actNum == 0) {
                                source = this;
                            } else {
                                source = Animation.load(resolveName(strTable[-kv1_actNum - 1], map));
                            }
                            // Without looping, the unclamped frame is passed down so the nested
                            // sequence keeps running past this track's last key. Example: frame
                            // 10, key frame 2 and offset 5 give nested frame 13.
                            if (!amTable[actNum].looping || size <= 1) {
                                frameOffset = frmNum;
                            }
                            if (kv1_rt != 0) {
                                // push the nested transform for the duration of the call
                                transforms[++transforms[0]] = kv1_rt;
                                source.drawFrame(g, kv1_nsNum, -1,
                                        frameOffset - keyFrame + kv1_emp0,
                                        posX + ofx, posY + ofy, mirrorFlags, map);
                                // The pop after the call restores the depth, so sibling tracks see
                                // the parent's transforms only.
                                transforms[0]--;
                            } else {
                                source.drawFrame(g, kv1_nsNum, -1,
                                        frameOffset - keyFrame + kv1_emp0,
                                        posX + ofx, posY + ofy, mirrorFlags, map);
                            }
                        } else {
                            // The record's own transform code is composed with the stacked ones
                            // for this sprite only, without pushing it.
                            int e = Sprite.composeTransform(transforms, kv1_rt);
                            Sprite.load(resolveName(spTable[kv1_actNum - 1], map))
                                    .drawTransformed(g, kv1_nsNum, posX + ofx, posY + ofy, e);
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns the number of sequences, which bounds the index arguments of the other methods.
     */
    public final int getFrameCount() {
        return amTable.length;
    }

    public final int getDuration(int index) {
        return amTable[index].duration;
    }

    /**
     * anim -1 preloads every sequence. Records are visited in steps of nine shorts, loading each
     * referenced sprite and recursively preloading the referenced sequence of nested animations.
     */
    public final void preload(int anim, ObjectVector map) {
        for (int i = 0; i < amTable.length; i++) {
            if (anim == i || anim == -1) {
                for (int j = 0; j < amTable[i].groups.length; j++) {
                    Track[] tracks = amTable[i].groups[j];
                    for (int k = 0; k < tracks.length; k++) {
                        for (int l = 0; l < tracks[k].data.length; l += 9) {
                            int num = tracks[k].data[l + 1];
                            int num1 = tracks[k].data[l + 2];
                            if (num1 >= 0) {
                                if (num <= 0) {
                                    if (num != 0) {
                                        Animation extAnim = load(resolveName(strTable[-num - 1], map));
                                        extAnim.preload(num1, map);
                                    } else {
                                        preload(num1, map);
                                    }
                                } else {
                                    Sprite.load(resolveName(spTable[num - 1], map));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Nested component sequences add their events first, then this sequence's own keys. Unlike
     * drawFrame, nested animation names are loaded as stored, without a name map.
     */
    public final void collectEvents(IntVector eventStore, int animNum, int frameNo) {
        for (int groupIndex = 0; groupIndex < amTable[animNum].groups.length; groupIndex++) {
            Track[] curGroup = amTable[animNum].groups[groupIndex];
            for (int trackIndex = curGroup.length - 1; trackIndex >= 0; --trackIndex) {
                Track track = curGroup[trackIndex];
                int size = track.frameCount;
                int frameOffset;
                if (amTable[animNum].looping && size > 1) {
                    frameOffset = frameNo % size;
                } else {
                    frameOffset = Math.min(frameNo, size - 1);
                }
                int pos = track.findKey(frameOffset);
                if (pos < 0) {
                    continue;
                }
                short keyFrame = track.data[pos + 0];
                int kv1_actNum = track.data[pos + 1];
                int kv1_nsNum = track.data[pos + 2];
                if (kv1_nsNum >= 0) {
                    short kv1_emp0 = track.data[pos + 6];
                    if (kv1_actNum <= 0) {
                        Animation component;
                        if (kv1_actNum == 0) {
                            component = this;
                        } else {
                            String componentName = strTable[-kv1_actNum - 1];
                            component = Animation.load(componentName);
                        }
                        if (!amTable[animNum].looping || size <= 1) {
                            frameOffset = frameNo;
                        }
                        // The nested frame is computed as in drawFrame.
                        component.collectEvents(eventStore, kv1_nsNum, frameOffset - keyFrame + kv1_emp0);
                    }
                }
            }
        }
        //events from track key frames

        short[] trackKeys = amTable[animNum].events;
        // Each header short holds the key frame above six bits and an event count (0 to 63) below,
        // followed by that many event shorts. Example: frame 3 with 2 events is 3 * 64 + 2 = 194.
        // Headers must ascend by frame for the early break to be correct.
        for (int i = 0; i < trackKeys.length;) {
            int keyframeNumber = trackKeys[i] >>> 6;
            int numEvents = trackKeys[i] & 63;
            //Pick up only events of the concerned frame
            //<p>Если очередной кадр ключей обнаружен впереди текущего, то
            //дальнейший поиск не имеет смысла(пропускаем)</p>
            if (keyframeNumber > frameNo) {
                break;
            }
            // A header for an earlier frame is skipped along with its events.
            if (keyframeNumber != frameNo) {
                i += numEvents + 1;
                continue;
            }
            for (int l = 0; l < numEvents; l++) {
                eventStore.addElement(trackKeys[i + l + 1]);
            }

            break;
        }

    }

    /**
     * transforms[0] is reset so a previous draw cannot leave stale depth. A nonzero transId
     * becomes the outermost stacked transform.
     */
    public final void draw(Graphics g, int nsNum, int partnum, int frmNum, int posX, int posY,
            int transId, ObjectVector map) {
        transforms[0] = 0;
        if (transId != 0) {
            transforms[++transforms[0]] = transId;
        }
        drawFrame(g, nsNum, partnum, frmNum, posX, posY, transId, map);
    }

    /**
     * Same traversal as collectEvents, but it reads the extendedEvents table, where each event is
     * five shorts.
     */
    public final void collectExtendedEvents(IntVector eventStore, int animNum, int frameNo) {
        for (int groupIndex = 0; groupIndex < amTable[animNum].groups.length; groupIndex++) {
            Track[] curGroup = amTable[animNum].groups[groupIndex];
            for (int trackIndex = curGroup.length - 1; trackIndex >= 0; --trackIndex) {
                Track track = curGroup[trackIndex];
                int size = track.frameCount;
                int frameOffset;
                if (amTable[animNum].looping && size > 1) {
                    frameOffset = frameNo % size;
                } else {
                    frameOffset = Math.min(frameNo, size - 1);
                }
                int pos = track.findKey(frameOffset);
                if (pos < 0) {
                    continue;
                }
                short keyFrame = track.data[pos + 0];
                int kv1_actNum = track.data[pos + 1];
                int kv1_nsNum = track.data[pos + 2];
                if (kv1_nsNum >= 0) {
                    short kv1_emp0 = track.data[pos + 6];
                    if (kv1_actNum <= 0) {
                        Animation component;
                        if (kv1_actNum == 0) {
                            component = this;
                        } else {
                            String componentName = strTable[-kv1_actNum - 1];
                            component = Animation.load(componentName);
                        }
                        if (!amTable[animNum].looping || size <= 1) {
                            frameOffset = frameNo;
                        }
                        component.collectExtendedEvents(eventStore, kv1_nsNum, frameOffset - keyFrame + kv1_emp0);
                    }
                }
            }
        }
        //events from track key frames
        short[] trackKeys = amTable[animNum].extendedEvents;
        for (int i = 0; i < trackKeys.length;) {
            // The key frame sits above bit 10 and the count in the low six bits; bits 6 to 9 are
            // not read here. Example: frame 2 with 3 events is 2051, followed by 15 shorts, so a
            // mismatch advances 16.
            int keyframeNumber = trackKeys[i] >>> 10;
            int numEvents = trackKeys[i] & 63;
            //Pick up only events of the concerned frame
            //<p>Если очередной кадр ключей обнаружен впереди текущего, то
            //дальнейший поиск не имеет смысла(пропускаем)</p>
            if (keyframeNumber > frameNo) {
                break;
            }
            if (keyframeNumber != frameNo) {
                i += 5 * numEvents + 1;
                continue;
            }
            for (int l = 0; l < numEvents * 5; l++) {
                eventStore.addElement(trackKeys[i + l + 1]);
            }
            break;
        }
    }

    public final boolean isLooping(int animationNumber) {
        return amTable[animationNumber].looping;
    }

    /**
     * Copies the sequence's four bounds shorts into one static array shared by all instances; the
     * next call on any instance overwrites it.
     */
    public final int[] getBounds(int animationNumber) {
        short[] offsets = amTable[animationNumber].bounds;
        bounds[0] = offsets[0];
        bounds[1] = offsets[1];
        bounds[2] = offsets[2];
        bounds[3] = offsets[3];
        return bounds;
    }

    @Override
    public final int size() {
        // Counts only the string estimate from the constructor, 44 plus twice the length per
        // animation name. Example: "hero" adds 52.
        return size;
    }

    @Override
    public final boolean equals(Object obj) {
        // Compares the stored path with obj, so an instance equals the String it was loaded from,
        // never another Animation.
        return path.equals(obj);
    }

    @Override
    public final boolean isValid() {
        // True once the frame counter has moved past the frame of the last load call.
        return lastUsedTime < GameView.getFrameCount();
    }

    @Override
    public final void release() {
        // After release, every draw or query on this instance fails until it is loaded again. size
        // is zeroed so size() reports nothing held.
        spTable = null;
        strTable = null;
        amTable = null;
        size = 0;
    }

}
