/*
 * Saves a data URL sent from the page as a file, run as a Runnable on the UI thread. run() first
 * decodes its labels, paths, permission names and messages through decodeSegment and
 * Strings.decode, and rejects a supplied file name that resolves outside the save directory. It
 * then asks for storage permission and, once WebViewActivity reports it granted, names, writes,
 * renames and media-scans the file. Every failure ends in a toast rather than a thrown exception.
 * Both mode branches run the same steps, so a change to one must be repeated in the other.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import app.boot.Strings;
import app.boot.WebViewActivity;

import app.config.AppConfig;

import app.files.FileTypeDetector;

import app.media.MediaIndexer;

import app.permissions.PermissionRequester;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;

import app.util.ToastUtil;

import app.browser.R;

public final class DownloadTask implements Runnable {
    /**
     * Selects the switch branch in run(); 0 and every other value take identical paths.
     */
    public final int mode;
    public final Context context;
    /**
     * File name chosen by the page; when it equals the fallback name, run() builds one from the
     * data URL's MIME type.
     */
    public final String fileName;
    /**
     * Full data URL, header included; only the part after the first comma is written.
     */
    public final String dataUrl;

    public DownloadTask(final Context context, final String fileName, final String dataUrl, final int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.dataUrl = dataUrl;

    }

    public static String tag() {
        return "";
    }

    /**
     * Follows the same steps as the decoders in BrowserChromeClient and JsBridge, with its own
     * delimiter and search strings. It decodes Base64 to text, keeps the second split piece, then
     * applies the apostrophe, newline and carriage-return replacements. Any exception returns the
     * input unchanged.
     */
    public static String decodeSegment(final String encoded) {
        String decoded;
        try {
            // Decode Base64 into bytes and convert to string.
            VelocityTracker.obtain();
            final byte[] rawBytes = Base64.decode(encoded, 0);
            Locale.getDefault();
            final String step1 = new String(rawBytes);
            tag();
            logPairAlt("", "");
            final String delimiter = "";
            final String[] tokens = step1.split(delimiter);
            System.currentTimeMillis();
            decoded = tokens[1];
        } catch (final Exception ignored) {
            // Keep original on decode failure.
            tag();
            return encoded;
        }

        tag();
        Executors.defaultThreadFactory();
        tag();
        VelocityTracker.obtain();
        // Remove escaped apostrophes.
        final String apSearch = "\\'";
        final String apReplace = "'";
        final String step2 = decoded.replace(apSearch, apReplace);

        Executors.defaultThreadFactory();
        tag();
        ViewConfiguration.getPressedStateDuration();
        tag();
        logPairAlt("\n", "\n");
        final String newlineSearch = "";
        final String newlineReplace = "\n";
        final String step3 = step2.replace(newlineSearch, newlineReplace);
        tag();
        SystemClock.elapsedRealtime();
        tag();

        logPairAlt("", "");
        final String escapedCr = "";
        final String crReplace = "";
        final String step4 = step3.replace(escapedCr, crReplace);
        Collections.emptySet();
        tag();
        return step4;
    }

    public static void logPairAlt(final String a, final String b) {
    }

    /**
     * Resolves both paths to absolute canonical form, so "." and ".." segments and symbolic links
     * are resolved. It then walks up from the target's parent directory and returns true as soon
     * as an ancestor equals the base. For base "/d" and "/d/a/b.png" the walk visits "/d/a", then
     * "/d", and returns true. "/d/../x.png" resolves to "/x.png", visits only "/" and returns
     * false. An IOException during resolution also returns false.
     */
    private static boolean staysInside(final String baseDir, final String path) {
        try {
            final File base = new File(baseDir).getAbsoluteFile().getCanonicalFile();
            File current = new File(path).getAbsoluteFile().getCanonicalFile().getParentFile();
            while (current != null) {
                if (current.equals(base)) {
                    return true;
                }
                current = current.getParentFile();
            }
            return false;
        } catch (final IOException e) {
            return false;
        }
    }

    @Override
    public void run() {
        // From their use below: chars is the alphabet for random suffixes and prefix starts
        // generated names. tagDir is the directory prefix of the saved path, and saveDirBase is
        // the folder created before writing. The remaining values are permission names, toast
        // messages, and the extension that triggers type detection.
        final String tagName = decodeSegment("");
        final String chars = Strings.decode(tagName);

        final String tagName2 = decodeSegment("");
        final String prefix = Strings.decode(tagName2);

        int adjustedMode = this.mode;

        final String tagName3 = decodeSegment("");
        final String tagDir = Strings.decode(tagName3);

        final String tagError = decodeSegment("");
        final String errorOut = Strings.decode(tagError);

        final String tagSaveDir = decodeSegment("");
        final String saveDirBase = Strings.decode(tagSaveDir);

        final String dataUrlRaw = this.dataUrl;

        final String tagInvalid = decodeSegment("");
        final String invalidFormat = Strings.decode(tagInvalid);

        final String tagStoragePermission = decodeSegment("");
        final String permissionSystemWrite = Strings.decode(tagStoragePermission);

        String tagFileName = this.fileName;

        final String tagError2 = decodeSegment("");
        final String errorMessage = Strings.decode(tagError2);
        final Context downloadContext = this.context;

        final String tagPermission = decodeSegment("");
        final String permissionAll = Strings.decode(tagPermission);

        final String tagAppend = decodeSegment("");
        final String tagExpectedExt = Strings.decode(tagAppend);

        final String fallbackSaveName = "";
        // Only a page-supplied name is checked. A name that climbs out of tagDir, such as one
        // starting with "../", ends the task with the invalid-format toast before any permission
        // prompt.
        if (!tagFileName.equals(fallbackSaveName) && !staysInside(tagDir, tagDir + tagFileName)) {
            ToastUtil.show(downloadContext, invalidFormat);
            return;
        }
        switch (adjustedMode) {
            case 0:
                // Permission and storage gate before saving the data URL.
                try {
                    // On API levels above 21 the permissions are requested when missing. The
                    // request is asynchronous, so this run carries on and relies on
                    // checkStoragePermission. While that reports false, the task ends without a
                    // toast.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        final int hasPermission = PermissionRequester.checkPermission(downloadContext, permissionAll);
                        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                            PermissionRequester.requestPermissions((Activity) downloadContext, new String[]{permissionSystemWrite, permissionAll});
                        }
                    }
                    final WebViewActivity activity = (WebViewActivity) downloadContext;
                    if (activity.checkStoragePermission()) {
                        // Build file name when not explicitly provided.
                        if (tagFileName.equals(fallbackSaveName)) {
                            // Extract MIME type metadata from data URL header.
                            final int mimeStartIndex = dataUrlRaw.indexOf(";");
                            final String prefixLabel = dataUrlRaw.substring(0, mimeStartIndex);

                            final int prefixSeparatorIndex = dataUrlRaw.indexOf(":") + 1;
                            final String mimeTypeRaw = prefixLabel.substring(prefixSeparatorIndex);

                            final MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
                            final String extension = mimeMap.getExtensionFromMimeType(mimeTypeRaw);
                            if (extension == null) {
                                ToastUtil.show(downloadContext, invalidFormat);
                                return;
                            } else {
                                // Four characters are drawn from the first 36 of chars, so chars
                                // must hold at least 36. The name becomes prefix, then the suffix,
                                // a dot and the extension, e.g. the prefix followed by "k3z9.png".
                                final Random random = new Random();
                                final int suffixLength = 4;
                                final StringBuilder rand = new StringBuilder(suffixLength);
                                for (int i = 0; i < suffixLength; i++) {
                                    final int index = random.nextInt(36);
                                    final char c = chars.charAt(index);
                                    rand.append(c);
                                }

                                final String finalPrefix = new StringBuilder(prefix).append(rand).toString();
                                final StringBuilder nameBuilder = new StringBuilder();
                                final StringBuilder namePlusExt = nameBuilder.append(finalPrefix);
                                namePlusExt.append(".");
                                namePlusExt.append(extension);
                                tagFileName = namePlusExt.toString();
                            }
                        }

                        // Validate extension presence before saving.
                        if (!tagFileName.contains(".")) {
                            ToastUtil.show(downloadContext, invalidFormat);
                        } else {
                            String payload = dataUrlRaw;

                            // Strip data URL header when present.
                            if (payload.contains(",")) {
                                try {
                                    final int payloadStart = payload.indexOf(",") + 1;
                                    payload = payload.substring(payloadStart);
                                } catch (final OutOfMemoryError e) {
                                    ToastUtil.show(downloadContext, errorOut);
                                    return;
                                }
                            }

                            // Creates saveDirBase and any missing parent folders before the write.
                            final File folder = new File(saveDirBase);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }

                            // No separator is inserted, so tagDir must end with one; this is the
                            // same path staysInside checked above.
                            final String path = tagDir + tagFileName;
                            AppConfig.saveDataUrl(payload, path);

                            String finishedPath = path;
                            // A file ending in the expected extension gets its real type from
                            // FileTypeDetector, which reads the saved file. For example, with
                            // expected ".x" and detected "jpg", "/d/a.x" becomes "/d/a.jpg", and
                            // the file on disk is renamed to match.
                            if (finishedPath.endsWith(tagExpectedExt)) {
                                final FileTypeDetector detector = new FileTypeDetector(downloadContext);
                                final File sourceFile = new File(finishedPath);
                                final String detectedExt = FileTypeDetector.detectExtension(sourceFile);
                                final String resolvedExt = "." + detectedExt;
                                finishedPath = finishedPath.substring(0, finishedPath.length() - tagExpectedExt.length()) + resolvedExt;
                                new File(path).renameTo(new File(finishedPath));
                            }

                            // The toast and the MediaIndexer scan both use the path after any
                            // rename.
                            final String toastMessage = String.format(downloadContext.getString(R.string.file_saved), finishedPath);
                            ToastUtil.show(downloadContext, toastMessage);

                            MediaIndexer.scanFile(downloadContext, new File(finishedPath));
                        }
                    }
                } catch (final Exception e) {
                    ToastUtil.show(downloadContext, errorMessage);
                }
                return;
            default:
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        final int hasPermission = PermissionRequester.checkPermission(downloadContext, permissionAll);
                        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                            PermissionRequester.requestPermissions((Activity) downloadContext, new String[]{permissionSystemWrite, permissionAll});
                        }
                    }
                    final WebViewActivity activity = (WebViewActivity) downloadContext;
                    if (activity.checkStoragePermission()) {
                        // Build file name when not explicitly provided.
                        if (tagFileName.equals(fallbackSaveName)) {
                            // Extract MIME type metadata from data URL header.
                            final int mimeStartIndex = dataUrlRaw.indexOf(";");
                            final String prefixLabel = dataUrlRaw.substring(0, mimeStartIndex);

                            final int prefixSeparatorIndex = dataUrlRaw.indexOf(":") + 1;
                            final String mimeTypeRaw = prefixLabel.substring(prefixSeparatorIndex);

                            final MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
                            final String extension = mimeMap.getExtensionFromMimeType(mimeTypeRaw);
                            if (extension == null) {
                                ToastUtil.show(downloadContext, invalidFormat);
                                return;
                            } else {
                                final Random random = new Random();
                                final int suffixLength = 4;
                                final StringBuilder rand = new StringBuilder(suffixLength);
                                for (int i = 0; i < suffixLength; i++) {
                                    // nextInt(36) yields 0 to 35 inclusive, which index chars
                                    // directly.
                                    final int index = random.nextInt(36);
                                    final char c = chars.charAt(index);
                                    rand.append(c);
                                }

                                final String finalPrefix = new StringBuilder(prefix).append(rand).toString();
                                final StringBuilder nameBuilder = new StringBuilder();
                                final StringBuilder namePlusExt = nameBuilder.append(finalPrefix);
                                namePlusExt.append(".");
                                namePlusExt.append(extension);
                                tagFileName = namePlusExt.toString();
                            }
                        }

                        // Validate extension presence before saving.
                        if (!tagFileName.contains(".")) {
                            ToastUtil.show(downloadContext, invalidFormat);
                        } else {
                            String payload = dataUrlRaw;

                            // Strip data URL header when present.
                            if (payload.contains(",")) {
                                try {
                                    final int payloadStart = payload.indexOf(",") + 1;
                                    // indexOf(",") + 1 is the first payload character; a comma at
                                    // the very end leaves an empty payload to write.
                                    payload = payload.substring(payloadStart);
                                } catch (final OutOfMemoryError e) {
                                    ToastUtil.show(downloadContext, errorOut);
                                    return;
                                }
                            }

                            final File folder = new File(saveDirBase);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }

                            final String path = tagDir + tagFileName;
                            AppConfig.saveDataUrl(payload, path);

                            String finishedPath = path;
                            if (finishedPath.endsWith(tagExpectedExt)) {
                                final FileTypeDetector detector = new FileTypeDetector(downloadContext);
                                final File sourceFile = new File(finishedPath);
                                final String detectedExt = FileTypeDetector.detectExtension(sourceFile);
                                final String resolvedExt = "." + detectedExt;
                                // The expected extension is cut off by its length, so only that
                                // trailing text is replaced, even if it also occurs earlier in the
                                // path.
                                finishedPath = finishedPath.substring(0, finishedPath.length() - tagExpectedExt.length()) + resolvedExt;
                                new File(path).renameTo(new File(finishedPath));
                            }

                            final String toastMessage = String.format(downloadContext.getString(R.string.file_saved), finishedPath);
                            ToastUtil.show(downloadContext, toastMessage);

                            MediaIndexer.scanFile(downloadContext, new File(finishedPath));
                        }
                    }
                } catch (final Exception e) {
                    ToastUtil.show(downloadContext, errorMessage);
                }
                return;
        }

    }
}
