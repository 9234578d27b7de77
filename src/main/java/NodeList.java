/**
 * Keeps a doubly linked list between two sentinel nodes. Walking from head.prev along the prev
 * links visits the elements in insertion order and stops at tail, and append links each new node
 * just after tail, so it comes last in that walk. append rejects null and any node already
 * present. remove unlinks a present node and nulls its links so the same Node can be appended
 * again later. Both return whether they changed the list and keep size in step.
 */
public final class NodeList {
    public Node head;
    public Node tail;
    public int size = 0;

    public NodeList() {
        this.head = new Node();
        this.tail = new Node();
        head.next = null;
        head.prev = tail;
        tail.next = head;
        tail.prev = null;
    }

    public final boolean append(Node node) {
        if (node == null) {
            return false;
        }
        boolean found = false;
        Node current;
        // The duplicate scan is linear in the list length; a null prev ends it early.
        if ((current = this.head.prev) != this.tail) {
            do {
                if (current == node) {
                    found = true;
                    break;
                }

                if ((current = current.prev) == null) {
                    break;
                }
            } while (current != this.tail);
        }

        if (found) {
            return false;
        } else {
            node.prev = this.tail;
            // For example, with A already present, appending B gives head.prev = A, A.prev = B,
            // B.prev = tail.
            node.next = this.tail.next;
            node.next.prev = node;
            this.tail.next = node;
            ++this.size;
            return true;
        }
    }

    public final boolean remove(Node node) {
        boolean found = false;
        Node current;
        for (current = this.head.prev; current != this.tail; current = current.prev) {
            if (current == node) {
                found = true;
                break;
            }
        }

        if (found) {
            // The sentinels are never in the scanned range, so these guards only reject nodes
            // whose links are already broken.
            if (node == this.head) {
                return false;
            } else if (node == this.tail) {
                return false;
            } else if (node == null) {
                return false;
            } else if (node.next == null) {
                return false;
            } else if (node.prev == null) {
                return false;
            } else if (this.size == 0) {
                return false;
            } else {
                node.next.prev = node.prev;
                node.prev.next = node.next;
                // Clearing the links lets append and remove recognise the node as detached.
                node.prev = null;
                node.next = null;
                --this.size;
                return true;
            }
        } else {
            return false;
        }
    }
}
