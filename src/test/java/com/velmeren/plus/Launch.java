/*
 * Walks the app's start-up screens under Robolectric and records each one. It begins with a
 * launcher intent, or a VIEW intent for the "link" system property, aimed at StartActivity. It
 * then builds every activity the previous one started, letting its update check and posted work
 * finish. For each screen it prints the class, extras, finishing state, loaded portal URL, pending
 * permission request and room state, and saves a PNG of the window. The walk stops when no further
 * activity with a component was started.
 */
package com.velmeren.plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.eduhdsdk.room.*;
import com.velmeren.plus.activity.StartActivity;
import com.velmeren.plus.util.AutoUpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import java.io.*;
import java.util.Arrays;

/** The app's start (see README) under Robolectric, its host here; not a test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void run() throws Exception {
        // Points the update check at a local version file so no network is touched.
        AutoUpdateUtil.updateUrl = new File("stubs/update/version.json").toURI().toString();
        String link = System.getProperty("link", "");
        // An empty property, the default, means a plain launcher start.
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Setting the class makes even the VIEW link go to StartActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        new File("target/screens").mkdirs();
        for (int screen = 1; intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Thread.sleep(300); // the update check reads its file off the main thread
            // Runs the work queued on the main looper, including the update check's runOnUiThread
            // reply.
            shadowOf(Looper.getMainLooper()).idle();
            String name = activity.getClass().getSimpleName();
            System.out.println(screen + ". " + name + " extras=" + intent.getExtras() + (activity.isFinishing() ? ", finished" : ""));
            View webView = activity.findViewById(R.id.wbview);
            if (webView != null) {
                System.out.println("   portal: " + shadowOf((WebView) webView).getLastLoadedUrl());
            }
            var asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                System.out.println("   asks " + Arrays.toString(asked.requestedPermissions) + " (" + asked.requestCode + ")");
            }
            if (RoomSession.isInRoom) {
                System.out.println("   in room " + RoomVariable.serial);
            }
            View root = activity.getWindow().getDecorView();
            // NATIVE graphics mode makes draw produce real pixels; a zero width or height would
            // make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screens/" + screen + "-" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            do { // skips the system's permission screens
                // Each call takes the next started intent in order, so intents without a component
                // are consumed and passed over.
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }
}
