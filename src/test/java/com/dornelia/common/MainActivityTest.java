/*
 * Drives MainActivity under Robolectric and checks its calls into the SDKs, which here are stubs
 * that log each call; the tests read those logs by tag through ShadowLog. awaitInit spins the main
 * looper until YDSDK holds the activity, which is how a test knows the background wait loop has
 * posted its init. The music flag and player are statics on MainActivity and outlive a test, so
 * they are reset before each one. Passing a saved-state Bundle to create makes a recreation, which
 * waits for an ad SDK preference before init.
 */
package com.dornelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.common.decrypt_string;
import com.uniadsdk.utils.Consts;
import com.ydtx.rhsdk.IYDActivitySDKListener;
import com.ydtx.rhsdk.YDSDK;
import com.ydtx.rhsdk.utils.SimplePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Waits for the wait loop's thread to post its result and runs it on the main thread. */
    static void awaitInit(MainActivity activity, long timeoutMs) throws InterruptedException {
        // Time is checked before each 20 ms sleep, so the wait can overrun the timeout by about
        // one sleep plus one idle.
        long end = System.currentTimeMillis() + timeoutMs;
        while (YDSDK.getInstance().getActivity() != activity) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the wait loop did not end");
            Thread.sleep(20);
            // Runs whatever the wait loop's thread has posted to the main looper; without this the
            // posted init would never run and the loop would time out.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Gives the messages in logging order. Counts such as one Docking call rely on ShadowLog being
     * reset between tests.
     */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Reads the static field by reflection, and get(null) works only because the field is static.
     * Tests check only whether a player exists.
     */
    private static Object player() throws Exception {
        Field field = MainActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return field.get(null);
    }

    @Before
    public void resetStatics() {
        // Clears the static music state a previous test may have left, so each test starts with
        // the flag off and, as the music test shows stopMusic does, no player.
        MainActivity.first = false;
        MainActivity.stopMusic(null);
    }

    @Test
    public void freshStartInitsTheSdksAtOnce() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // onCreate hands the activity to the ad hook exactly once.
        assertEquals(1, log("Docking").size());
        assertNotNull(YDSDK.getInstance().getSDKListener());
        assertTrue(log("YDSDK").contains("onCreate"));
        assertTrue(log("YDUniAdSDK").contains("onCreate"));
        // A fresh start never calls reInit; that call belongs to recreation only.
        assertFalse(log("YDUniAdSDK").contains("reInit"));

        awaitInit(activity, 2000);
        assertTrue(log("YDUniAdSDK").contains("setContext"));
        assertTrue(log("YDUniAdSDK").contains("showFloatingView"));
        // No analytics event means the timeout report was not sent.
        assertTrue(log("y1").isEmpty());
    }

    @Test
    public void recreationWaitsForTheAdSdksReadySignal() throws Exception {
        // A non-null Bundle makes create see a recreation; only create runs, so the activity never
        // reaches start or resume here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create(new Bundle()).get();
        Context app = YDSDK.getInstance().getApplication();
        // Default 1 is not returned, so the activity itself stored -1; the ad SDK stub never
        // writes this key.
        assertEquals(-1, SimplePreference.getInt(Consts.KEY_IS_OK, 1, app));
        assertTrue(log("YDUniAdSDK").contains("reInit"));

        // After 600 ms and a full idle, init has still not happened, because the ready value is
        // still -1.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(YDSDK.getInstance().getActivity() == activity);

        // Setting the key to 1 acts as the ad SDK's ready signal, which the wait loop is polling
        // for.
        SimplePreference.putInt(Consts.KEY_IS_OK, 1, app);
        awaitInit(activity, 2000);
        assertTrue(log("YDUniAdSDK").contains("showFloatingView"));
        assertTrue(log("y1").isEmpty());
    }

    @Test
    public void recreationWithoutTheSignalInitsAfterTheTimeoutAndReportsIt() throws Exception {
        long started = System.currentTimeMillis();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create(new Bundle()).get();
        awaitInit(activity, 15000);
        // The wait with no signal lasted at least 11.5 s before init went ahead.
        assertTrue(System.currentTimeMillis() - started >= 11500);
        assertTrue(log("YDUniAdSDK").contains("showFloatingView"));
        assertEquals(1, log("y1").size());
        // The timeout is reported as one analytics event with the request_ad_config id.
        assertTrue(log("y1").get(0).startsWith("event request_ad_config "));
    }

    @Test
    public void loginResultsReportSuccessAndFailureOnly() {
        Robolectric.buildActivity(MainActivity.class).setup();
        IYDActivitySDKListener listener = YDSDK.getInstance().getSDKListener();
        // Code 4 reports flag 1 and code 5 reports flag 0 with the message; codes 3 and 6 report
        // nothing.
        listener.onResult(4, "ok");
        listener.onResult(5, "wrong password");
        listener.onResult(3, "other");
        listener.onResult(6, "other");
        List<String> reports = log("AdManager");
        assertEquals(2, reports.size());
        // Only the prefix is checked for the success report, so its message is not pinned.
        assertTrue(reports.get(0).startsWith("doLoginReport 1 "));
        assertEquals("doLoginReport 0 wrong password", reports.get(1));
    }

    @Test
    public void lifecycleCallsReachTheSdks() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Walks pause, stop, restart and resume so that each forwarded callback appears at least
        // once.
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent());
        activity.onActivityResult(7, 1, new Intent());
        activity.onRequestPermissionsResult(9, new String[0], new int[0]);
        controller.pause().stop().destroy();

        List<String> sdk = log("YDSDK");
        for (String call : new String[] { "onCreate", "onStart", "onResume", "onPause", "onStop",
                "onRestart", "onNewIntent", "onActivityResult 7 1", "onRequestPermissionResult 9",
                "onDestroy" }) {
            assertTrue(call, sdk.contains(call));
        }
        List<String> ads = log("YDUniAdSDK");
        for (String call : new String[] { "onCreate", "onStart", "onResume", "onPause", "onStop",
                "onDestory" }) {
            assertTrue(call, ads.contains(call));
        }
    }

    @Test
    public void musicFlagStartsMusicOnResumeAndPauseReleasesIt() throws Exception {
        Context app = YDSDK.getInstance().getApplication();
        // Writes the music flag before the activity starts. The file name is the package name plus
        // a hidden suffix, and the key is hidden too, both built with the same decrypt the app
        // uses.
        app.getSharedPreferences(
                        app.getPackageName() + decrypt_string.decrypt(new int[]{8863, 177, 233, 173, 177, 239, 243, 254, 230, 250, 237, 239, 237, 250, 249, 236}),
                        Context.MODE_PRIVATE)
                .edit()
                .putBoolean(decrypt_string.decrypt(new int[]{23881, 43, 46, 36, 60, 58, 32, 42}), true)
                .commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.first);
        assertNotNull(player());

        // Pause releases the player and resume builds it again; stop after pause leaves it
        // released.
        controller.pause();
        assertNull(player());
        controller.resume();
        assertNotNull(player());
        controller.pause().stop();
        assertNull(player());

        MainActivity.startMusic(controller.get());
        assertNotNull(player());
        MainActivity.stopMusic(controller.get());
        assertNull(player());
        // prepareMusic on the instance creates a player again after stopMusic.
        controller.get().prepareMusic();
        assertNotNull(player());
    }

    @Test
    public void missingMusicFlagKeepsMusicOff() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without the stored flag, first stays false and no player is made on resume.
        assertFalse(MainActivity.first);
        assertNull(player());
    }

    @Test
    public void backKeyExitsOnTheMainThreadAndKeyUpsAreConsumed() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitInit(activity, 2000);
        // onKeyUp reports the key as consumed.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));

        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Back is not consumed, and finishing is posted rather than done at once, so the activity
        // only finishes after the main looper runs.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchesReachTheAdSdk() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 40, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 40, 0));
        List<String> ads = log("YDUniAdSDK");
        // Two of the three events reach onScreenTouchEvent, while all three reach
        // onScreenTouchEventXY with their coordinates.
        assertEquals(2, ads.stream().filter("onScreenTouchEvent"::equals).count());
        assertTrue(ads.contains("onScreenTouchEventXY 10.0 20.0"));
        assertEquals(3, ads.stream().filter(m -> m.startsWith("onScreenTouchEventXY")).count());
    }
}
