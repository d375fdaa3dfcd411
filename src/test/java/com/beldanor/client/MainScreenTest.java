/*
 * Brings the app's main screen up under Robolectric for each test and takes it down afterwards,
 * and gives subclasses helpers for the map tab, shown images and distances. startMain keeps its
 * controller in mainController, which closeMain reads after every test, so a subclass that starts
 * the screen some other way leaves closeMain nothing to do. openMapTab expects the MainActivity
 * that startMain returned.
 */
package com.beldanor.client;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.baidu.mapapi.map.MapView;
import com.beldanor.appv2.BackendTest;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the main screen as a phone does (the manifest's launcher activity, its permission dialog
 * answered with OK and every permission granted) and closes it after the test.
 */
public abstract class MainScreenTest extends BackendTest {
    protected ActivityController<MainActivity> mainController;

    protected MainActivity startMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // any dialog it shows while starting is already up when the next line looks for it.
        mainController = Robolectric.buildActivity(MainActivity.class, launch).setup();
        final MainActivity main = mainController.get();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog showing, the grant steps are skipped and the screen is used as it came
        // up.
        if (ask != null && ask.isShowing()) {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Running the main looper lets the click's posted work run, so the permission request
            // is recorded before it is read on the next line.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // new int[n] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
            // requested permission is reported as granted, matching the grant made just above.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        // The living-area button stands for the main layout having been inflated; without this
        // wait, callers could look up views that are not there yet.
        waitFor(() -> main.findViewById(R.id.btnLivingArea) != null);
        // The system's permission screen is no screen of the app's.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
        }
        // Plain started activities are drained as well, so a subclass's own getNextStartedActivity
        // sees only what its taps start.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /**
     * Opens the map tab and waits, as the user must, for the map's first answer: its
     * "正在查询服务器" dialog cannot be dismissed, so nothing else can be tapped before it goes.
     */
    protected void openMapTab(final MainActivity main) throws Exception {
        main.findViewById(R.id.btnMap).performClick();
        // The progress dialog is checked first because taps are not possible while it shows; the
        // overlays show that the first map answer has been drawn.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            MapView map = (MapView) main.findViewById(R.id.bmapView);
            return map != null && !map.getMap().overlays.isEmpty();
        });
    }

    @After
    public void closeMain() {
        // mainController is null when the test never called startMain, and the isDestroyed check
        // skips a screen the test already took down itself.
        if (mainController != null && !mainController.get().isDestroyed()) {
            mainController.pause().stop().destroy();
        }
    }

    /** The drawable resource an image view shows. */
    protected static int imageOf(ImageView view) {
        Drawable d = view.getDrawable();
        // Returns 0 when the view has no drawable, which matches no resource id, so an
        // assertEquals against a drawable id fails instead of throwing.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** The great-circle distance in metres between two points. */
    protected static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // Haversine term; taking the square root and asin of it gives the central angle, which the
        // mean Earth radius of 6371008.8 m turns into metres.
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        // Example: two points one degree of latitude apart give dLat of 0.0174533 rad, h of about
        // 7.615e-5, and 2 * 6371008.8 * asin(0.0087265), about 111195 m.
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }
}
