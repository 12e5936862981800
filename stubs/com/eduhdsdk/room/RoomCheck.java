// Stand-in for the room service's classroom SDK (served nowhere): permission dialogs.
package com.eduhdsdk.room;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class RoomCheck {
    private static final RoomCheck INSTANCE = new RoomCheck();

    public static RoomCheck getInstance() {
        return INSTANCE;
    }

    public void checkStorage(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Storage permission is needed. Allow it in the app's settings.")
                .setPositiveButton("Settings", (dialog, which) -> activity.startActivity(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
