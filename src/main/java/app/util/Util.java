/*
 * Gathers static helpers: a ring of 128 reusable Value objects handed out by index, five Random
 * generators chosen by index, number and string parsing, byte-array XOR, and asset reading through
 * MIDlet.instance. unwrap's non-integer path, allocateValue and the two copy methods all draw from
 * the one ring. A slot handed out by any of them is overwritten after 128 further allocations, so
 * callers must finish with a pooled Value before then. digitsOf likewise returns a single shared
 * scratch array, valid only until its next call.
 */
package app.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import javax.microedition.midlet.MIDlet;

import engine.runtime.Value;

public final class Util
{
    private static Random[] rngs;
    private static int[] scratch;
    private static Object lock;
    private static Value[] pool;
    private static int poolIndex;
    private static long startTime;

    public static int elapsedMillis()
    {
        // Milliseconds since the class was initialised, narrowed to int.
        return (int) (System.currentTimeMillis() - Util.startTime);
    }

    public static int unwrap(final Value value)
    {
        int poolIndex;
        // For an integer the value's number is used as the pool index and nothing is copied.
        // Otherwise the next ring slot is overwritten.
        if (value.getType() == Value.INTEGER) {
            poolIndex = value.getNumber();
        }
        else {
            // The ring wraps at the pool length: after index 127 comes 0.
            poolIndex = Util.poolIndex++;
            if (Util.poolIndex == Util.pool.length) {
                Util.poolIndex = 0;
            }
            Util.pool[poolIndex].assign(value);
        }
        return poolIndex;
    }

    public static int allocateValue(final Object object)
    {
        final int poolIndex = Util.poolIndex++;
        if (Util.poolIndex == Util.pool.length) {
            Util.poolIndex = 0;
        }
        // Works like unwrap's non-integer path, but stores an object reference in the slot.
        Util.pool[poolIndex].setObject(object);
        return poolIndex;
    }

    private static Value nextPooled()
    {
        final int poolIndex = Util.poolIndex++;
        if (Util.poolIndex == Util.pool.length) {
            Util.poolIndex = 0;
        }
        return Util.pool[poolIndex];
    }

    public static int parseInt(final String s, int start, int end)
    {
        // Parses an end-exclusive range with an optional leading minus and no digit checking.
        // parseInt("x-42", 1, 4) skips the minus, reads 2 and then 4 times 10, and returns -42.
        final int sign = (s.charAt(start) == '-') ? -1 : 1;
        if (sign < 0) {
            ++start;
        }
        int result = 0;
        int factor = 1;
        while (--end >= start) {
            result += (s.charAt(end) - '0') * factor;
            factor *= 10;
        }
        return sign * result;
    }

    public static Value poolAt(final int index)
    {
        return Util.pool[index];
    }

    public static DataInputStream openResource(final String s)
    {
        DataInputStream dataInputStream = null;
        try {
            // The first character of s, normally a leading slash, is dropped to form the asset
            // path; any failure yields null.
            dataInputStream = new DataInputStream(MIDlet.instance.getAssets().open(s.substring(1)));
        }
        catch (Exception ex) {}
        return dataInputStream;
    }

    public static String join(final String s, final String separator, final String glue)
    {
        final StringBuffer sb = new StringBuffer();
        // For example, join("a,b,c", ",", "-") gives "a-b-c"; the glue goes only between pieces.
        final String[] split = split(s, separator);
        for (int i = 0; i < split.length; ++i) {
            sb.append(split[i]);
            if (i != split.length - 1) {
                sb.append(glue);
            }
        }
        return sb.toString();
    }

    public static void seedRandom(final int index, final int seed)
    {
        // Reseeding makes that generator repeat the same sequence for the same seed.
        Util.rngs[index].setSeed(seed);
    }

    public static void copyIntVector(final IntVector list, final ObjectVector objectVector)
    {
        for (int i = 0; i < list.size(); ++i) {
            // Each number takes the next ring slot, and that pooled Value itself is appended.
            final Value pooled = nextPooled();
            pooled.setNumber(list.get(i));
            objectVector.addElement(pooled);
        }
    }

    public static void xorBytes(final byte[] array, final byte[] key)
    {
        int keyIndex = 0;
        for (int i = 0, length = array.length, keyLength = key.length; i < length; ++i) {
            // The key repeats cyclically over the array, so applying the same key twice restores
            // the original bytes.
            array[i] ^= key[keyIndex];
            if (++keyIndex == keyLength) {
                keyIndex = 0;
            }
        }
    }

    public static void copyIntArray(final int[] array, final ObjectVector objectVector)
    {
        for (int i = 0; i < array.length; ++i) {
            final Value pooled = nextPooled();
            pooled.setNumber(array[i]);
            objectVector.addElement(pooled);
        }
    }

    public static String[] split(final String s, final String separator)
    {
        final ObjectVector objectVector = new ObjectVector();
        int indexOf = s.indexOf(separator);
        int start = 0;
        // Every separator ends a piece, and the text after the last one is always added. So "a,b,"
        // gives "a", "b" and "", and a string without the separator gives itself alone.
        while (indexOf < s.length() && indexOf != -1) {
            objectVector.addElement(s.substring(start, indexOf));
            start = indexOf + separator.length();
            indexOf = s.indexOf(separator, start);
        }
        objectVector.addElement(s.substring(start));
        final String[] array = new String[objectVector.size()];
        for (int i = 0; i < objectVector.size(); ++i) {
            array[i] = (String) objectVector.elementAt(i);
        }
        return array;
    }

    public static int nextRandom(final int index, final int bound)
    {
        // A bound of 0 returns 0 instead of letting nextInt throw IllegalArgumentException.
        return (bound == 0) ? 0 : Util.rngs[index].nextInt(bound);
    }

    public static void seed(final int seed)
    {
        // Same as seedRandom(0, seed).
        Util.rngs[0].setSeed(seed);
    }

    public static boolean resourceExists(final String s)
    {
        boolean b = false;
        try {
            // A missing asset makes openResource return null, so close throws and the result stays
            // false.
            openResource(s).close();
            b = true;
        }
        catch (Exception ex) {}
        return b;
    }

    public static int nextRandom(final int n)
    {
        return (n == 0) ? 0 : Util.rngs[0].nextInt(n);
    }

    public static File copyResourceToFile(final String s)
    {
        File fileStreamPath = null;
        DataInputStream openResource = null;
        FileOutputStream fileOutputStream = null;
        try {
            // The destination file is named from the asset path without its first character and
            // with slashes turned into underscores: "/data/map.bin" becomes data_map.bin.
            fileStreamPath = MIDlet.instance.getFileStreamPath(s.substring(1).replace('/', '_'));
            openResource = openResource(s);
            // Reads the whole asset with readFully sized by available(). Any failure returns
            // null.
            final byte[] b = new byte[openResource.available()];
            openResource.readFully(b);
            openResource.close();
            fileOutputStream = new FileOutputStream(fileStreamPath);
            fileOutputStream.write(b);
            fileOutputStream.close();
            System.gc();
        }
        catch (Exception ex) {
            fileStreamPath = null;
            // Closing twice is harmless; a stream never opened stops the closing here.
            try {
                openResource.close();
                fileOutputStream.close();
            } catch (Exception ignored) {
            }
        }
        return fileStreamPath;
    }

    // Result: [0] digit count, [1] 1 if not negative, from [2] the digits, most significant first.
    public static int[] digitsOf(final int n)
    {
        // [1] is also 1 for zero.
        Util.scratch[1] = ((n >= 0) ? 1 : 0);
        final int abs = Math.abs(n);
        int count = 0;
        int i = abs;
        while (true) {
            final int quotient = i / 10;
            // Digits are written backwards from index 12 down, then moved to start at index 2.
            // digitsOf(-305) puts 5, 0 and 3 in [12], [11] and [10], copies them to [2..4] as 3,
            // 0, 5, and sets [0] to 3 and [1] to 0.
            Util.scratch[11 + 1 - count] = i - quotient * 10;
            ++count;
            // The loop body runs at least once, so zero yields a single digit 0.
            if (quotient == 0) {
                break;
            }
            i = quotient;
        }
        System.arraycopy(Util.scratch, 13 - count, Util.scratch, 2, count);
        Util.scratch[0] = count;
        return Util.scratch;
    }

    static {
        Util.lock = new Object();
        Util.pool = new Value[128];
        Util.poolIndex = 0;
        for (int i = 0; i < Util.pool.length; ++i) {
            Util.pool[i] = new Value((byte) 0);
        }
        // Generator 0 is the one used by seed and by the one-argument nextRandom.
        Util.rngs = new Random[5];
        for (int j = 0; j < Util.rngs.length; ++j) {
            // Each generator gets its own seed, so their sequences differ until reseeded.
            Util.rngs[j] = new Random();
        }
        Util.startTime = System.currentTimeMillis();
        // The 13 slots hold the count, the sign flag and up to 11 digits, more than the 10 an int
        // can need.
        Util.scratch = new int[13];
    }
}
