// Stand-in for the room service's classroom SDK (served nowhere).
package com.eduhdsdk.interfaces;

public interface JoinmeetingCallBack {
    void callBack(int state);
}
