package engine;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Read in a fixed order: track groups, four offsets, the enabled flag, mode, then two index lists.
 * Each group and list starts with its short count.
 */
final class SpriteSet {
    private Animation owner;
    public int mode;
    public boolean enabled;
    public short[] indexListA;
    public short[] indexListB;
    public Track[][] groups;
    public short[] offsets;

    public SpriteSet(Animation owner, DataInputStream in) throws IOException {
        this.owner = owner;

        // Read the track sets count
        short count = in.readShort();
        groups = new Track[count][];

        // Read each track set
        for (int i = 0; i < count; i++) {
            // Read the tracks count
            short tracksCount = in.readShort();

            groups[i] = new Track[tracksCount];

            // Read each track
            for (int j = 0; j < groups[i].length; j++) {
                groups[i][j] = new Track(owner, in);
            }
        }

        offsets = new short[4];

        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = in.readShort();
        }

        enabled = in.readBoolean();
        mode = in.readShort();

        // Read the first index list
        short indexListACount = in.readShort();
        indexListA = new short[indexListACount];

        for (int i = 0; i < indexListA.length; i++) {
            indexListA[i] = in.readShort();
        }

        // Read the second index list
        short indexListBCount = in.readShort();
        indexListB = new short[indexListBCount];

        for (int i = 0; i < indexListB.length; i++) {
            indexListB[i] = in.readShort();
        }
    }
}
