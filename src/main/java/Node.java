/**
 * Doubly linked list cell holding one value and its neighbours.
 */
public final class Node {
    public Node next = null;
    public Node prev = null;
    public Object value;
}
