/*
 * Stores object references in a growable array with a separate size count. It supports access by
 * index, search by equals, and stack- and queue-style access at both ends. Unlike IntVector, the
 * end accessors return null on an empty vector. Removals and removeAllElements null out the freed
 * slots, so the vector no longer references those objects.
 */
package app.util;

public final class ObjectVector
{
    private int size;
    private Object[] elements;

    public ObjectVector()
    {
        this(8);
    }

    public ObjectVector(final int n)
    {
        if (n < 0) {
            throw new IllegalArgumentException();
        }
        this.elements = new Object[n];
    }

    private void ensureCapacity(final int n)
    {
        final Object[] elements = this.elements;
        final int length = this.elements.length;
        if (n > length) {
            // Grows as IntVector does: 8 slots become 13 on the ninth add, and only the first size
            // elements are copied.
            System.arraycopy(elements, 0, this.elements = new Object[(length * 3 / 2 + 1 < n) ? n : (length * 3 / 2 + 1)], 0, this.size);
        }
    }

    public final int size()
    {
        return this.size;
    }

    public final int indexOf(final Object o)
    {
        for (int i = 0; i < this.size; ++i) {
            // equals is called on the stored element, so stored elements must be non-null; the
            // first match wins.
            if (this.elements[i].equals(o)) {
                return i;
            }
        }
        return -1;
    }

    public final Object elementAt(final int index)
    {
        return this.elements[index];
    }

    public final void insertElementAt(final int n, final Object o)
    {
        this.ensureCapacity(this.size + 1);
        // Shifts the elements from n onward up by one; n must lie within 0 to size.
        System.arraycopy(this.elements, n, this.elements, n + 1, this.size - n);
        this.elements[n] = o;
        ++this.size;
    }

    public final Object removeElementAt(final int n)
    {
        Object obj;
        // The elements after n move left only if there are any; for the last index, its element is
        // taken directly.
        if (this.size - n - 1 > 0) {
            obj = this.elements[n];
            System.arraycopy(this.elements, n + 1, this.elements, n, this.size - n - 1);
        }
        else {
            obj = this.elements[this.size - 1];
        }
        // Clears the last slot after the shift so the vector holds no leftover duplicate
        // reference.
        this.elements[--this.size] = null;
        return obj;
    }

    public final void removeAllElements()
    {
        for (int i = 0; i < this.size; ++i) {
            this.elements[i] = null;
        }
        this.size = 0;
    }

    public final void addElement(final Object o)
    {
        this.ensureCapacity(this.size + 1);
        this.elements[this.size++] = o;
    }

    public final Object firstElement()
    {
        return (this.size > 0) ? this.elements[0] : null;
    }

    public final Object removeElement(final Object o)
    {
        Object found = null;
        for (int i = 0; i < this.size; ++i) {
            // Only the first equal element is removed. The stored object is returned, not the
            // argument, or null when nothing matches.
            if (this.elements[i].equals(o)) {
                found = this.elements[i];
                this.removeElementAt(i);
                break;
            }
        }
        return found;
    }

    public final Object lastElement()
    {
        return (this.size > 0) ? this.elements[this.size - 1] : null;
    }

    public final void push(final Object o)
    {
        this.addElement(o);
    }

    public final Object removeFirst()
    {
        // Removing the first element shifts all the others left, so this costs time in proportion
        // to size.
        return (this.size > 0) ? this.removeElementAt(0) : null;
    }

    public final Object removeLast()
    {
        return (this.size > 0) ? this.removeElementAt(this.size - 1) : null;
    }
}
