/*
 * Holds one key-value pair of ObjectHashMap together with the key's mixed hash. The hash is cached
 * so lookups and resizing can compare and re-bucket entries without calling hashCode again. next
 * chains the entries that share a bucket.
 */
package app.util;

final class HashEntry
{
    HashEntry next;
    private ObjectHashMap owner;
    public final int hash;
    public final Object key;
    public Object value;

    HashEntry(final ObjectHashMap owner, final int hash, final Object key, final Object value, final HashEntry next)
    {
        this.owner = owner;
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }

    @Override
    public final boolean equals(final Object o)
    {
        // Two entries are equal when both their keys and their values are equal, with null equal
        // only to null. The argument is cast without a type check.
        final HashEntry hashEntry = (HashEntry) o;
        final Object key;
        if (this.key != (key = hashEntry.key) && (this.key == null || !this.key.equals(key))) {
            return false;
        }
        final Object value;
        return this.value == (value = hashEntry.value) || (this.value != null && this.value.equals(value));
    }
}
