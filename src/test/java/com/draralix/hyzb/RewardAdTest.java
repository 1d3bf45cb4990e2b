/*
 * Robolectric tests of the rewarded ad. loadAd must create an order on rewardAd?act=order and send
 * the load and cache messages. It then shows a dialog counting down to the reward, checks the
 * order by billno and clears the kept billno. Other tests cover refusing without a login or a
 * complete order, rechecking a billno kept in shared preferences when loadAd gets an empty string,
 * and the toasts and OnError codes of failed orders.
 */
package com.draralix.hyzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.UserInfoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class RewardAdTest extends GameTestBase {
    /**
     * Tests blank the notify url and roleId by string replacement.
     */
    private static final String AD = "{\"orderId\":\"cp-1\",\"notifyUrl\":\"http://127.0.0.1:18631/notify\",\"roleId\":\"r1\",\"serverId\":\"s1\"}";

    private static String keptBillno() {
        return GdInit.sharedPreferences.getString("billno", "");
    }

    /**
     * Idles so results that loadAd posts to the main thread land before the asserts.
     */
    private static void loadAd(MainActivity game, String json) {
        game.loadAd(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toastAfterLoad(MainActivity game) throws Exception {
        // Reset first, so the toast read is the one this load caused.
        ShadowToast.reset();
        loadAd(game, AD);
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rewardedAdOrdersCountsDownRewardsAndChecks() throws Exception {
        MainActivity game = startGame();
        login(game);
        // The query holds & and +, which must reach notify_url unchanged through the form
        // encoding.
        loadAd(game, AD.replace("/notify", "/notify?role=r1&sign=a+b"));
        assertEquals("", unity("OnRewardVideoAdLoad"));
        assertEquals("", unity("OnRewardVideoCached"));
        assertTrue(game.isVideoLoad());
        assertTrue(game.isVideoDownLoad());
        Map<String, String> order = lastPost("rewardAd?act=order");
        assertEquals("cp-1", order.get("cp_order_id"));
        assertEquals("http://127.0.0.1:18631/notify?role=r1&sign=a+b", order.get("notify_url"));
        assertEquals(String.valueOf(GdInit.userInfoBean.getUid()), order.get("uid"));

        waitFor("ad shown", () -> unity("OnAdShow") != null);
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        TextView left = ad.findViewById(R.id.test_leave_time);
        View close = ad.findViewById(R.id.test_close_button);
        // The close button stays hidden until the reward is granted.
        assertEquals(View.GONE, close.getVisibility());
        // Nine seconds into the countdown one second remains and no OnRewardVerify has been sent;
        // the tenth second sends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("奖励发送还有1秒", left.getText().toString());
        assertNull(unity("OnRewardVerify"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", unity("OnRewardVerify"));
        assertEquals("", unity("OnVideoComplete"));
        assertFalse(game.isVideoLoad());
        // The checkOrder post carries the generated billno, which starts with AD.
        String billno = lastPost("rewardAd?act=checkOrder").get("billno");
        assertTrue(billno.startsWith("AD"));
        // The billno is kept while the check runs and removed once it answers.
        waitFor("billno cleared after check", () -> keptBillno().isEmpty());
        // The rewardAd calls are api-logged with their full url.
        assertTrue(lastPost("apiLog").get("url").startsWith("http://127.0.0.1:18631/rewardAd?act="));

        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals("", unity("OnAdClose"));
        assertFalse(ad.isShowing());
    }

    @Test
    public void adNeedsLoginAndEveryOrderField() throws Exception {
        MainActivity game = startGame();
        // Without a login, loading fails at once with OnAdLoadFailed and a toast.
        loadAd(game, AD);
        assertEquals("", unity("OnAdLoadFailed"));
        assertEquals("请登录后再请求广告!", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isVideoLoad());

        login(game);
        // Without a notifyUrl key, nothing is sent to the game and no ad loads.
        loadAd(game, "{\"orderId\":\"cp-1\"}");
        assertNull(unity("OnRewardVideoAdLoad"));
        assertFalse(game.isVideoLoad());
        // An empty notifyUrl and roleId give OnError -1 naming notify_url, and no order is posted.
        loadAd(game, AD.replace("http://127.0.0.1:18631/notify", "").replace("\"r1\"", "\"\""));
        JSONObject error = new JSONObject(unity("OnError"));
        assertEquals(-1, error.getInt("errorCode"));
        assertEquals("notify_url参数不能为空!", error.getString("errorMsg"));
        assertTrue(server.requests("rewardAd?act=order").isEmpty());
    }

    @Test
    public void keptBillnoIsRecheckedAndClearedUnlessTheCallFails() throws Exception {
        MainActivity game = startGame();
        login(game);
        GdInit.sharedPreferences.edit().putString("billno", "AD1").commit();
        // With an empty string and a kept billno, the load posts a checkOrder for that billno.
        loadAd(game, "");
        assertEquals("AD1", lastPost("rewardAd?act=checkOrder").get("billno"));
        // The server does not know AD1, and its answer still clears the kept billno.
        waitFor("unknown billno answered", () -> "系统繁忙，请稍后再试!!3".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", keptBillno());

        pointSdkAt(closedPort());
        GdInit.sharedPreferences.edit().putString("billno", "AD2").commit();
        ShadowToast.reset();
        loadAd(game, "");
        // A refused connection shows two toasts, the recheck notice then the failure, and AD2
        // stays kept.
        waitFor("failed call", () -> ShadowToast.showedToast("检查到调单，正在补单!") && ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请求失败!"));
        assertEquals("AD2", keptBillno());
    }

    @Test
    public void orderFailuresShowNoAd() throws Exception {
        MainActivity game = startGame();
        // A uid the server has no user for makes the order fail with code 2 and no ad.
        UserInfoBean stranger = new UserInfoBean();
        stranger.setUid(424242);
        GdInit.userInfoBean = stranger;
        assertEquals("系统繁忙，请稍后再试!2", toastAfterLoad(game));
        assertEquals(2, new JSONObject(unity("OnError")).getInt("errorCode"));
        assertFalse(game.isVideoLoad());

        // A 200 answer holding only a code lacks the order data, so parsing it fails.
        pointSdkAt(serverAnswering("{\"code\":0}"));
        assertTrue(toastAfterLoad(game).startsWith("解析生成广告订单数据异常!"));

        pointSdkAt(closedPort());
        assertTrue(toastAfterLoad(game).startsWith("请求失败!"));
        // None of the three failures shows an ad.
        assertNull(unity("OnAdShow"));
    }
}
