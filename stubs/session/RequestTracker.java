/*
 * Stand-in for the outside session library's request tracker (no registry here serves it): the ids
 * of the requests still pending, under a parent tracker that owns the handler.
 */
package session;

import java.util.HashSet;
import java.util.Set;

public final class RequestTracker {
    public final RequestTracker parent;
    public final RequestHandler handler;
    public final Set<Integer> pending = new HashSet<>();

    public RequestTracker(RequestTracker parent, RequestHandler handler) {
        this.parent = parent;
        this.handler = handler;
    }
}
