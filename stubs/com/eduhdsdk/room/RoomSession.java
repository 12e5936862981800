// Stand-in for the room service's classroom SDK (served nowhere): the room's state.
package com.eduhdsdk.room;

public class RoomSession {
    public static boolean isInRoom;
}
