/*
 * Stand-in for a class of the outside fragment library (androidx is not served by the registries
 * here): takes the items delivered to it, in order.
 */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public final class DeliveryTarget {
    public final List<Object> received = new ArrayList<>();

    public void accept(Object item) {
        received.add(item);
    }
}
