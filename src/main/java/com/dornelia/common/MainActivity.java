/*
 * Hosts the Unity game in an Android activity and forwards its lifecycle, activity results,
 * permission results and touch events to the YDSDK and YDUniAdSDK singletons. At creation it reads
 * a stored flag that decides whether asset-based background music plays, then starts a background
 * thread that polls a preference for up to about twelve seconds before initialising both SDKs on
 * the UI thread. The static MediaPlayer is shared by every instance and by the static music
 * methods. It is released in onPause and onStop and rebuilt in onResume when the flag is set.
 * Key-up events are consumed, and the back key asks YDUser to exit when that feature is supported.
 */
package com.dornelia.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.common.decrypt_string;
import com.google.android.gms.AdManager;
import com.google.android.gms.Docking;
import com.tendcloud.tenddata.y1;
import com.uniadsdk.plugin.YDUniAdSDK;
import com.uniadsdk.report.td.TDEventContans;
import com.uniadsdk.utils.Consts;
import com.unity3d.player.UnityPlayerActivity;
import com.ydtx.rhsdk.IYDActivitySDKListener;
import com.ydtx.rhsdk.YDSDK;
import com.ydtx.rhsdk.plugin.YDUser;
import com.ydtx.rhsdk.utils.SimplePreference;
import com.ydtx.rhsdk.verify.URealNameInfo;
import com.ydtx.rhsdk.verify.UToken;

import java.io.IOException;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Static, so it outlives a single activity instance; null means no player exists, and every
     * release path resets it to null so startMusic builds a new one.
     */
    private static MediaPlayer player;
    private static AssetManager am;
    /**
     * Only checkBgMusic sets this, and only to true; nothing here clears it.
     */
    static boolean first=false;//第一次进入开启音乐

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must come before super.onCreate, because UnityPlayerActivity sets the content view there
        // and window features cannot be requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        Docking.fromActivityOnCreate(this);
        // This only sets the flag; the music itself starts in onResume, which follows onCreate.
        checkBgMusic(this);//打开背景音乐判断

        // Registered before YDSDK's onCreate and init are called.
        setYDRHSDKListener();

        YDSDK.getInstance().onCreate();
        YDUniAdSDK.getInstance().onCreate(); //Uni融合SDK
        // A non-null bundle means the activity is being recreated, so the stored KEY_IS_OK value
        // is reset to -1 and the ad SDK is re-initialised against this new instance.
        if (savedInstanceState != null) {
            Log.e(decrypt_string.decrypt(new int[]{44698, 207, 212, 211, 219, 222, 201, 222, 209}), decrypt_string.decrypt(new int[]{54359, 35588, 34330, 45688, 11085, 43180, 43656, 32857, 34727, 33417, 45409, 32857, 17818, 32888, 23436, 34098, 21, 22, 52, 35, 62, 33, 62, 35, 46}));
            SimplePreference.putInt(Consts.KEY_IS_OK, -1, YDSDK.getInstance().getApplication());
            YDUniAdSDK.getInstance().reInit(this);
        } else {
            Log.e(decrypt_string.decrypt(new int[]{44698, 207, 212, 211, 219, 222, 201, 222, 209}), decrypt_string.decrypt(new int[]{51614, 38605, 39891, 44977, 13956, 41725, 38822, 42207, 45973, 17989, 39163, 220, 223, 253, 234, 247, 232, 247, 234, 231}));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isOk = false;
                // Polls 24 times at 500 ms intervals (i = 0, 500, ..., 11500), giving roughly 12
                // seconds before it gives up; an interrupt ends the wait early with isOk still
                // false.
                for (int i = 0; i < 12000; i += 500) {
                    // The default is 1, so when the key has never been written the check passes on
                    // the first pass and no waiting happens.
                    if (SimplePreference.getInt(decrypt_string.decrypt(new int[]{6086, 179, 168, 175, 167, 162, 153, 175, 181, 153, 169, 173}), 1, YDSDK.getInstance().getApplication()) == 1) {
                        isOk = true;
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                final boolean finalIsOk = isOk;
                // SDK init and the floating view touch the UI, so they run on the main thread
                // rather than on this worker.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches initialise the same way; only the timeout branch also
                        // records the request-ad-config event through y1.
                        if (finalIsOk) {
                            YDSDK.getInstance().init(MainActivity.this);
                            YDUniAdSDK.getInstance().setContext(MainActivity.this);
                            YDUniAdSDK.getInstance().showFloatingView(MainActivity.this);
                        } else {
                            YDSDK.getInstance().init(MainActivity.this);
                            YDUniAdSDK.getInstance().setContext(MainActivity.this);
                            YDUniAdSDK.getInstance().showFloatingView(MainActivity.this);

                            //请求广告配置超时事件统计
                            y1.a(TDEventContans.TD_EVENT_REQUEST_AD_CONFIG, decrypt_string.decrypt(new int[]{61769, 58, 45, 34, 42903, 32074, 31948, 38079}), decrypt_string.decrypt(new int[]{35559}));
                        }
                    }
                });
            }
        }).start();
    }


    private void setYDRHSDKListener() {
        YDSDK.getInstance().setSDKListener(new IYDActivitySDKListener() {
            @Override
            public void onSwitchAccount(final String oldUserId) {

            }

            @Override
            public void onSwitchAccount() {
            }

            @Override
            public void onAuthResult(UToken uToken) {

            }

            @Override
            public void onResult(int code, String message) {
                // Only codes 4 and 5 trigger a login report, 4 with status 1 and a fixed decoded
                // message, 5 with status 0 and the SDK's own message; any other code is ignored.
                switch (code) {
                    case 4:
                        try {
                            AdManager.getInstance().doLoginReport(decrypt_string.decrypt(new int[]{58282, 198, 197, 205, 195, 196, 245, 216, 207, 217, 223, 198, 222}), 1, decrypt_string.decrypt(new int[]{41433, 55202, 65164, 50121, 62278}));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 5:
                        try {
                            AdManager.getInstance().doLoginReport(decrypt_string.decrypt(new int[]{58282, 198, 197, 205, 195, 196, 245, 216, 207, 217, 223, 198, 222}), 0, message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onLogout() {
            }

            @Override
            public void onCancelQuitResult() {

            }

            @Override
            public void onSureQuitResult() {

            }

            @Override
            public void onRealNameResult(URealNameInfo uRealNameInfo) {

            }

            @Override
            public void onLoginResult(String result) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        YDSDK.getInstance().onResume();
        YDUniAdSDK.getInstance().onResume();//Uni融合SDK
        //第二次进入开启音乐
        if (first) {
            startMusic(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        YDSDK.getInstance().onPause();
        YDUniAdSDK.getInstance().onPause();//Uni融合SDK
        // Releasing here means music stops whenever the activity loses focus; any exception from
        // reset or release is swallowed, and player may then stay non-null.
        try {
            if (player != null) {
                player.reset();
                player.release();
                player = null;
            }
        }catch (Exception e)
        {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        YDSDK.getInstance().onStop();
        YDUniAdSDK.getInstance().onStop();//Uni融合SDK
        // Repeats the onPause release; after onPause has run, player is already null, so this
        // usually does nothing.
        try {
            if (player != null) {
                player.reset();
                player.release();
                player = null;
            }
        }catch (Exception e)
        {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        YDSDK.getInstance().onStart();
        YDUniAdSDK.getInstance().onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YDSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YDSDK.getInstance().onDestroy();
        YDUniAdSDK.getInstance().onDestory();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YDSDK.getInstance().onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YDSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YDSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Every key-up is consumed without calling super, so the framework's default key-up
        // handling, including its back-press handling, does not run.
        return true;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Fires alongside dispatchTouchEvent, so a touch can reach onScreenTouchEvent from both
        // places.
        YDUniAdSDK.getInstance().onScreenTouchEvent();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Move events also trigger the plain touch callback, while every event, whatever its
        // action, is passed on with coordinates.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            YDUniAdSDK.getInstance().onScreenTouchEvent();
        }
        YDUniAdSDK.getInstance().onScreenTouchEventXY(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Exit is posted through the SDK's main-thread runner; returning false afterwards leaves
        // the key unreported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            YDSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    exit();
                }
            });
        }
        return false;
    }

    public void exit() {
        // Exit is only requested when YDUser reports support for the decoded feature name;
        // otherwise back does nothing visible here.
        if (YDUser.getInstance().isSupport(decrypt_string.decrypt(new int[]{37450, 47, 50, 35, 62}))) {
            YDUser.getInstance().exit();
        }
    }


    /**
     * Unlike startMusic, this overwrites any existing player without releasing it and sets no
     * completion listener, so playback does not repeat after the track ends.
     */
    public void prepareMusic() {
        player = new MediaPlayer();
        am = getAssets();
        try {
            AssetFileDescriptor afd = am.openFd(decrypt_string.decrypt(new int[]{10243, 98, 98, 45, 110, 115, 48}));
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    // 停止背景音乐
    public static void stopMusic(Context mContext) {
        if(player!=null)
        {
            player.reset();
            player.release();
            player = null;

        }
    }

    // 播放背景音乐
    public static void startMusic(Context mContext) {

        // Only IOException from opening or preparing the asset is caught; other exceptions
        // propagate to the caller.
        try
        {
            // 已有播放器时继续播放
            if(player!=null)
            {
                player.start();
                return;
            }
            player = new MediaPlayer();
            am = mContext.getAssets();
            AssetFileDescriptor afd = am.openFd(decrypt_string.decrypt(new int[]{62090, 235, 235, 164, 231, 250, 185}));

            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    player.start();
                    player.setLooping(true);
                }
            });
        } catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    //根据配置文件判断是否开启游戏背景音乐
    public static void checkBgMusic(final Context mContext) {
        if (mContext
                .getSharedPreferences(
                        mContext.getPackageName() + decrypt_string.decrypt(new int[]{8863, 177, 233, 173, 177, 239, 243, 254, 230, 250, 237, 239, 237, 250, 249, 236}),
                        Context.MODE_PRIVATE)
                .getBoolean(decrypt_string.decrypt(new int[]{23881, 43, 46, 36, 60, 58, 32, 42}),
                        false)) {
            first = true;
        }
    }
}
