// Stand-in for the room service's classroom SDK (served nowhere): joining a room
// contacts no server, it only sets the room's state and tells the listener.
package com.eduhdsdk.room;

import android.app.Activity;

import com.eduhdsdk.interfaces.JoinmeetingCallBack;
import com.eduhdsdk.interfaces.MeetingNotify;

import java.util.Map;

public class RoomClient {
    /** The operations server's host. */
    public static String webServer = "portal.example";
    private static final RoomClient INSTANCE = new RoomClient();
    JoinmeetingCallBack joinmeetingCallBack;
    public MeetingNotify meetingNotify;

    public static RoomClient getInstance() {
        return INSTANCE;
    }

    public void regiestInterface(JoinmeetingCallBack callBack, MeetingNotify notify) {
        joinmeetingCallBack = callBack;
        meetingNotify = notify;
    }

    public void joinRoom(Activity activity, Map<String, Object> params) {
        Object serial = params.get("serial");
        if (serial == null || serial.toString().isEmpty()) {
            meetingNotify.onEnterRoomFailed(-1, "no serial");
            return;
        }
        RoomVariable.serial = serial.toString();
        RoomSession.isInRoom = true;
        meetingNotify.joinRoomComplete();
    }
}
