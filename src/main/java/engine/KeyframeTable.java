package engine;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Table of nine-short records read for an animation.
 */
final class KeyframeTable
{
    /** Value read ahead of the records. */
    public int header;

    public short[] records;

    private Animation owner;

    public KeyframeTable(Animation owner, DataInputStream stream)
        throws IOException {
        this.owner = owner;
        header = stream.readShort();
        short len = stream.readShort();
        // Nine shorts per record: len 4 gives 36 shorts, 72 bytes. A negative len throws
        // NegativeArraySizeException.
        records = new short[len * 9];
        int size = records.length * 2;
        // Charged to the owner and the budget before reading, so a short stream still leaves the
        // charge.
        owner.memorySize += size;
        MemoryBudget.reserve(size);
        for(int i = 0; i < records.length; i++)
            records[i] = stream.readShort();
    }

    /** Returns the offset of the record with the given key, else of the last record before it (-9 if none). */
    public final int indexOf(int num) {
        int i;
        // Assumes records are sorted by their first short. With keys 0, 5, 10, num 7 gives 9, num
        // 20 gives 18, and num -1 gives -9.
        for(i = 0; i < records.length; i += 9)  {
            if(records[i] == num)
                return i;
            if(records[i] > num)
                break;
        }
        return i - 9;
    }
}
