/*
 * Keeps a circular doubly linked list of objects around one sentinel node, so the private helpers
 * unlink and insertBefore never test for null neighbours. The public add, remove and get methods
 * reduce to those two helpers plus nodeAt, which walks from whichever end is nearer.
 * getAndMoveToFront looks up an element by value and relinks the found node just after the
 * sentinel, keeping the most recently used element first. Only the two helpers change size.
 */
package app.util;

public final class DoublyLinkedList
{
    private ListNode sentinel;
    private int size;

    public DoublyLinkedList()
    {
        // The sentinel holds no value and marks both ends; linking it to itself below is what
        // makes an empty list.
        this.sentinel = new ListNode(this, null, null, null);
        this.size = 0;
        this.sentinel.next = this.sentinel.prev = this.sentinel;
    }

    private Object unlink(final ListNode listNode)
    {
        // On an empty list, removeFirst and removeLast reach the sentinel, so they throw
        // NullPointerException instead of unlinking it.
        if (listNode == this.sentinel) {
            throw new NullPointerException();
        }
        listNode.prev.next = listNode.next;
        listNode.next.prev = listNode.prev;
        --this.size;
        return listNode.value;
    }

    private void insertBefore(final Object value, final ListNode successor)
    {
        final ListNode node = new ListNode(this, value, successor, successor.prev);
        node.prev.next = node;
        node.next.prev = node;
        ++this.size;
    }

    private ListNode nodeAt(final int n)
    {
        ListNode node = this.sentinel;
        // Indices at or past half the size walk backwards from the sentinel. For example, with
        // size 10 and n 7 the loop takes three prev steps, landing on index 7. No range check is
        // made.
        if (n >= this.size >> 1) {
            for (int i = this.size; i > n; --i) {
                node = node.prev;
            }
            return node;
        }
        for (int i = 0; i <= n; ++i) {
            node = node.next;
        }
        return node;
    }

    public final int size()
    {
        return this.size;
    }

    public final Object removeAt(final int n)
    {
        return this.unlink(this.nodeAt(n));
    }

    public final Object getAndMoveToFront(final Object o)
    {
        ListNode listNode = this.sentinel.next;
        while (listNode != this.sentinel && !listNode.value.equals(o)) {
            listNode = listNode.next;
        }
        if (listNode == this.sentinel) {
            return null;
        }
        // A node that is already first stays in place. Any other node is unlinked without changing
        // size and relinked between the sentinel and the old first node.
        if (listNode.prev != this.sentinel) {
            listNode.prev.next = listNode.next;
            listNode.next.prev = listNode.prev;
            listNode.next = this.sentinel.next;
            (listNode.next.prev = listNode).prev = this.sentinel;
            this.sentinel.next = listNode;
        }
        return listNode.value;
    }

    public final Object removeFirst()
    {
        return this.unlink(this.sentinel.next);
    }

    public final void addFirst(final Object o)
    {
        this.insertBefore(o, this.sentinel.next);
    }

    public final Object get(final int n)
    {
        return this.nodeAt(n).value;
    }

    public final Object removeLast()
    {
        return this.unlink(this.sentinel.prev);
    }

    public final void addLast(final Object o)
    {
        this.insertBefore(o, this.sentinel);
    }
}
