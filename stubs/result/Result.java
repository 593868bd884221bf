/*
 * Stand-in for the outside result type (no registry here serves it): a numbered result.
 */
package result;

public final class Result {
    public final int id;

    public Result(int id) {
        this.id = id;
    }
}
