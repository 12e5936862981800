// Stand-in for the room service's classroom SDK (served nowhere): the room's permissions.
package com.eduhdsdk.tools;

import android.Manifest;
import android.app.Activity;

public class PermissionTest {
    public static void requestPermission(Activity activity, int code) {
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, code);
    }
}
