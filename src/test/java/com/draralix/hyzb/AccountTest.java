/*
 * Robolectric tests of login and logout. After a login, the login route must have received the
 * expected fields, and the OnLoginSuc JSON must match GdInit.userInfoBean. The same account must
 * keep its uid on a second login. A failing MiCommplatform login must reach the game as a logged
 * failure without a new login request. Logout must send OnLogout and clear the stored user.
 */
package com.draralix.hyzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldetix.init.GdInit;
import com.soldetix.init.xiaomi.Init;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

public class AccountTest extends GameTestBase {

    @Test
    public void loginIsVerifiedByServerAndReachesUnity() throws Exception {
        MainActivity game = startGame();
        // Login starts only after the push receiver has stored a registerId.
        waitFor("push register result", () -> Init.registerId != null);
        JSONObject suc = login(game);

        Map<String, String> post = lastPost("login");
        assertEquals("2882303761520000001", post.get("appId"));
        assertFalse(post.get("uid").isEmpty());
        assertFalse(post.get("session").isEmpty());
        assertEquals("xiaomi", post.get("channel"));
        assertEquals("1001", post.get("gid"));
        assertTrue(suc.getBoolean("isSuc"));
        assertFalse(suc.getBoolean("isSwitchAccount"));
        assertEquals(GdInit.userInfoBean.getUid(), suc.getInt("uid"));
        // uname is the uid with a gd prefix, e.g. uid 7 gives gd7.
        assertEquals("gd" + suc.getInt("uid"), suc.getString("uname"));
        assertEquals(1001, suc.getInt("gid"));

        // the same Mi account is the same user
        assertEquals(suc.getInt("uid"), login(game).getInt("uid"));

        // a Mi login that fails reaches the game as a failure, and the server is not asked
        MiCommplatform.loginAnswersCode = -102;
        // Counting login requests beforehand lets the equality below prove the failed attempt sent
        // none.
        int verified = server.requests("login").size();
        // A non-zero answer code makes the game log the failure text under the (sdk_callback) tag.
        game.login();
        waitFor("failed login", () -> logged("(sdk_callback)", "登录失败"));
        assertEquals(verified, server.requests("login").size());
    }

    @Test
    public void logoutTellsUnityAndForgetsTheUser() throws Exception {
        MainActivity game = startGame();
        login(game);
        game.logout();
        assertEquals("", unity("OnLogout"));
        assertNull(GdInit.userInfoBean);
    }
}
