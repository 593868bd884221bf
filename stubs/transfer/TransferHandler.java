/*
 * Stand-in for the outside download-task library (no registry here serves it): hands a task's reports
 * to its listener on the main thread, progress no more often than every config.interval ms.
 */
package transfer;

import android.os.Handler;
import android.os.Looper;

public final class TransferHandler {
    public static final class Config {
        public int interval;
    }

    public final Config config = new Config();
    private final Handler main = new Handler(Looper.getMainLooper());
    private long lastProgressMs = Long.MIN_VALUE / 2;

    void progress(TransferTask task, long done, long total) {
        long now = System.nanoTime() / 1_000_000;
        if (now - lastProgressMs >= config.interval) {
            lastProgressMs = now;
            main.post(() -> task.listener.onProgress(task, done, total));
        }
    }

    void end(TransferTask task, Throwable error) {
        main.post(() -> {
            if (error == null) {
                task.listener.onCompleted(task);
            } else {
                task.listener.onError(task, error);
            }
        });
    }
}
