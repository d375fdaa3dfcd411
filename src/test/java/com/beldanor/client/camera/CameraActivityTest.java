/*
 * Drives the AR camera screen the main screen opens and checks the labels it shows against the
 * backend's own rows. openCamera starts the main screen, catches the camera intent it starts for a
 * result and builds the camera activity by hand, adding an orientation sensor and a back camera
 * before it starts. The tests then reach the fragment's private cameraTagBiz, its renderer and the
 * renderer's ppList by reflection, wait until the query dialog is gone and the label names match
 * what expected works out within 800 m of 22.545324, 114.066476, and can draw a frame through a
 * recording GL10. Some tests change backend answers with server.on before opening the screen.
 */
package com.beldanor.client.camera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.beldanor.appv2.model.PublicPlace;
import com.beldanor.client.MainActivity;
import com.beldanor.client.MainScreenTest;
import com.beldanor.client.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AR camera ("实景") from the main screen: the device check, the labels of the places and
 * buildings within 800 m of the location fix for each filter, and leaving back to the main screen.
 * Robolectric's camera and orientation sensor stand in for the device; a recording GL10 plays the
 * GL thread.
 */
public class CameraActivityTest extends MainScreenTest {

    private MainActivity main;
    private Intent cameraIntent;
    private ActivityController<CameraActivity> camera;

    /** Taps 实景 on the main screen and opens the camera screen it asks for. */
    private void openCamera() throws Exception {
        main = startMain();
        main.findViewById(R.id.toolbarCamera).performClick();
        // The camera intent is started for a result, so the main screen can get the result back
        // when the camera closes.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertTrue(progressShowing("正在打开摄像头"));
        cameraIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        // The main screen is paused and stopped as it would be under the camera screen, so the
        // later restart and receiveResult follow a real return.
        mainController.pause().stop();

        // create() alone runs first so the sensor and camera info can be added to the activity's
        // own services before start and resume.
        camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).create();
        SensorManager sm = (SensorManager) camera.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        camera.start().postCreate(null).resume().visible();
        // Every later step reads the fragment's view, so it has to be inflated first.
        waitFor(() -> fragment().getView() != null);
    }

    private CameraFragment fragment() {
        return camera.get().cameraFragment;
    }

    private CameraTagOpenglRender render() {
        // The field names must match the private fields of CameraFragment and CameraTagBiz;
        // ReflectionHelpers fails when one is missing.
        CameraTagBiz biz = ReflectionHelpers.getField(fragment(), "cameraTagBiz");
        return ReflectionHelpers.getField(biz, "render");
    }

    private static boolean progressShowing(String message) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()
                    && (message == null || message.equals(shadowOf((ProgressDialog) d).getMessage().toString()))) {
                return true;
            }
        }
        return false;
    }

    /** The names on the labels the renderer holds, merged labels giving each of theirs. */
    private List<String> labels() {
        // ppList is null before the first answer, which gives an empty list so waits can keep
        // polling.
        List<PublicPlace> list = ReflectionHelpers.getField(render(), "ppList");
        List<String> names = new ArrayList<>();
        if (list == null) {
            return names;
        }
        for (PublicPlace pp : list) {
            if (pp.isCombine()) {
                // For merged labels only the even-indexed entries of the combined list are taken
                // as names.
                for (int i = 0; i < pp.getCombineDisplaNameList().size(); i += 2) {
                    names.add(pp.getCombineDisplaNameList().get(i));
                }
            } else {
                names.add(pp.getDisplayName());
            }
        }
        return names;
    }

    private static String label(String name) {
        // Names over 7 characters are cut to 7 followed by "...", as the labels show them; a
        // 10-character name keeps its first 7.
        return name.length() > 7 ? name.substring(0, 7) + "..." : name;
    }

    /** The labels expected within 800 m of the default fix: places of the types, and buildings. */
    private Set<String> expected(String[] types, boolean buildings) {
        Set<String> names = new HashSet<>();
        for (String type : types) {
            // PP_METRO takes rail stations, named with the suffix "站" added, as well as POI rows
            // of that type.
            if (type.equals("PP_METRO")) {
                for (JSONObject s : server.data.all("railStations")) {
                    if (metres(22.545324, 114.066476, s.optDouble("lat"), s.optDouble("lng")) <= 800) {
                        names.add(label(s.optString("name") + "站"));
                    }
                }
            }
            for (JSONObject pp : server.data.all("pois")) {
                // The 800 m limit is inclusive and measured with metres from the fixed point, the
                // same fix relocation expects on the map.
                if (pp.optString("type").equals(type) && metres(22.545324, 114.066476, pp.optDouble("lat"), pp.optDouble("lng")) <= 800) {
                    names.add(label(pp.optString("name")));
                }
            }
        }
        if (buildings) {
            for (JSONObject b : server.data.all("buildings")) {
                if (metres(22.545324, 114.066476, b.optDouble("lat"), b.optDouble("lng")) <= 800) {
                    names.add(label(b.optString("name")));
                }
            }
        }
        return names;
    }

    /** Draws one frame as the GL thread would and returns the GL calls made, by name. */
    private List<String> drawFrame() {
        final List<String> calls = new ArrayList<>();
        final int[] next = {1};
        // The proxy records every GL call's name; glGenTextures(n, ids, offset) gets ids counting
        // up from 1, filled from offset on.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, args) -> {
            calls.add(m.getName());
            if (m.getName().equals("glGenTextures")) {
                int[] ids = (int[]) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) {
                    // next is local to each drawFrame, so every frame starts its ids at 1 again,
                    // as a fresh GL context would.
                    ids[(Integer) args[2] + i] = next[0]++;
                }
            }
            return null;
        });
        CameraTagOpenglRender render = render();
        render.onSurfaceCreated(gl, null);
        // Size 480 x 800 is given so the renderer has a viewport before it draws.
        render.onSurfaceChanged(gl, 480, 800);
        render.onDrawFrame(gl);
        return calls;
    }

    private static int count(List<String> calls, String name) {
        int n = 0;
        for (String c : calls) {
            n += c.equals(name) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theCameraShowsTheNearbyPlacesTurnsWithTheCompassAndReturnsToTheMainScreen() throws Exception {
        openCamera();
        // The camera picture.
        SurfaceView surface = (SurfaceView) fragment().getView().findViewById(R.id.cameraSurface);
        // The callbacks are iterated over a copy, so a callback that adds or removes itself does
        // not disturb the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
        }
        Camera device = ReflectionHelpers.getField(fragment(), "camera");
        assertTrue(shadowOf(device).isPreviewing());

        // "全部" at the first fix: schools, metro stations and buildings within 800 m.
        final Set<String> all = expected(new String[]{"PP_DEGREE", "PP_METRO"}, true);
        // Labels arrive in later answers, so the test waits both for the dialog to go and for the
        // set of names to match.
        waitFor(() -> !progressShowing("正在查询周边信息") && new HashSet<>(labels()).equals(all));
        // Comparing sizes as well as sets shows no name appears twice among the labels.
        assertEquals(all.size(), labels().size());
        List<PublicPlace> placed = ReflectionHelpers.getField(render(), "ppList");
        for (PublicPlace pp : placed) {
            if (!pp.isCombine() && pp.getDisplayName().equals("中心天元")) {
                // North-east of the fix, 319 m away: ahead and to the right.
                assertEquals("319米>", pp.getDisplayName2());
                assertTrue(pp.getTranslateX() > 0 && pp.getTranslateZ() < 0);
            }
        }
        List<String> gl = drawFrame();
        // One glDrawArrays per placed label, plus one more call.
        assertEquals(placed.size() + 1, count(gl, "glDrawArrays"));
        // A new GL context, as after a pause that took it, gets the labels' and compass's
        // textures anew.
        assertEquals(1, count(drawFrame(), "glGenTextures"));

        // The compass turns the view; 复位 turns it back.
        SensorManager sm = (SensorManager) camera.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{90f, 0f, 0f}).build());
        // An orientation value of 90 sets rota straight to 90, with no smoothing, since the check
        // follows the event at once.
        assertEquals(90f, render().rota, 0);
        camera.get().findViewById(R.id.toolbarReset).performClick();
        assertEquals(0f, render().rota, 0);

        // Back leaves the camera; the main screen's dialog goes and its tab comes back.
        camera.get().findViewById(R.id.btnBack).performClick();
        assertTrue(camera.get().isFinishing());
        // The result code is read before destroy and handed to the main screen later, as the
        // system would deliver it.
        int result = shadowOf(camera.get()).getResultCode();
        camera.pause().stop().destroy();
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceDestroyed(shadowOf(surface).getFakeSurfaceHolder());
        }
        // After the camera screen is destroyed, cameraTagBiz must no longer be registered with the
        // sensor manager, and the camera device must be released.
        assertFalse(shadowOf(sm).hasListener(ReflectionHelpers.getField(fragment(), "cameraTagBiz")));
        assertTrue(shadowOf(device).isReleased());
        shadowOf(main).receiveResult(cameraIntent, result, null);
        // restart, start and resume bring the main screen back from stopped after the result has
        // been delivered.
        mainController.restart().start().resume();
        assertFalse(progressShowing("正在打开摄像头"));
        assertEquals(R.drawable.ic_main_menu_report_selected, imageOf((ImageView) main.findViewById(R.id.imgBtnAreaReport)));
        assertEquals(R.drawable.camera_normal, imageOf((ImageView) main.findViewById(R.id.imgCamera)));
    }

    @Test
    public void eachFilterShowsItsKindOfPlaces() throws Exception {
        openCamera();
        // The labels of the first fix come first; their dialog keeps the buttons from the user.
        waitFor(() -> !progressShowing("正在查询周边信息") && !labels().isEmpty());
        // Each filter is tapped only once the dialog is gone, since the dialog keeps taps from the
        // user.
        camera.get().findViewById(R.id.btnSchool).performClick();
        final Set<String> schools = expected(new String[]{"PP_DEGREE"}, false);
        waitFor(() -> !progressShowing("正在查询周边信息") && new HashSet<>(labels()).equals(schools));

        camera.get().findViewById(R.id.btnMetro).performClick();
        final Set<String> metro = expected(new String[]{"PP_METRO"}, false);
        waitFor(() -> !progressShowing("正在查询周边信息") && new HashSet<>(labels()).equals(metro));

        camera.get().findViewById(R.id.btnBuilding).performClick();
        final Set<String> buildings = expected(new String[0], true);
        waitFor(() -> !progressShowing("正在查询周边信息") && new HashSet<>(labels()).equals(buildings));
        assertEquals(buildings.size(), labels().size());
        // A frame is drawn with only building labels to check drawing works for them before
        // switching back to all.
        drawFrame();

        camera.get().findViewById(R.id.btnAll).performClick();
        final Set<String> all = expected(new String[]{"PP_DEGREE", "PP_METRO"}, true);
        waitFor(() -> !progressShowing("正在查询周边信息") && new HashSet<>(labels()).equals(all));
        // The All button's background must come from its selected drawable once all labels are
        // back.
        assertEquals(R.drawable.camera_search_type_all_selected, shadowOf(camera.get().findViewById(R.id.btnAll).getBackground()).getCreatedFromResId());
        camera.pause().stop().destroy();
    }

    @Test
    public void aFilterTappedAfterTheScreenWasRecreatedShowsItsPlaces() throws Exception {
        openCamera();
        waitFor(() -> !progressShowing("正在查询周边信息") && !labels().isEmpty());
        // recreate() builds a new activity and fragment, and fragment() and render() then read the
        // new ones, so the filter tap goes to the recreated screen.
        camera.recreate();
        waitFor(() -> !progressShowing("正在查询周边信息") && !labels().isEmpty());
        camera.get().findViewById(R.id.btnMetro).performClick();
        final Set<String> metro = expected(new String[]{"PP_METRO"}, false);
        waitFor(() -> !progressShowing("正在查询周边信息") && new HashSet<>(labels()).equals(metro));
        camera.pause().stop().destroy();
    }

    @Test
    public void theBuildingsShowWhenNoPlaceIsNear() throws Exception {
        // No place within reach: "全部" still shows the buildings.
        server.on("/appv2.do?buildingPoiList", p -> new JSONArray());
        openCamera();
        final Set<String> buildings = expected(new String[0], true);
        waitFor(() -> !progressShowing("正在查询周边信息") && new HashSet<>(labels()).equals(buildings));
        camera.pause().stop().destroy();
    }

    @Test
    public void thePlacesShowWhenTheBuildingListFails() throws Exception {
        // Every buildingList request throws, so the building labels fail while the places still
        // arrive.
        server.on("/appv2.do?buildingList", p -> {
            throw new Exception("server down");
        });
        openCamera();
        final Set<String> places = expected(new String[]{"PP_DEGREE", "PP_METRO"}, false);
        waitFor(() -> !progressShowing("正在查询周边信息") && new HashSet<>(labels()).equals(places));
        // A failed building list shows this toast text, while the place labels still appear.
        assertEquals("服务器异常，请重试", ShadowToast.getTextOfLatestToast());
        camera.pause().stop().destroy();
    }

    @Test
    public void anUnsupportedModelGetsNoCamera() throws Exception {
        // With every supported model row removed, the device's model matches none of them.
        for (JSONObject m : server.data.all("cameraModels")) {
            server.data.remove("cameraModels", m);
        }
        main = startMain();
        // Resetting toasts means the wait below can only be met by a toast the tap shows.
        ShadowToast.reset();
        main.findViewById(R.id.toolbarCamera).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您的手机暂不支持实景功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // A null message checks that no progress dialog of any kind was left showing.
        assertFalse(progressShowing(null));
    }
}
