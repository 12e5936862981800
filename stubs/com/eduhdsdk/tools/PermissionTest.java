// Stand-in for the classroom SDK of the room service's maker (not served anywhere): the room's permissions.
package com.eduhdsdk.tools;

import android.Manifest;
import android.app.Activity;

public class PermissionTest {
    public static void requestPermission(Activity activity, int code) {
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, code);
    }
}
