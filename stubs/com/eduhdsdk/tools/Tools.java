// Stand-in for the room service's classroom SDK (served nowhere).
package com.eduhdsdk.tools;

import android.content.Context;
import android.content.res.Configuration;

public class Tools {
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
