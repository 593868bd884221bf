/*
 * Stand-in for the outside download-task library (no registry here serves it): downloads a URL to a
 * path on a worker thread, sampling progress every progressInterval ms.
 */
package transfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class TransferTask {
    public final String url;
    public String path;
    /** Download again even when the file is there. */
    public boolean forceReload;
    public Object tag;
    public int progressInterval;
    public final TransferHandler handler = new TransferHandler();
    public TransferListener listener;
    public volatile boolean started;

    public TransferTask(String url) {
        this.url = url;
    }

    public void start() {
        if (started) {
            throw new IllegalStateException("already started");
        }
        started = true;
        new Thread(this::download, "transfer").start();
    }

    private void download() {
        try {
            File file = new File(path);
            if (forceReload || !file.exists()) {
                URLConnection connection = new URL(url).openConnection();
                long total = connection.getContentLengthLong();
                File folder = file.getAbsoluteFile().getParentFile();
                folder.mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    long sampledMs = Long.MIN_VALUE / 2;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        long now = System.nanoTime() / 1_000_000;
                        if (now - sampledMs >= progressInterval) {
                            sampledMs = now;
                            handler.progress(this, done, total);
                        }
                    }
                }
            }
            handler.end(this, null);
        } catch (Exception e) {
            handler.end(this, e);
        }
    }
}
