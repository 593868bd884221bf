/*
 * Stand-in for the outside download-task library (no registry here serves it): the shared registry
 * that the app looks up before it makes a task; the app calls nothing on it.
 */
package transfer;

public final class TransferRegistry {
    public static final TransferRegistry shared = new TransferRegistry();
}
