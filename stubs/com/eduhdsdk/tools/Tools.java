// Stand-in for the classroom SDK of the room service's maker (not served anywhere).
package com.eduhdsdk.tools;

import android.content.Context;
import android.content.res.Configuration;

public class Tools {
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
