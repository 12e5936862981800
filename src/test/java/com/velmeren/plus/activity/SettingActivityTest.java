/*
 * Robolectric tests for SettingActivity, each using a fresh activity built by the field
 * initializer. Document rows should open WebViewActivity with types "1" to "3", the preview box
 * should store its state and back should finish. The version row runs the update check as from
 * settings; awaitUpdateCheck waits out its worker thread, and the tests check the toasts or the
 * storage dialog that follow. A declared notch feature should push the title below the status bar.
 */
package com.velmeren.plus.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.widget.CheckBox;

import com.eduhdsdk.tools.ScreenScale;
import com.eduhdsdk.ui.activity.WebViewActivity;
import com.velmeren.plus.R;
import com.velmeren.plus.util.AutoUpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * JUnit creates a new test object per method, so every test starts from its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(SettingActivity.class);

    static void awaitUpdateCheck(BooleanSupplier answered) throws InterruptedException { // it runs on a thread
        // Polls up to 250 times with 20 ms sleeps, about 5 s, draining the main looper each time
        // so runOnUiThread replies run. On timeout it returns quietly and the caller's assertion
        // fails.
        for (int i = 0; i < 250 && !answered.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void backDocumentsAndPreview() {
        // Row i must start WebViewActivity with type i+1, in this order.
        int[] rows = {R.id.setting_user_agreement_cl, R.id.setting_privacy_protocol_cl, R.id.setting_children_privacy_protocol_cl};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            var document = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), document.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), document.getStringExtra("type"));
        }
        CheckBox preview = activity.findViewById(R.id.setting_equipment_cb);
        assertTrue(preview.isChecked());
        preview.performClick();
        // The default true in this read proves that the click wrote false.
        assertFalse(activity.getSharedPreferences("RoomNuberAndNick", 0).getBoolean("isPreview", true));
        activity.findViewById(R.id.setting_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionRowSaysUpToDateOrFailed() throws Exception {
        File current = File.createTempFile("version", ".json");
        // Version code 1 is expected to be no newer than the installed build, so this file yields
        // the up-to-date toast. The missing path yields the failed toast.
        Files.writeString(current.toPath(), "{\"versionCode\": 1, \"versionName\": \"1.0\", \"downloadUrl\": \"x\"}");
        String[] urls = {current.toURI().toString(), "file:/missing/version.json"};
        int[] toasts = {R.string.update_latest, R.string.update_failed};
        for (int i = 0; i < urls.length; i++) {
            AutoUpdateUtil.updateUrl = urls[i];
            activity.findViewById(R.id.setting_version_cl).performClick();
            int shown = i + 1;
            // Copied into a final local so the lambda can wait for i+1 toasts in total.
            awaitUpdateCheck(() -> ShadowToast.shownToastCount() == shown);
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void newerVersionWithStorageRefusedShowsRoomCheck() throws Exception {
        AutoUpdateUtil.updateUrl = new File("stubs/update/version.json").toURI().toString();
        activity.findViewById(R.id.setting_version_cl).performClick();
        awaitUpdateCheck(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // Refusing storage request 4 after a newer version is found shows the storage dialog,
        // whose message mentions Storage.
        LauncherActivityTest.answer(activity, 4, android.content.pm.PackageManager.PERMISSION_DENIED);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Storage"));
    }

    @Test
    public void notchMovesTitleBelowStatusBar() {
        // Declares the system feature the activity reads as a notched screen; the activity built
        // next therefore sees it during setup.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        Activity notched = Robolectric.setupActivity(SettingActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ConstraintLayout.LayoutParams title = (ConstraintLayout.LayoutParams) notched.findViewById(R.id.setting_title).getLayoutParams();
        assertTrue(ScreenScale.getStatusBarHeight() > 0);
        assertEquals(ScreenScale.getStatusBarHeight(), title.topMargin);
    }
}
