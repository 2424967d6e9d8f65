/*
 * Enumerates the keys or the values of an ObjectHashMap by walking its bucket array in index order
 * and each bucket's chain in link order. index is the next bucket to examine and current is the
 * next entry to hand out. Because of that, hasMoreElements only has to test current for null.
 */
package app.util;

import java.util.Enumeration;

final class HashEnumerator implements Enumeration
{
    private ObjectHashMap owner;
    private boolean returnKeys;
    private int index;
    private HashEntry current;

    public HashEnumerator(final ObjectHashMap owner, final boolean returnKeys)
    {
        this.owner = owner;
        this.returnKeys = returnKeys;
        if (owner.size > 0) {
            final HashEntry[] buckets = owner.buckets;
            // Skips empty buckets until one holds an entry; if none does, current ends null.
            while (this.index < buckets.length && (this.current = buckets[this.index++]) == null) {}
        }
    }

    @Override
    public final boolean hasMoreElements()
    {
        return this.current != null;
    }

    @Override
    public final Object nextElement()
    {
        final Object value = this.returnKeys ? this.current.key : this.current.value;
        // When a chain ends, the scan resumes at the next bucket, reading owner.buckets again.
        if ((this.current = this.current.next) == null) {
            final HashEntry[] buckets = this.owner.buckets;
            while (this.index < buckets.length && (this.current = buckets[this.index++]) == null) {}
        }
        return value;
    }
}
