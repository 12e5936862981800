// Stand-in for the room service's classroom SDK (served nowhere): leaving the room.
package com.velmeren.room;

import com.eduhdsdk.interfaces.MeetingNotify;
import com.eduhdsdk.room.RoomClient;
import com.eduhdsdk.room.RoomSession;

public class TKRoomManager {
    private static final TKRoomManager INSTANCE = new TKRoomManager();

    public static TKRoomManager getInstance() {
        return INSTANCE;
    }

    public void leaveRoom() {
        RoomSession.isInRoom = false;
        MeetingNotify notify = RoomClient.getInstance().meetingNotify;
        if (notify != null) {
            notify.onLeftRoomComplete();
        }
    }
}
