// Stand-in for the classroom SDK of the room service's maker (not served anywhere): the system's locale.
package com.eduhdsdk.tools;

import android.content.Context;

import java.util.Locale;

public class GetSystenLanguageUtil {
    public static String getSysytemLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
