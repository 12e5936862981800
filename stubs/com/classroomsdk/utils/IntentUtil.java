// Stand-in for the room service's classroom SDK (served nowhere): starts activities.
package com.classroomsdk.utils;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

public class IntentUtil {
    private static final IntentUtil INSTANCE = new IntentUtil();

    public static IntentUtil getInstance() {
        return INSTANCE;
    }

    public void intentMainToMoudle(Activity from, Class<?> to, int flags, Map<String, Object> extras, boolean finish) {
        Intent intent = new Intent(from, to);
        if (flags != 0) {
            intent.setFlags(flags);
        }
        if (extras != null) {
            for (Map.Entry<String, Object> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), (Serializable) extra.getValue());
            }
        }
        from.startActivity(intent);
        if (finish) {
            from.finish();
        }
    }
}
