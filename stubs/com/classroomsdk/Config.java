// Stand-in for the room service's classroom SDK (served nowhere): its shared settings.
package com.classroomsdk;

public class Config {
    /** The last room link. */
    public static String uriUrl;
    public static boolean isFreedTKRoomManager;
    /** The SDK activity that last stopped. */
    public static String onStopActivityName = "";
}
