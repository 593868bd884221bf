/*
 * Stand-in for the outside download-task library (no registry here serves it): where tasks are registered.
 */
package transfer;

public final class TransferFactory {
    public static final TransferRegistry registry = TransferRegistry.shared;

    private TransferFactory() {
    }
}
