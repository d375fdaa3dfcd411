/*
 * Base of the app's Robolectric tests. Each test gets a new StubServer, and both Const.HOST and
 * Const.SERVER point at it. After the test, the registered screens are closed, the app's Volley
 * queue is cancelled and stopped, and the server is stopped, in that order. waitFor is how tests
 * let asynchronous answers reach the main looper. realAction and holdBack let a test swap in or
 * delay one backend action.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.os.Looper;

import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.MemberUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stub backend on a free loopback port, with no member signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected StubServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        // With port 0 the system picks the port, so the URL is read from the server afterwards.
        server = new StubServer(0);
        // Set before any screen or request is built, so requests using either constant reach the
        // stub.
        Const.HOST = Const.SERVER = server.url();
        // The member held by MemberUtils.getInstance() is cleared so that one set by an earlier
        // test does not carry over.
        MemberUtils.getInstance().setCurrentMember(null);
    }

    /**
     * Closes the screen after the test, as leaving it does; a screen left open keeps its timers
     * and threads, which would reach the main looper in later tests.
     */
    protected <T extends Activity> ActivityController<T> closeAfter(ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    @After
    public void stopBackend() {
        for (ActivityController<?> screen : screens) {
            // Screens close first, while the queue and server are still up.
            screen.close();
        }
        // Answers still on their way would otherwise reach the next test's main looper. Each test's
        // application has a queue of its own, whose dispatcher threads end here.
        AppContext.getInstance().getVolleyReqQueue().cancelAll(request -> true);
        AppContext.getInstance().getVolleyReqQueue().stop();
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what is posted to the main looper, such as responses delivered there.
            shadowOf(Looper.getMainLooper()).idle();
            // The pause lets the server and dispatcher threads make progress between checks.
            Thread.sleep(10);
        }
    }

    /** The stub backend's own action for a key, to hand on to from one a test puts in its place. */
    protected StubServer.Action realAction(String key) {
        // Reads StubServer's private actions map; a key with no action gives null.
        return ReflectionHelpers.<Map<String, StubServer.Action>>getField(server, "actions").get(key);
    }

    /** Puts the stub backend's own action for a key back in place, its answer held until the latch opens. */
    protected void holdBack(String key, CountDownLatch answer) {
        final StubServer.Action real = realAction(key);
        // The replacement blocks the server's handling of that request on the latch, then answers
        // exactly as the real action would.
        server.on(key, p -> {
            answer.await();
            return real.handle(p);
        });
    }
}
