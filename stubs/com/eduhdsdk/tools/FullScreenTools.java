// Stand-in for the room service's classroom SDK (served nowhere): asks each phone
// maker's documented way whether the screen has a notch; false where the device has none of it.
package com.eduhdsdk.tools;

import android.content.Context;

public class FullScreenTools {
    public static boolean hasNotchInScreen(Context context) {
        return Boolean.TRUE.equals(call(context, "com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen"));
    }

    public static boolean hasNotchInOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchInScreenAtVoio(Context context) {
        return Boolean.TRUE.equals(call(context, "android.util.FtFeature", "isFeatureSupport", 0x20));
    }

    public static boolean hasNotchForXiaoMi(Context context) {
        return "1".equals(call(context, "android.os.SystemProperties", "get", "ro.miui.notch"));
    }

    private static Object call(Context context, String className, String method, Object... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = args[i] instanceof Integer ? int.class : args[i].getClass();
            }
            return context.getClassLoader().loadClass(className).getMethod(method, types).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
