package com.velmeren.plus.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.classroomsdk.Config;
import com.classroomsdk.utils.IntentUtil;
import com.eduhdsdk.room.RoomSession;
import com.eduhdsdk.room.RoomVariable;
import com.velmeren.plus.R;
import com.velmeren.room.TKRoomManager;

import java.util.HashMap;
import java.util.Map;

public class StartActivity extends Activity {
    public static final String TAG = "StartActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: flags_" + getIntent().getFlags());
        setContentView(R.layout.activity_start);
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null && intent.getData().toString().startsWith("enterroomnew://")) {
            // 正常 uri 跳转到房间
            Uri uris = intent.getData();

            Config.uriUrl = uris.toString();

            Map<String, Object> params = getH5Params(Config.uriUrl);

            // When a room is already open, the link only decides whether to leave it. This
            // activity finishes either way without opening LauncherActivity.
            if (RoomSession.isInRoom) {
                if (params != null && params.size() > 0) {
                    // Serials are compared as strings. If params has no serial, the else branch
                    // leaves the current room.
                    if (params.get("serial") != null && params.get("serial").equals(RoomVariable.serial)) {
                        // 房间号相同 不退出
                        Config.isFreedTKRoomManager = false;


                    } else { // 房间号不同 退出房间
                        Config.isFreedTKRoomManager = true;
                        TKRoomManager.getInstance().leaveRoom();
                    }
                }
                finish();
            } else {
                // A link that arrives while the device-testing screen was the last stopped
                // activity is dropped. Only Config.uriUrl keeps it.
                if (Config.onStopActivityName.equals("DeviceTestingActivity")) {
                    finish();
                } else {
                    Config.uriUrl = uris.toString();
                    Map<String, Object> extraValue = new HashMap<>();
                    extraValue.put("uriUrl", uris.toString());
                    IntentUtil.getInstance().intentMainToMoudle(this, LauncherActivity.class, 0, extraValue, true);
                }
            }
        } else if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
            finish();
            return;
        } else {
            // A launcher MAIN intent that lands outside the task root means the app's task already
            // exists, so finishing brings the existing screen back instead of stacking a new
            // launcher.
            if (!isTaskRoot()) {
                final String action = intent.getAction();
                Log.d(TAG, "onCreate: action_" + action);
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
            IntentUtil.getInstance().intentMainToMoudle(this, LauncherActivity.class, 0, null, true);
        }
    }

    private Map<String, Object> getH5Params(String uriUrl) {
        Map<String, Object> params = new HashMap<>();
        String decode = Uri.decode(uriUrl);
        String[] param = decode.substring(decode.indexOf('?') + 1).split("&");
        for (int i = 0; i < param.length; i++) {
            String[] keys = param[i].split("=");
            if (keys.length > 1) {
                params.put(keys[0], keys[1]);
            }
        }

        return params;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
