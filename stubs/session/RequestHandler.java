/*
 * Stand-in for the outside session library's request handler (no registry here serves it): the
 * requests it holds until they are released.
 */
package session;

import java.util.HashSet;
import java.util.Set;

public final class RequestHandler {
    public final Set<Request> held = new HashSet<>();

    public void release(Request request) {
        held.remove(request);
    }
}
