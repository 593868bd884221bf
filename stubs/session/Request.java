/*
 * Stand-in for the outside session library's request (no registry here serves it).
 */
package session;

public final class Request {
    public final int id;

    public Request(int id) {
        this.id = id;
    }
}
