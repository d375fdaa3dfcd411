/*
 * Starts the app the way the launcher does and answers each prompt in turn. The positive button of
 * the app's own dialog makes the activity issue a permission request, which Robolectric records.
 * The test grants the request and feeds the answer back through onRequestPermissionsResult, after
 * which the main screen's buttons appear. The decor view is then measured, laid out and drawn into
 * a bitmap; real pixels come from the native graphics mode set on the class.
 */
package com.beldanor.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.beldanor.appv2.BackendTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as a phone makes it: the manifest's launcher activity, the permission dialog
 * answered as a user would, then the main screen, saved to target/screen.png. The README's start
 * command runs this class.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityStartTest extends BackendTest {

    @Test
    public void startOpensTheReportsTabOnceThePermissionsAreGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is read from the launch intent, so the test starts whatever the
        // manifest declares as launcher.
        final Activity main = closeAfter(Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup()).get();

        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请授权", shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button queued, so the permission
        // request exists when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The system's permission prompt, where the user allows everything asked.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // permission is reported as granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);

        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> main.findViewById(R.id.btnLivingArea) != null);
        assertTrue(main.findViewById(R.id.btnBigData).isShown());

        View root = main.getWindow().getDecorView();
        // Exact measure specs force the 480 by 800 size whatever the window is, and layout must
        // follow before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory; PNG is lossless, so the quality argument
        // of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
