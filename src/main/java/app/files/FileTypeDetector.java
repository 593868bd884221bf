package app.files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Tells a file's type from its leading bytes. */
public final class FileTypeDetector {
    public final Context context;

    public FileTypeDetector(Context context) {
        this.context = context;
    }

    /** The usual extension of the file's type, without the dot; "bin" when the type is not known. */
    public static String detectExtension(File file) throws IOException {
        byte[] head = new byte[12];
        int read;
        try (InputStream in = new FileInputStream(file)) {
            read = Math.max(in.read(head), 0);
        }
        String text = new String(head, 0, read, StandardCharsets.ISO_8859_1);
        if (text.startsWith("\u0089PNG")) {
            return "png";
        }
        if (text.startsWith("\u00ff\u00d8\u00ff")) {
            return "jpg";
        }
        if (text.startsWith("GIF8")) {
            return "gif";
        }
        if (text.startsWith("RIFF") && text.startsWith("WEBP", 8)) {
            return "webp";
        }
        if (text.startsWith("BM")) {
            return "bmp";
        }
        if (text.startsWith("%PDF")) {
            return "pdf";
        }
        if (text.startsWith("PK\u0003\u0004")) {
            return "zip";
        }
        if (text.startsWith("ftyp", 4)) {
            return "mp4";
        }
        if (text.startsWith("ID3")) {
            return "mp3";
        }
        return "bin";
    }
}
