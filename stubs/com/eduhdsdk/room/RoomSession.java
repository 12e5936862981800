// Stand-in for the classroom SDK of the room service's maker (not served anywhere): the room's state.
package com.eduhdsdk.room;

public class RoomSession {
    public static boolean isInRoom;
}
