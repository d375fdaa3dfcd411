/*
 * Checks the report tab's sub-tab buttons on a main screen started with its permissions already
 * granted, so no permission dialog interrupts the start. The static helpers are shared with other
 * tests: post sends a form-encoded POST straight to the stub server and parses the JSON reply, and
 * read collects a stream as UTF-8 text. The test follows the fragment in the content container and
 * the search hint for each sub-tab. It then checks the highlight colours while the big-data screen
 * is open and after the main screen comes back.
 */
package com.beldanor.appv2;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.EditText;

import com.beldanor.client.MainActivity;

import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report tab's sub-tabs, from the app's start on a phone where its permissions were granted
 * before (the report tab and the daily report open at once).
 */
public class ReportListFragmentTest extends BackendTest {

    /** Starts the launcher activity with the permissions it asks for already granted. */
    static ActivityController<MainActivity> startApp(BackendTest test) {
        Application app = RuntimeEnvironment.getApplication();
        // The app is granted the same set of permissions it requests, so setup takes the
        // already-granted path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO);
        // The controller is returned rather than the activity, so a test can drive later lifecycle
        // steps itself.
        return test.closeAfter(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** The report search as the user runs it: the keyword typed, then the keyboard's search key. */
    static void search(MainActivity main, String keyword) {
        EditText box = (EditText) main.findViewById(R.id.searchText);
        box.setText(keyword);
        // Unlike the other search helper, this one doesn't idle the main looper, so work posted by
        // the search runs only when something else idles it.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }

    /** The stub backend's answer to a form POST, as the app receives it. */
    static Object post(BackendTest test, String action, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // params alternate name and value, so an odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException. Only values are URL-encoded: ("a", "x y", "b", "1")
        // gives a=x+y&b=1.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(test.server.url() + action).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // try-with-resources closes the output stream, which ends the request body before the
        // response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // nextValue yields a JSONObject, a JSONArray or a plain value depending on the reply's
        // first token, which is why the return type is Object.
        return new JSONTokener(read(c.getInputStream())).nextValue();
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read returns -1 at the end of the stream, which stops the loop; copying 4096-byte chunks
        // into the buffer lets a reply of any length fit.
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        // The bytes are decoded once at the end, so a UTF-8 character split across two chunks
        // still decodes whole.
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int color(int id) {
        // Resolves a colour resource to its int value so it can be compared with a button's
        // current text colour.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    private Fragment child(MainActivity main) throws Exception {
        // Fragment transactions run on the main looper, so idling first makes the content
        // container hold the fragment that the last click chose.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void subTabsSwitchTheListAndBigDataReturnsToThePreviousOne() throws Exception {
        ActivityController<MainActivity> controller = startApp(this);
        MainActivity main = controller.get();
        // The living-area list is the content shown right after start.
        assertTrue(child(main) instanceof LivingAreaFragment);

        main.findViewById(R.id.btnReportAreaReport).performClick();
        assertTrue(child(main) instanceof AreaReportListFragment);
        assertEquals("请输入置业报告名称", ((EditText) main.findViewById(R.id.searchText)).getHint().toString());
        main.findViewById(R.id.btnReportDiary).performClick();
        assertTrue(child(main) instanceof AllDiaryFragment);
        assertEquals("请输入看楼日记名称", ((EditText) main.findViewById(R.id.searchText)).getHint().toString());
        main.findViewById(R.id.btnReportDynamicReport).performClick();
        assertTrue(child(main) instanceof DynamicReportListFragment2);
        assertEquals("请输入分析报告名称", ((EditText) main.findViewById(R.id.searchText)).getHint().toString());
        Button dynamic = (Button) main.findViewById(R.id.btnReportDynamicReport);
        // The selected sub-tab's text is drawn in colorPrimary.
        assertEquals(color(R.color.colorPrimary), dynamic.getCurrentTextColor());

        // 大数据 opens its own screen and holds the highlight while it is open.
        Button bigData = (Button) main.findViewById(R.id.btnBigData);
        bigData.performClick();
        // Big data starts an activity of its own and leaves the content fragment as it was.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BigDataActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(color(R.color.colorPrimary), bigData.getCurrentTextColor());
        assertEquals(color(R.color.common_title_color), dynamic.getCurrentTextColor());
        assertTrue(child(main) instanceof DynamicReportListFragment2);

        // Back from it, the analysis reports' tab is highlighted again.
        controller.pause().stop().restart().resume();
        // Stopping and restarting the main activity stands for coming back from BigDataActivity;
        // the resume must give the highlight back to the dynamic report button.
        assertEquals(color(R.color.colorPrimary), dynamic.getCurrentTextColor());
        assertEquals(color(R.color.common_title_color), bigData.getCurrentTextColor());
        main.findViewById(R.id.btnLivingArea).performClick();
        assertTrue(child(main) instanceof LivingAreaFragment);
        // Each sub-tab sets its own search hint, and the living-area one comes back with it.
        assertEquals("请输入生活圈名称", ((EditText) main.findViewById(R.id.searchText)).getHint().toString());
    }
}
