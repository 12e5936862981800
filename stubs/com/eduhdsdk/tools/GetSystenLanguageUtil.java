// Stand-in for the room service's classroom SDK (served nowhere): the system's locale.
package com.eduhdsdk.tools;

import android.content.Context;

import java.util.Locale;

public class GetSystenLanguageUtil {
    public static String getSysytemLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
