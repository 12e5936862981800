// Stand-in for the classroom SDK of the room service's maker (not served anywhere): its shared settings.
package com.classroomsdk;

public class Config {
    /** The last room link. */
    public static String uriUrl;
    public static boolean isFreedTKRoomManager;
    /** The SDK activity that last stopped. */
    public static String onStopActivityName = "";
}
