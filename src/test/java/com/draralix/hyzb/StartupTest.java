package com.draralix.hyzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.soldetix.init.GdChannel;
import com.soldetix.init.GdInit;
import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.utils.CrashCatchHandler;
import com.soldetix.init.xiaomi.Init;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartupTest extends GameTestBase {

    @Test
    public void startupReadsManifestIntoSdk() {
        // The expected numbers and URLs are the manifest meta-data entries that startup read. Test
        // 50 removes one of them, "gameId", from that same bundle.
        assertEquals(101, GdInit.topGameId);
        assertEquals(1001, GdInit.gameId);
        assertEquals(7, GdInit.channelId);
        assertEquals("xiaomi", GdInit.channelName);
        assertEquals(MainActivity.class.getName(), GdInit.mainActivity);
        assertEquals("http://127.0.0.1:18631/", GdInit.infoBean.getSdkUrl());
        assertEquals("http://127.0.0.1:18631/privacy.html", GdInit.privacyPrivacypolicy);
        assertEquals(Manifest.permission.READ_PHONE_STATE, GdInit.addPermissionList[0]);
        // assertSame checks identity, so startup must install the CrashCatchHandler singleton
        // itself, not a copy or wrapper.
        assertSame(CrashCatchHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertFalse(GdInit.oaid.isEmpty());
        assertEquals(GdInit.oaid, GdInit.sharedPreferences.getString("my_oaid_data", ""));
    }

    @Test
    public void missingIdIsLoggedAndStartupGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data is edited through Robolectric's shadow package manager. onCreate then runs
        // again so that startup reads the changed bundle.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.remove("gameId");
        app.onCreate();
        // A missing int entry reads as 0, and startup still runs.
        assertEquals(0, GdInit.gameId);
        // The log line names the missing android:name entry, which tells the developer which
        // manifest key to add.
        assertTrue(logged("gdsdk", "android:name=\"gameId\""));
        // The entries after the missing one still load, which shows that one absent key does not
        // end startup early.
        assertEquals(101, GdInit.topGameId);
        assertEquals("http://127.0.0.1:18631/", GdInit.infoBean.getSdkUrl());
    }

    @Test
    public void gameScreenJoinsChannelPushAndSplashOverlay() throws Exception {
        MainActivity game = startGame();
        waitFor("push register result", () -> Init.registerId != null);
        // GdInit keeps the activity's fragment manager, and the web dialogs are later added
        // through it.
        assertSame(game.getFragmentManager(), GdInit.fragmentManager);
        assertTrue(logged(MiCommplatform.TAG, "onUserAgreed"));
        assertTrue(logged(ThinkingAnalyticsSDK.TAG, "track sdk_init"));

        ViewGroup player = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, player.getChildCount());
        assertTrue(player.getChildAt(0) instanceof ImageView);
        assertEquals(R.drawable.loading_bg, shadowOf(player.getChildAt(0).getBackground()).getCreatedFromResId());
        // Idling the main looper runs the work HideSplash queued before the child count is read.
        game.HideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getChildCount());

        // A logout from the channel should send OnSwitchLogin to Unity with an empty message.
        GdInit.appLogoutListener.callback();
        assertEquals("", unity("OnSwitchLogin"));
    }

    @Test
    public void customEventIsTracked() {
        MainActivity game = startGame();
        game.TDCustomEvent("level_up");
        assertTrue(logged(ThinkingAnalyticsSDK.TAG, "track level_up"));
        assertEquals(0, game.getAppID());
    }

    @Test
    public void lifecycleAndBackKeyReachTheChannel() {
        GdInit.mainRun = "debug";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(logged(MiCommplatform.TAG, "miAppExit"));
        // Each lifecycle step should be passed on to the channel layer, and the "gdsdk" log
        // records each one.
        controller.pause().stop().destroy();
        assertTrue(logged("gdsdk", "cp call GdChannel.onPause"));
        assertTrue(logged("gdsdk", "cp call GdChannel.onStop"));
        assertTrue(logged("gdsdk", "call Init.onDestroy method"));
    }

    @Test
    public void otherKeysAndCallsInitLacksDoNothing() {
        MainActivity game = startGame();
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(logged(MiCommplatform.TAG, "miAppExit"));
        // The channel Init offers no community page, so openCommunity below must do nothing and
        // not throw.
        assertFalse(GdChannel.isSupport("openCommunity"));
        assertNull(GdChannel.getPurchaseExtInfo(new PurchaseBean()));
        GdChannel.openCommunity(game);
        // Calling onPause directly must not finish the activity.
        game.onPause();
        assertFalse(game.isFinishing());
    }
}
