/*
 * Asks the media scanner to index one file by its absolute path, with no MIME type and no
 * completion callback.
 */
package app.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/** Tells the media scanner of saved files. */
public final class MediaIndexer {
    private MediaIndexer() {
    }

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
