package engine;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Table of nine-short records read for an animation.
 */
final class Track
{
    /** Value read ahead of the records. */
    public int frameCount;

    public short[] data;

    private Animation owner;

    public Track(Animation owner, DataInputStream stream)
        throws IOException {
        this.owner = owner;
        frameCount = stream.readShort();
        short len = stream.readShort();
        // Nine shorts per record: len 4 gives 36 shorts, 72 bytes. A negative len throws
        // NegativeArraySizeException.
        data = new short[len * 9];
        int size = data.length * 2;
        // Charged to the owner and the budget before reading, so a short stream still leaves the
        // charge.
        owner.size += size;
        MemoryBudget.reserve(size);
        for(int i = 0; i < data.length; i++)
            data[i] = stream.readShort();
    }

    /** Returns the offset of the record with the given key, else of the last record before it (-9 if none). */
    public final int findKey(int frame) {
        int i;
        // Assumes records are sorted by their first short. With keys 0, 5, 10, frame 7 gives 9,
        // frame 20 gives 18, and frame -1 gives -9.
        for(i = 0; i < data.length; i += 9)  {
            if(data[i] == frame)
                return i;
            if(data[i] > frame)
                break;
        }
        return i - 9;
    }
}
