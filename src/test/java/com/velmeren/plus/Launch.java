package com.velmeren.plus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.eduhdsdk.room.RoomSession;
import com.eduhdsdk.room.RoomVariable;
import com.velmeren.plus.activity.StartActivity;
import com.velmeren.plus.util.AutoUpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run under Robolectric (the app's host here): not a test, it asserts nothing.
 * It opens StartActivity as the launcher does, or with -Dlink=enterroomnew://..., then each activity
 * that the one before started; it prints each with its extras and what it shows or asks, and draws
 * each screen to target/screens/. The update address points at stubs/update/version.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void run() throws Exception {
        AutoUpdateUtil.updateUrl = new File("stubs/update/version.json").toURI().toString();
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        new File("target/screens").mkdirs();
        for (int screen = 1; intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Thread.sleep(300); // the update check reads its file off the main thread
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(screen + ". " + activity.getClass().getSimpleName() + " extras=" + intent.getExtras());
            View wbview = activity.findViewById(R.id.wbview);
            if (wbview != null) {
                System.out.println("   portal: " + shadowOf((WebView) wbview).getLastLoadedUrl());
            }
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            if (asked != null) {
                System.out.println("   asks " + Arrays.toString(asked.requestedPermissions) + " (" + asked.requestCode + ")");
            }
            System.out.println("   in room: " + RoomSession.isInRoom + (RoomSession.isInRoom ? " " + RoomVariable.serial : "")
                    + (activity.isFinishing() ? ", finished" : ""));
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            do { // the permission requests' own intents are the system's, not screens of the app
                intent = shadow.getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }
}
