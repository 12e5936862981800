// Stand-in for the room service's classroom SDK (served nowhere): the current room.
package com.eduhdsdk.room;

public class RoomVariable {
    public static String serial;
}
