/*
 * Robolectric tests of SplashActivity. After 1.5 s it shows a dialog whose two linked phrases open
 * pages in a web view fragment. Accepting the dialog requests READ_PHONE_STATE, and only the
 * permission answer, even a denial, leads to the init post and to MainActivity. Refusing the
 * dialog finishes the splash. With privacy off and the permission granted, it skips both prompts
 * and stays open with a toast when GdInit.mainActivity names a missing class.
 */
package com.draralix.hyzb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.soldetix.init.GdInit;
import com.soldetix.init.utils.PrivacyClickableSpan;
import com.soldetix.init.xiaomi.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SplashTest extends GameTestBase {

    /**
     * Builds the splash and runs its 1.5 s delay on the main looper.
     */
    private static SplashActivity splashFor1500ms() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return splash;
    }

    @Test
    public void splashAsksPrivacyThenPermissionsThenOpensGame() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No dialog exists before the delay has run.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());

        TextView text = (TextView) shadowOf(privacy).getView();
        Spanned spanned = (Spanned) text.getText();
        PrivacyClickableSpan[] links = spanned.getSpans(0, spanned.length(), PrivacyClickableSpan.class);
        // links[0] must cover the first bracketed phrase and links[1] the second.
        assertEquals("《用户协议》", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", spanned.subSequence(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])).toString());
        // The first link adds a fragment tagged gdsdk_webview_fragment, whose webUrl is the
        // agreement page on the sdk url with a time query.
        links[0].onClick(text);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment web = splash.getFragmentManager().findFragmentByTag("gdsdk_webview_fragment");
        assertTrue(web.getArguments().getString("webUrl").startsWith("http://127.0.0.1:18631/agreement.html?time="));

        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // Accepting alone sends nothing; the init post waits for the permission answer.
        assertTrue(server.requests("init").isEmpty());

        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Discarded so that the following wait sees the activity started after it.
        shadowOf(splash).getNextStartedActivity(); // the permission prompt
        waitFor("game screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The init post arrives only after the denial.
        assertEquals("101", lastPost("init").get("tgid"));

        // initSdk started the online statistics, which follow every activity from then on
        Robolectric.buildActivity(MainActivity.class).setup();
        // The resumed MainActivity must be logged under gdsdk.
        assertTrue(logged("gdsdk", "onActivityResumed"));
    }

    @Test
    public void privacyRefusedEndsSplash() {
        SplashActivity splash = splashFor1500ms();
        // The negative button finishes the splash without a permission request or init post.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertTrue(server.requests("init").isEmpty());
    }

    @Test
    public void grantedWithoutPrivacyGoesStraightOnAndBadMainActivityStays() throws Exception {
        // With privacy off and the permission granted beforehand, neither the dialog nor a
        // permission request appears.
        GdInit.isPrivacy = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A class that does not exist cannot be started: the splash shows a toast, stays
        // unfinished and starts no activity.
        GdInit.mainActivity = "com.draralix.hyzb.NoSuchActivity";
        SplashActivity splash = splashFor1500ms();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("游戏主Activity配置异常！", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
