/*
 * Maps object keys to values with separate chaining over a power-of-two array of buckets, where a
 * key's bucket is its mixed hash masked by length - 1. put adds new entries at the head of a chain
 * and doubles the array once size passes threshold, which is 75 percent of capacity. HashEntry
 * holds each pair, and HashEnumerator reads size and buckets directly to walk keys or values. get
 * and put call hashCode on the key, so their keys must be non-null. containsKey and remove accept
 * null and use hash 0 for it.
 */
package app.util;

import java.util.Enumeration;

public final class ObjectHashMap
{
    int size;
    HashEntry[] buckets;
    private int loadPercent;
    private int threshold;

    public ObjectHashMap()
    {
        this(16);
    }

    public ObjectHashMap(final int capacity)
    {
        this.loadPercent = 75;
        // round the capacity up to a power of two
        int i;
        // For example, 20 gives 32 buckets and a threshold of 24. A capacity of 0 or 1 gives one
        // bucket and threshold 0, so the first put already doubles the array.
        for (i = 1; i < capacity; i <<= 1) {}
        this.threshold = i * this.loadPercent / 100;
        this.buckets = new HashEntry[i];
    }

    private static int hash(final int n)
    {
        // Folds the high bits into the low ones, because only the low bits choose the bucket.
        // Without this, keys whose hashCodes differ only above the mask would share a chain.
        final int mixed = n ^ n >>> 12 ^ n >>> 20;
        return mixed ^ mixed >>> 7 ^ mixed >>> 4;
    }

    public final int size()
    {
        return this.size;
    }

    public final Object get(final Object o)
    {
        final int hash = hash(o.hashCode());
        HashEntry hashEntry;
        for (hashEntry = this.buckets[hash & this.buckets.length - 1]; hashEntry != null; hashEntry = hashEntry.next) {
            // The cached hash is compared first so that equals runs only on likely matches; an
            // identical reference also counts as a match.
            if (hashEntry.hash == hash) {
                final Object key;
                if ((key = hashEntry.key) == o || o.equals(key)) {
                    return hashEntry.value;
                }
            }
        }
        // null means either that there is no entry or that the entry's value is null.
        return null;
    }

    public final Object put(final Object o, final Object value)
    {
        final int hash = hash(o.hashCode());
        final int index = hash & this.buckets.length - 1;
        for (HashEntry hashEntry = this.buckets[index]; hashEntry != null; hashEntry = hashEntry.next) {
            if (hashEntry.hash == hash) {
                final Object key;
                if ((key = hashEntry.key) == o || o.equals(key)) {
                    // An existing key keeps its entry and its position; only the value changes,
                    // and the old value is returned.
                    final Object oldValue = hashEntry.value;
                    hashEntry.value = value;
                    return oldValue;
                }
            }
        }
        this.buckets[index] = new HashEntry(this, hash, o, value, this.buckets[index]);
        // The test uses size before the increment. With 16 buckets (threshold 12), the thirteenth
        // entry triggers growth to 32 buckets and threshold 24.
        if (this.size++ >= this.threshold) {
            final int newCapacity = this.buckets.length * 2;
            final HashEntry[] newBuckets = new HashEntry[newCapacity];
            final HashEntry[] oldBuckets = this.buckets;
            final int length = newBuckets.length;
            for (int i = 0; i < oldBuckets.length; ++i) {
                HashEntry entry;
                if ((entry = oldBuckets[i]) != null) {
                    oldBuckets[i] = null;
                    HashEntry next;
                    do {
                        next = entry.next;
                        // Because the new length is a power of two, the cached hash gives the new
                        // slot directly. Pushing each entry onto the head of its new chain
                        // reverses the order of entries that land together.
                        final int slot = entry.hash & length - 1;
                        entry.next = newBuckets[slot];
                        newBuckets[slot] = entry;
                    } while ((entry = next) != null);
                }
            }
            this.buckets = newBuckets;
            this.threshold = newCapacity * this.loadPercent / 100;
        }
        return null;
    }

    public final void clear()
    {
        final HashEntry[] buckets = this.buckets;
        // Keeps the current capacity; the array is not shrunk.
        for (int i = 0; i < buckets.length; ++i) {
            buckets[i] = null;
        }
        this.size = 0;
    }

    public final boolean containsKey(final Object o)
    {
        final int hash = (o == null) ? 0 : hash(o.hashCode());
        for (HashEntry hashEntry = this.buckets[hash & this.buckets.length - 1]; hashEntry != null; hashEntry = hashEntry.next) {
            if (hashEntry.hash == hash) {
                final Object key;
                if ((key = hashEntry.key) == o || (o != null && o.equals(key))) {
                    return true;
                }
            }
        }
        return false;
    }

    public final Object remove(final Object o)
    {
        final int hash = (o == null) ? 0 : hash(o.hashCode());
        final int index = hash & this.buckets.length - 1;
        HashEntry hashEntry = this.buckets[index];
        // previous equal to hashEntry marks the match as the chain head; in that case the bucket
        // slot itself is updated.
        HashEntry previous = hashEntry;
        HashEntry next;
        for (; hashEntry != null; hashEntry = next) {
            next = hashEntry.next;
            if (hashEntry.hash == hash) {
                final Object key;
                if ((key = hashEntry.key) == o || (o != null && o.equals(key))) {
                    if (previous != hashEntry) {
                        previous.next = next;
                    }
                    else {
                        this.buckets[index] = next;
                    }
                    --this.size;
                    break;
                }
            }
            previous = hashEntry;
        }
        // After the loop, hashEntry is the removed entry, or null when the key was absent.
        return (hashEntry != null) ? hashEntry.value : null;
    }

    public final Enumeration elements()
    {
        return new HashEnumerator(this, false);
    }

    public final Enumeration keys()
    {
        return new HashEnumerator(this, true);
    }
}
