/*
 * Robolectric tests of payment and role reporting. A pay must post its fields under server names
 * to the purchase route before MiCommplatform pays. Paid orders must be kept in shared preferences
 * joined by underscores. Delivery must report each kept order once and empty the list. Role data
 * must reach roleLog renamed. Malformed or missing JSON values must fall back to defaults. An
 * order the server refuses must show the server's message and start no pay.
 */
package com.draralix.hyzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldetix.init.GdInit;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PayTest extends GameTestBase {
    /**
     * Tests change the price by string replacement, which works because 600 occurs only in the
     * price.
     */
    private static final String PAY = "{\"productName\":\"60 gems\",\"productId\":\"gem60\",\"extension\":\"ext-9\",\"roleId\":\"r1\","
            + "\"roleName\":\"Hero\",\"price\":600,\"serverId\":\"s1\",\"serverName\":\"Server 1\",\"roleLevel\":\"12\",\"vip\":\"3\"}";
    /**
     * The quoted creation time, online seconds, online time and the vip key each occur once, so
     * tests can replace each one.
     */
    private static final String ROLE = "{\"dataType\":3,\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\",\"fmoneyNum\":6,"
            + "\"moneyNum\":60,\"roleLevel\":\"12\",\"power\":9000,\"serverName\":\"Server 1\",\"roleCreateTime\":\"1700000000\","
            + "\"vip\":\"3\",\"roleOnlineSecond\":\"3600\",\"roleOnlieTime\":\"120\"}";

    /**
     * Empty string when nothing is kept; ids are joined by underscores, e.g. GD1_GD2.
     */
    private static String keptOrders() {
        return GdInit.sharedPreferences.getString("gd_order_str", "");
    }

    @Test
    public void payOrdersOnServerThenAsksMiWhichAnswersUnpaid() throws Exception {
        MainActivity game = startGame();
        login(game);
        game.pay(PAY);
        // The recorded names show the mapping: productId to goods_id, price to amount, extension
        // to callback.
        Map<String, String> order = lastPost("purchase");
        assertEquals("gem60", order.get("goods_id"));
        assertEquals("60 gems", order.get("goods_name"));
        assertEquals("600", order.get("amount"));
        assertEquals("ext-9", order.get("callback"));
        assertEquals("Server 1", order.get("server_name"));
        assertEquals(String.valueOf(GdInit.userInfoBean.getUid()), order.get("uid"));
        // miUniPay is logged with a cpOrderId beginning GD, the same prefix that kept orders
        // carry.
        waitFor("Mi pay", () -> logged(MiCommplatform.TAG, "miUniPay cpOrderId:GD"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged(MiCommplatform.TAG, "amount:600"));
        // payAnswersPaid is false here, so the unpaid answer keeps no order.
        assertEquals("", keptOrders());

        // two pays before either order is answered: each reaches Mi with its own amount
        game.pay(PAY.replace("600", "3000"));
        game.pay(PAY.replace("600", "6800"));
        // Checking both amounts catches one pending order's data being reused for the other.
        waitFor("both Mi pays", () -> logged(MiCommplatform.TAG, "amount:3000") && logged(MiCommplatform.TAG, "amount:6800"));
    }

    @Test
    public void paidOrdersAreKeptInOrder() throws Exception {
        // Set before startGame so every pay in this test is answered as paid.
        MiCommplatform.payAnswersPaid = true;
        MainActivity game = startGame();
        login(game);
        game.pay(PAY);
        waitFor("first kept order", () -> !keptOrders().isEmpty());
        game.pay(PAY);
        // An underscore appears only once a second id is appended to the first.
        waitFor("second kept order", () -> keptOrders().contains("_"));
        String[] orders = keptOrders().split("_");
        assertEquals(2, orders.length);
        assertTrue(orders[0].startsWith("GD"));
        assertNotEquals(orders[0], orders[1]);
    }

    @Test
    public void deliverReportsEachKeptOrderToMiAndClears() {
        MainActivity game = startGame();
        // commit writes synchronously, so the two seeded ids are readable at once.
        GdInit.sharedPreferences.edit().putString("gd_order_str", "GD1_GD2").commit();
        // The asserts follow with no wait, so simulationPay reports and clears both orders within
        // the call.
        game.simulationPay("1");
        assertTrue(logged(MiCommplatform.TAG, "miReportOrder cpOrderId:GD1, delivery:true"));
        assertTrue(logged(MiCommplatform.TAG, "miReportOrder cpOrderId:GD2, delivery:true"));
        assertEquals("", keptOrders());
        // onPu then finds the list empty, so the count of miReportOrder lines stays 2.
        game.onPu(1);
        assertEquals(2, ShadowLog.getLogsForTag(MiCommplatform.TAG).stream().filter(i -> i.msg.contains("miReportOrder")).count());
    }

    @Test
    public void roleDataIsPostedToServer() throws Exception {
        MainActivity game = startGame();
        login(game);
        game.submitExtraData(ROLE);
        Map<String, String> post = lastPost("roleLog");
        // type comes from dataType, and roleOnlieTime, spelled as it is, feeds role_online_time.
        assertEquals("3", post.get("type"));
        assertEquals("r1", post.get("player_id"));
        assertEquals("9000", post.get("power"));
        assertEquals("1700000000", post.get("player_time"));
        assertEquals("3600", post.get("online_second"));
        assertEquals("120", post.get("role_online_time"));
        assertEquals(String.valueOf(GdInit.userInfoBean.getUid()), post.get("uid"));
    }

    @Test
    public void unityJsonRulesForRoleDataAndPay() throws Exception {
        MainActivity game = startGame();
        // A blank time gives 0 and an empty online time gives 0. 4294967297 is 2^32 + 1, so
        // cutting it to 32 bits leaves the 1 expected below.
        game.submitExtraData(ROLE.replace("\"1700000000\"", "\" \"").replace("\"3600\"", "\"4294967297\"").replace("\"120\"", "\"\""));
        Map<String, String> blank = lastPost("roleLog");
        assertEquals("0", blank.get("player_time"));
        assertEquals("1", blank.get("online_second"));
        assertEquals("0", blank.get("role_online_time"));

        // a missing key stops reading there: what came before is still sent
        game.submitExtraData(ROLE.replace("\"vip\"", "\"vipLevel\""));
        // Needed because lastPost alone would return the first roleLog at once.
        waitFor("second role log", () -> server.requests("roleLog").size() == 2);
        Map<String, String> noVip = lastPost("roleLog");
        assertEquals("Server 1", noVip.get("server_name"));
        // vip_level and online_second come after the renamed key, so they stay at their defaults.
        assertEquals("", noVip.get("vip_level"));
        assertEquals("0", noVip.get("online_second"));

        // roleName comes before price in the JSON and is sent. serverId comes after it and stays
        // empty, and amount falls back to 0.
        game.pay(PAY.replace("\"price\":600", "\"price\":\"six\""));
        Map<String, String> badPrice = lastPost("purchase");
        assertEquals("Hero", badPrice.get("player_name"));
        assertEquals("0", badPrice.get("amount"));
        assertEquals("", badPrice.get("server_id"));
    }

    @Test
    public void refusedOrderShowsTheServersMessageAndNoMiPay() throws Exception {
        MainActivity game = startGame();
        login(game);
        // Logging out makes the server refuse the order; its message text becomes the toast.
        game.logout();
        ShadowToast.reset();
        game.pay(PAY);
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("not logged in", ShadowToast.getTextOfLatestToast());
        assertTrue(!logged(MiCommplatform.TAG, "miUniPay"));
    }
}
