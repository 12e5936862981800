// Stand-in for the room service's classroom SDK (served nowhere): the app's folders.
package com.eduhdsdk.tools;

import android.content.Context;

import java.io.File;

public class FileUtils {
    public static String getFilePath(Context context, String name) {
        File folder = new File(context.getExternalFilesDir(null), name);
        folder.mkdirs();
        return folder.getPath();
    }
}
