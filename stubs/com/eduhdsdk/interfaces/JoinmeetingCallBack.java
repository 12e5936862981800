// Stand-in for the classroom SDK of the room service's maker (not served anywhere).
package com.eduhdsdk.interfaces;

public interface JoinmeetingCallBack {
    void callBack(int state);
}
