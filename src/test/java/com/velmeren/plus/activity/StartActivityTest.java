/*
 * Robolectric tests for how StartActivity routes its start intent. As task root, a launcher intent
 * opens LauncherActivity and finishes; a relaunch or a NO_HISTORY intent only finishes. A room
 * link passes its parameters on to LauncherActivity, which joins after permission 4. A link
 * arriving during a room either keeps that room, for the same serial, or leaves it and sets the
 * room-manager flag.
 */
package com.velmeren.plus.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.classroomsdk.Config;
import com.eduhdsdk.room.*;
import com.velmeren.plus.util.AutoUpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private static Activity start(Intent intent, boolean taskRoot) {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, intent);
        // Set on the shadow before setup, because the activity reads the task-root state while
        // being created.
        shadowOf(controller.get()).setIsTaskRoot(taskRoot);
        return controller.setup().get();
    }

    private static Intent link(String query) {
        // Room parameters come from the query and are read by name, so the tests vary their order.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("enterroomnew://room?" + query));
    }

    @Test
    public void launcherOpensPortalAndFinishes() {
        Activity activity = start(LAUNCHER, true);
        assertEquals(LauncherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relaunchAndNoHistoryOnlyFinish() {
        Intent noHistory = new Intent(LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        for (Activity activity : new Activity[]{start(LAUNCHER, false), start(noHistory, true)}) {
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void linkJoinsItsRoom() {
        RoomSession.isInRoom = false;
        // A missing update file keeps any update dialog out of the join flow.
        AutoUpdateUtil.updateUrl = "file:/missing";
        Intent login = shadowOf(start(link("nickname=Ann&serial=123&userrole=2"), true)).getNextStartedActivity();
        // Robolectric records started intents without launching them, so the LauncherActivity is
        // built by hand from the captured intent.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, login).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LauncherActivityTest.answer(launcher, 4, android.content.pm.PackageManager.PERMISSION_GRANTED);
        assertEquals("123", RoomVariable.serial);
        assertEquals("Ann", launcher.getSharedPreferences("RoomNuberAndNick", 0).getString("Nick", ""));
    }

    @Test
    public void linkInRoomStaysOrLeaves() {
        RoomSession.isInRoom = true;
        RoomVariable.serial = "123";
        // Same serial as the current room: the activity finishes, the room stays and the manager
        // flag stays false.
        assertTrue(start(link("serial=123&nickname=Ann"), true).isFinishing());
        assertTrue(RoomSession.isInRoom);
        assertFalse(Config.isFreedTKRoomManager);
        // A different serial leaves the current room and sets the flag.
        start(link("nickname=Ann&serial=456"), true);
        assertFalse(RoomSession.isInRoom);
        assertTrue(Config.isFreedTKRoomManager);
    }
}
