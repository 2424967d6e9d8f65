package engine;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Read in a fixed order: track groups, four bounds, the looping flag, the duration, then the event
 * and extended event lists.
 * Each group and list starts with its short count.
 */
final class SpriteSet {
    private Animation owner;
    public int duration;
    public boolean looping;
    public short[] events;
    public short[] extendedEvents;
    public Track[][] groups;
    public short[] bounds;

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

        bounds = new short[4];

        for (int i = 0; i < bounds.length; i++) {
            bounds[i] = in.readShort();
        }

        looping = in.readBoolean();
        duration = in.readShort();

        // Read the event list
        short eventCount = in.readShort();
        events = new short[eventCount];

        for (int i = 0; i < events.length; i++) {
            events[i] = in.readShort();
        }

        // Read the extended event list
        short extendedEventCount = in.readShort();
        extendedEvents = new short[extendedEventCount];

        for (int i = 0; i < extendedEvents.length; i++) {
            extendedEvents[i] = in.readShort();
        }
    }
}
