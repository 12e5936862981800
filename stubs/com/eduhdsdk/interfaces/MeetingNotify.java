// Stand-in for the room service's classroom SDK (served nowhere): the room's events.
package com.eduhdsdk.interfaces;

public interface MeetingNotify {
    void joinRoomComplete();
    void onClassBegin();
    void onWarning(int state);
    void onCameraDidOpenError();
    void onKickOut(int reason, String roomid);
    void onEnterRoomFailed(int reason, String err);
    void onClassDismiss();
    void onLeftRoomComplete();
    void onOpenEyeProtection(boolean r);
}
