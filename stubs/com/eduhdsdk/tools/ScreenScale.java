// Stand-in for the room service's classroom SDK (served nowhere): screen sizes in pixels.
package com.eduhdsdk.tools;

import android.content.res.Resources;

public class ScreenScale {
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : system.getDimensionPixelSize(id);
    }
}
