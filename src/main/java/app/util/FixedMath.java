/*
 * Provides signed fixed-point arithmetic on plain ints with 12 fraction bits, so 4096 stands for
 * 1.0. fromInt, fromString, toInt and round convert to and from that form. mul and div combine two
 * such values, splitting or pre-shifting the operands so the intermediate results stay within 32
 * bits. All methods are static and keep no state between calls.
 */
package app.util;

// Fixed point arithmetic with 12 fractional bits.
public abstract class FixedMath
{
    // sine of 0..90 degrees
    private static int[] table = {0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921, 990, 1060, 1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 
        2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872, 3895, 3917, 
        3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096};
    /**
     * The fixed-point 1.0; div returns its numerator unchanged for this divisor.
     */
    private static int one = 4096;
    private static int limit = 409600;

    private FixedMath() {}

    public static int fromInt(final int n)
    {
        // For example, fromInt(3) is 12288; inputs above 524287 lose their high bits.
        return n << 12;
    }

    public static int div(int n, int divisor)
    {
        if (divisor == FixedMath.one) {
            return n;
        }
        // A whole divisor is reduced to its integer part and divided directly: div(24576, 8192),
        // which is 6.0 by 2.0, gives 24576 / 2 = 12288, or 3.0.
        if ((divisor & 0xFFF) == 0x0) {
            return n / (divisor >> 12);
        }
        boolean negative = n < 0;
        if (negative) {
            n = -n;
        }
        if (divisor < 0) {
            divisor = -divisor;
            negative = !negative;
        }
        // shift grows with the magnitude of n so that n << (12 - shift) still fits in an int. The
        // divisor is shifted down by the same amount, and both first get a bias of 2^shift. With
        // shift 0, div(4096, 6144), which is 1.0 by 1.5, gives (4096 << 12) / 6144 = 2730, about
        // 0.667.
        int shift = 0;
        if (n > 413695) {
            shift = 3;
        }
        if (n > 4100095) {
            shift = 4;
        }
        if (n > 8257535) {
            shift = 6;
        }
        if (n > 32833535) {
            shift = 8;
        }
        if (n > 132120575) {
            shift = 10;
        }
        if (shift > 0) {
            final int bias = 2 << shift - 1;
            n += bias;
            divisor += bias;
        }
        final int quotient = (n << 12 - shift) / (divisor >> shift);
        return negative ? (-quotient) : quotient;
    }

    public static int fromString(final String s)
    {
        String substring = "-1";
        // n is 1 for a leading minus; it serves both as the start of the integer digits and as the
        // flag that negates the result at the end.
        final int n = (s.charAt(0) == '-') ? 1 : 0;
        int length = s.indexOf('.');
        if (length >= 0) {
            substring = s.substring(length + 1, s.length());
            // The fraction is padded or cut to four decimal digits, then 1 is added before scaling
            // by 4096/10000. For "-1.5" that gives 1 and 5000, so 4096 + (5001 << 12) / 10000 =
            // 6144, returned as -6144. Without a point the fraction stays "-1", so (-1 + 1)
            // contributes zero.
            while (substring.length() < 4) {
                substring += "0";
            }
            if (substring.length() > 4) {
                substring = substring.substring(0, 4);
            }
        }
        else {
            length = s.length();
        }
        final int whole = Integer.parseInt(s.substring(n, length));
        final int fraction = Integer.parseInt(substring);
        final int result = (whole << 12) + (fraction + 1 << 12) / 10000;
        return (n == 1) ? (-result) : result;
    }

    public static int round(final int n)
    {
        // Rounds half away from zero: round(6144) and round(-6144), which are 1.5 and -1.5, give 2
        // and -2.
        return (n >= 0) ? ((n + (1 << 11)) >> 12) : -((-n + (1 << 11)) >> 12);
    }

    public static int mul(int x, int y)
    {
        // A whole operand skips the split: mul(8192, 6144), which is 2.0 times 1.5, is 2 * 6144 =
        // 12288.
        if ((x & 0xFFF) == 0x0) {
            return (x >> 12) * y;
        }
        if ((y & 0xFFF) == 0x0) {
            return (y >> 12) * x;
        }
        final boolean negative = (x < 0 && y > 0) || (x > 0 && y < 0);
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        // As in div, larger operands are pre-shifted and biased so each partial product fits. The
        // sum below is built from the integer-by-integer, fraction-by-fraction and both mixed
        // products, with the mixed ones shifted back by 12 - 2*shift.
        int shift = 0;
        if (x > 413695 || y > 413695) {
            shift = 2;
        }
        if (x > 4100095 || y > 4100095) {
            shift = 4;
        }
        if (x > 41025535 || y > 41025535) {
            shift = 6;
        }
        if (shift > 0) {
            final int bias = 2 << shift - 1;
            x += bias;
            y += bias;
        }
        // For 1.5 times 1.5 (6144 each, shift 0) the terms are 2048 + 4096 + 1024 + 2048 = 9216,
        // which is 2.25.
        final int product = (((y & ~0xFFF) >> shift) * ((x & 0xFFF) >> shift) >> 12 - (shift << 1))
                + (((x >> 12) * (y >> 12) << 12)
                + (((x & 0xFFF) * (y & 0xFFF) >> 12)
                + (((x & ~0xFFF) >> shift) * ((y & 0xFFF) >> shift) >> 12 - (shift << 1))));
        // A negative magnitude here means the sum wrapped past Integer.MAX_VALUE.
        if (product < 0) {
            throw new ArithmeticException("Overflow");
        }
        return negative ? (-product) : product;
    }

    public static int toInt(final int n)
    {
        // The arithmetic shift floors, so toInt(-5120), which is -1.25, gives -2, where round
        // gives -1.
        return n >> 12;
    }
}
