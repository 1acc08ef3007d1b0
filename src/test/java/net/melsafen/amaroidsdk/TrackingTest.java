/*
 * Runs the tracker end to end under Robolectric against a local AnalyticsServer. Before each test,
 * setUp points amaroid.server at a fresh server, gives the app amaroidId 4242 in its manifest
 * meta-data and drops the Tracker singleton. The test then makes tracking calls and reads the
 * server's requests back one by one, in the order they arrived. In every test here a fresh
 * tracker's first request is the session, so the checks start there. The tests cover how view
 * subjects are named, the fields of each kind of request, session renewal, the manifest switches
 * that turn tracking off, auto-tracking of resumed activities, the crash handler and the Unity
 * wrapper.
 */
package net.melsafen.amaroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import net.melsafen.amaroidsdk.server.AnalyticsServer;
import net.melsafen.wrapper.UnityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * These fixtures get their page names from their simple class names, except NamedActivity,
     * whose TrackName takes precedence.
     */
    public static class PlainActivity extends Activity {
    }

    @TrackName("Named screen")
    public static class NamedActivity extends Activity {
    }

    public static class PlainFragment extends android.app.Fragment {
    }

    public static class SupportActivity extends FragmentActivity {
    }

    public static class SupportFragment extends android.support.v4.app.Fragment {
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private AnalyticsServer server;

    /**
     * The live meta-data of Robolectric's package manager. Whatever a test puts here or removes is
     * what the tracker reads as the app's manifest on its next call.
     */
    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    @Before
    public void setUp() throws Exception {
        // The server is started and the property set before any tracking call, because the client
        // reads the address on each request.
        server = new AnalyticsServer();
        System.setProperty("amaroid.server", server.getAddress());
        metaData().putInt("net.melsafen.amaroidsdk.amaroidId", 4242);
        newTracker();
    }

    /** Each test starts as a new process would, with a Tracker that has no session or tags. */
    private static void newTracker() throws Exception {
        // Clears Tracker's private static field instance by reflection, so the next call builds a
        // tracker with no session or tags. Renaming that field breaks every test here.
        Field instance = Tracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the next request the server received and fails unless it went to the given path;
     * returns its JSON body.
     */
    private JsonObject next(String path) throws InterruptedException {
        AnalyticsServer.Request request = server.next();
        assertEquals(path, request.path);
        return request.body;
    }

    /** The first submission opens a session; returns the submission that follows it. */
    private JsonObject afterSession(String path) throws InterruptedException {
        next("session");
        return next(path);
    }

    @Test
    public void viewSubjectsArriveWithTheirNames() throws Exception {
        Activity plain = Robolectric.setupActivity(PlainActivity.class);
        PlainFragment fragment = new PlainFragment();
        // Both fragments are attached before tracking, because their names carry the host
        // activity, as in PlainActivity#PlainFragment. The support manager's commit is only
        // queued, so executePendingTransactions is needed to run it.
        plain.getFragmentManager().beginTransaction().add(fragment, "plain").commitNow();
        SupportActivity supportActivity = Robolectric.setupActivity(SupportActivity.class);
        SupportFragment supportFragment = new SupportFragment();
        supportActivity.getSupportFragmentManager().beginTransaction().add(supportFragment, "support").commit();
        supportActivity.getSupportFragmentManager().executePendingTransactions();

        TrackHelper.trackViewSubject(app, "Home");
        TrackHelper.trackViewSubject(app, plain);
        TrackHelper.trackViewSubject(app, Robolectric.setupActivity(NamedActivity.class));
        TrackHelper.trackViewSubject(app, fragment);
        TrackHelper.trackViewSubject(app, supportFragment);

        assertEquals("Home", afterSession("pageview").get("pageViewId").getAsString());
        assertEquals("PlainActivity", next("pageview").get("pageViewId").getAsString());
        assertEquals("Named screen", next("pageview").get("pageViewId").getAsString());
        assertEquals("PlainActivity#PlainFragment", next("pageview").get("pageViewId").getAsString());
        assertEquals("SupportActivity#SupportFragment", next("pageview").get("pageViewId").getAsString());

        assertThrows(IllegalArgumentException.class, () -> TrackHelper.trackViewSubject(app, 42));
    }

    @Test
    public void eventPushAndExceptionArriveWithAllTheirFields() throws Exception {
        TrackHelper.trackEvent(app, "shop", 3L, "buy", "coins");
        TrackHelper.trackPush(app, 77L, "open", "inbox", "uuid-1");
        // The three requests arrive in call order, after the one session they share.
        TrackHelper.trackFatalException(app, new IllegalStateException("broken", new RuntimeException("cause")));

        JsonObject event = afterSession("event");
        assertEquals("shop", event.get("category").getAsString());
        assertEquals(3L, event.get("value").getAsLong());
        assertEquals("buy", event.get("eventActionId").getAsString());
        assertEquals("coins", event.get("eventTargetId").getAsString());
        assertEquals("4242", event.get("amaroidId").getAsString());

        JsonObject push = next("push");
        assertEquals(77L, push.get("pushMessageId").getAsLong());
        assertEquals("open", push.get("userAction").getAsString());
        assertEquals("inbox", push.get("eventTarget").getAsString());
        assertEquals("uuid-1", push.get("uuid").getAsString());

        JsonObject exception = next("exception");
        String detail = exception.get("exceptionDetail").getAsString();
        // The detail is the stack trace with CRLF line ends: the exception line, its frames each
        // starting with a tab and at, then the cause on a line of its own.
        assertTrue(detail.startsWith("java.lang.IllegalStateException: broken\r\n\tat "));
        assertTrue(detail.contains("\r\njava.lang.RuntimeException: cause\r\n"));
        // The hash code sent is String.hashCode of that exact detail text.
        assertEquals(detail.hashCode(), exception.get("exceptionHashCode").getAsInt());
    }

    @Test
    public void sessionCarriesTheDeviceAndTagsAndIsRenewedWhenUnknown() throws Exception {
        // Tags set before the first call go into the session request.
        TrackHelper.setTags("tag-a", "tag-b", "tag-c");
        TrackHelper.trackViewSubject(app, "Home");

        JsonObject session = next("session");
        assertEquals("4242", session.get("amaroidId").getAsString());
        assertEquals(app.getPackageName(), session.get("packageName").getAsString());
        assertEquals("tag-a", session.get("tag1").getAsString());
        assertEquals("tag-c", session.get("tag3").getAsString());
        assertEquals(Build.MODEL, session.get("hostModel").getAsString());
        assertEquals(Build.VERSION.SDK_INT, session.get("hostApiLevel").getAsInt());
        // A density of 160 and a layout ending in normal are Robolectric's default screen.
        assertEquals(160, session.get("hostDensity").getAsInt());
        assertTrue(session.get("hostLayout").getAsString().endsWith(" normal"));
        // A fresh tracker with nothing stored sends no preSession.
        assertFalse(session.has("preSession"));
        long sessionId = next("pageview").get("sessionId").getAsLong();
        assertEquals(TrackHelper.getSessionId().longValue(), sessionId);

        // A stored session that the server never opened is dropped and reported by the next one.
        newTracker();
        // Stores session 31 under the tracker's preference key, as an earlier process would have;
        // the server never opened it. The expected trace: the page view goes out with 31, the
        // server refuses it with ERROR_UNKNOWN_SESSION, a new session goes out with preSession 31,
        // and the page view is sent again under the new id and accepted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("MELSAFEN_ANALYTICS_SESSION_ID", 31L).apply();
        TrackHelper.trackViewSubject(app, "Again");
        AnalyticsServer.Request refused = server.next();
        assertEquals(31L, refused.body.get("sessionId").getAsLong());
        assertEquals(AnalyticsServer.ERROR_UNKNOWN_SESSION, refused.errorCode);
        assertEquals(31L, next("session").get("preSession").getAsLong());
        AnalyticsServer.Request resent = server.next();
        assertEquals("Again", resent.body.get("pageViewId").getAsString());
        assertEquals(0, resent.errorCode);
        assertEquals(TrackHelper.getSessionId().longValue(), resent.body.get("sessionId").getAsLong());
    }

    @Test
    public void nothingIsSentWhenTrackingIsOff() throws Exception {
        // Four calls, one per switch: no amaroidId, ENABLE false, VERSION 134, then VERSION 135.
        // Only the last may reach the server. The assertion below proves this, because its session
        // and event are the first requests received.
        metaData().remove("net.melsafen.amaroidsdk.amaroidId");
        TrackHelper.trackEvent(app, "no id", null, null, null);
        metaData().putInt("net.melsafen.amaroidsdk.amaroidId", 4242);
        metaData().putBoolean("net.melsafen.amaroidsdk.ENABLE", false);
        TrackHelper.trackEvent(app, "disabled", null, null, null);
        metaData().remove("net.melsafen.amaroidsdk.ENABLE");
        metaData().putInt("net.melsafen.amaroidsdk.VERSION", 134);
        TrackHelper.trackEvent(app, "old version", null, null, null);
        metaData().putInt("net.melsafen.amaroidsdk.VERSION", 135);
        TrackHelper.trackEvent(app, "on", null, null, null);

        assertEquals("on", afterSession("event").get("category").getAsString());
    }

    @Test
    public void resumedActivitiesAreTrackedWhileAutoTrackingIsOn() throws Exception {
        // While auto-tracking is on, NamedActivity's resume is tracked. After it is turned off,
        // PlainActivity's resume sends nothing, so marker is the next page view.
        TrackHelper.setAutoTrackViewActivity(app, true);
        assertTrue(TrackHelper.isAutoTrackViewActivityEnable());
        Robolectric.setupActivity(NamedActivity.class);
        TrackHelper.setAutoTrackViewActivity(app, false);
        assertFalse(TrackHelper.isAutoTrackViewActivityEnable());
        Robolectric.setupActivity(PlainActivity.class);
        TrackHelper.trackViewSubject(app, "marker");

        assertEquals("Named screen", afterSession("pageview").get("pageViewId").getAsString());
        assertEquals("marker", next("pageview").get("pageViewId").getAsString());
    }

    @Test
    public void uncaughtExceptionsAreReportedThenHandedOn() throws Exception {
        // The recording handler is installed before enableExceptionTracker, so the tracker's
        // handler takes it as the one to hand on to. The original is restored in finally, so later
        // tests keep it.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.set(throwable));
        try {
            TrackHelper.enableExceptionTracker(app);
            final IllegalStateException crash = new IllegalStateException("crash");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // Joining ensures the handler chain has run before the checks.
            thread.join();

            assertSame(crash, handedOn.get());
            assertTrue(afterSession("exception").get("exceptionDetail").getAsString()
                    .startsWith("java.lang.IllegalStateException: crash"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void unityCallsArrive() throws Exception {
        // The Unity wrapper reaches the same server: tags in the session, then the view, event and
        // exception in call order.
        UnityHelper.setTags("unity", "di", "sms");
        UnityHelper.trackView(app, "Level 1");
        UnityHelper.trackEvent(app, "level", 1L, "win", "boss");
        UnityHelper.trackFatalException(app, new RuntimeException("unity"));

        assertEquals("unity", next("session").get("tag1").getAsString());
        assertEquals("Level 1", next("pageview").get("pageViewId").getAsString());
        assertEquals("win", next("event").get("eventActionId").getAsString());
        assertTrue(next("exception").get("exceptionDetail").getAsString().startsWith("java.lang.RuntimeException: unity"));
    }
}
