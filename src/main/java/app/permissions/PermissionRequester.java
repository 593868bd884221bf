/*
 * Thin wrappers over the platform's runtime permission check and request.
 */
package app.permissions;

import android.app.Activity;
import android.content.Context;

public final class PermissionRequester {
    /**
     * Results of requestPermissions come back with this code, which differs from the file
     * chooser's 2.
     */
    public static final int REQUEST_CODE = 1;

    private PermissionRequester() {
    }

    /** PackageManager.PERMISSION_GRANTED (0) when the permission is held. */
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, REQUEST_CODE);
    }
}
