// Stand-in for the classroom SDK of the room service's maker (not served anywhere): the app's folders.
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
