/*
 * Stand-in for an outside pooled factory (no registry here serves it): hands out up to its capacity
 * of Results, and keeps queues of items by key for delivery.
 */
package app.webview;

import androidx.fragment.app.DeliveryTarget;

import java.util.HashMap;
import java.util.LinkedList;

import result.Result;

public final class SocketFactoryWrapper {
    public final HashMap<String, LinkedList<Object>> queues = new HashMap<>();
    public final int capacity;
    private int handedOut;

    public SocketFactoryWrapper(int capacity) {
        this.capacity = capacity;
    }

    /** The next Result, or null once the capacity is used up. */
    public synchronized Result next() {
        return handedOut < capacity ? new Result(handedOut++) : null;
    }

    /** Empties the queue into the target, first item first. */
    public static void deliver(LinkedList<?> queue, DeliveryTarget target) {
        while (!queue.isEmpty()) {
            target.accept(queue.poll());
        }
    }
}
