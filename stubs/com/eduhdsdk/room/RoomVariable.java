// Stand-in for the classroom SDK of the room service's maker (not served anywhere): the current room.
package com.eduhdsdk.room;

public class RoomVariable {
    public static String serial;
}
