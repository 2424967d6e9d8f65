/*
 * Node of DoublyLinkedList; that class reads and rewrites next, prev and value directly to link
 * and unlink nodes.
 */
package app.util;

final class ListNode
{
    private DoublyLinkedList owner;
    ListNode next;
    ListNode prev;
    Object value;

    public ListNode(final DoublyLinkedList owner, final Object value, final ListNode next, final ListNode prev)
    {
        this.owner = owner;
        this.value = value;
        this.next = next;
        this.prev = prev;
    }
}
