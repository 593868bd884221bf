/*
 * Stand-in for the outside download-task library (no registry here serves it): what a task reports,
 * always on the main thread.
 */
package transfer;

public interface TransferListener {
    void onProgress(TransferTask task, long done, long total);

    void onCompleted(TransferTask task);

    void onError(TransferTask task, Throwable error);
}
