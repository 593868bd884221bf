/*
 * Stand-in for the outside result callback (no registry here serves it); its caller hands it in.
 */
package result;

public interface ResultConsumer {
    void accept(Result result);
}
