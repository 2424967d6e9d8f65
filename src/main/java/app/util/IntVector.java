/*
 * Stores ints in a growable array with a separate size count, used as a list or, through push and
 * pop, as a stack. Only the elements below size are live. addElement and push perform the same
 * operation.
 */
package app.util;

import engine.EngineException;

public final class IntVector
{
    private int size;
    private int[] elements;

    public IntVector()
    {
        this(16);
    }

    public IntVector(final int n)
    {
        if (n < 0) {
            throw new IllegalArgumentException();
        }
        this.elements = new int[n];
    }

    private void ensureCapacity(final int n)
    {
        final int[] elements = this.elements;
        final int length = this.elements.length;
        if (n > length) {
            // The array grows to 1.5 times its length plus one, or straight to n if that is
            // larger. The default 16 slots become 25 on the seventeenth add, and 0 slots become 1.
            final int[] grown = new int[(length * 3 / 2 + 1 < n) ? n : (length * 3 / 2 + 1)];
            System.arraycopy(elements, 0, grown, 0, this.size);
            this.elements = grown;
        }
    }

    public final int size()
    {
        return this.size;
    }

    public final int get(final int n)
    {
        // Indices are checked only against the array length, not against size, so slots at or past
        // size can be read and written.
        return this.elements[n];
    }

    public final void set(final int n, final int value)
    {
        this.elements[n] = value;
    }

    /**
     * Old values stay in the array until later adds overwrite them.
     */
    public final void clear()
    {
        this.size = 0;
    }

    public final void addElement(final int n)
    {
        this.ensureCapacity(this.size + 1);
        this.elements[this.size++] = n;
    }

    public final int pop()
    {
        if (this.size == 0) {
            // An empty stack is reported with EngineException code 4.
            throw new EngineException(4, "Nothing to pop");
        }
        --this.size;
        final int n = this.elements[this.size];
        this.elements[this.size] = 0;
        return n;
    }

    public final int removeAt(final int n)
    {
        final int removed = this.elements[n];
        // The elements after n shift left by one: removing index 1 of [5, 6, 7] leaves [5, 7] and
        // returns 6.
        final int moved = this.size - n - 1;
        if (moved > 0) {
            System.arraycopy(this.elements, n + 1, this.elements, n, moved);
        }
        --this.size;
        // Zeroes the slot that falls out of use.
        this.elements[this.size] = 0;
        return removed;
    }

    public final void push(final int n)
    {
        this.ensureCapacity(this.size + 1);
        this.elements[this.size++] = n;
    }
}
