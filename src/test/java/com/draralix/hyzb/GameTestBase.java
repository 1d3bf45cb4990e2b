/*
 * Base class for the Robolectric tests. Before each test it starts an in-process SdkServer on the
 * current sdk url and resets static SDK and MiCommplatform fields. After each test it stops that
 * server and any extra one a test opened. The helpers drive MainActivity and then poll, idling the
 * main looper between checks, until a condition holds or ten seconds pass. Other helpers read the
 * server's recorded form posts and the messages logged under the UnityPlayer tag, and point the
 * SDK at other addresses.
 */
package com.draralix.hyzb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.soldetix.init.GdInit;
import com.soldetix.init.xiaomi.Init;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Shared set-up: the SDK server stand-in in-process, the SDK's static state reset, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    static SdkServer server;
    /**
     * Set only by serverAnswering; null means there is nothing extra to stop.
     */
    private HttpServer otherServer;

    @Before
    public void resetSdk() throws Exception {
        // Listens on the sdk url GdInit.infoBean holds at this moment, so the app's requests
        // during the test reach it.
        server = SdkServer.start(GdInit.infoBean.getSdkUrl());
        // Each test starts logged out and without a push id, with payAnswersPaid false and login
        // answer code 0, the values tests change to force other outcomes.
        GdInit.userInfoBean = null;
        Init.registerId = null;
        MiCommplatform.payAnswersPaid = false;
        MiCommplatform.loginAnswersCode = 0;
    }

    @After
    public void stopServers() {
        server.stop();
        if (otherServer != null) {
            otherServer.stop(0);
        }
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms and idles the main looper after each sleep, so work that background
        // requests post to the main thread can run. It fails with the description after 10 s. For
        // example, a condition first true on the third check returns after about 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The message Unity last received for fn, or null. */
    static String unity(String fn) {
        // Messages look like (sdk_callback).Fn(message). The loop keeps the last match and strips
        // the prefix and the closing parenthesis, so (sdk_callback).OnLogout() gives an empty
        // string, while no such call gives null.
        String prefix = "(sdk_callback)." + fn + "(";
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                found = item.msg.substring(prefix.length(), item.msg.length() - 1);
            }
        }
        return found;
    }

    /**
     * True as soon as any message under the tag contains the text anywhere.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static MainActivity startGame() {
        // setup drives the activity through create, start and resume, so it is on screen when
        // returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static JSONObject login(MainActivity game) throws Exception {
        // Counting first means an earlier login's request cannot satisfy the wait. The wait also
        // needs a stored user before the OnLoginSuc message is parsed.
        int before = server.requests("login").size();
        game.login();
        waitFor("login", () -> server.requests("login").size() > before && GdInit.userInfoBean != null);
        return new JSONObject(unity("OnLoginSuc"));
    }

    static Map<String, String> lastPost(String route) throws InterruptedException {
        // Returns the newest post once at least one exists. A caller expecting a further post must
        // first wait on the count, or an older post is returned at once.
        waitFor(route, () -> !server.requests(route).isEmpty());
        List<Map<String, String>> posted = server.requests(route);
        return posted.get(posted.size() - 1);
    }

    /** Points the manifest's sdkUrl elsewhere, as a changed setting would. */
    static void pointSdkAt(String url) throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Edits the metadata in the shadow PackageManager, then has infoBean read sdkUrl again
        // from the application.
        shadowOf(pm).getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putString("sdkUrl", url);
        GdInit.infoBean.setSdkUrl(RuntimeEnvironment.getApplication());
    }

    static String closedPort() throws Exception {
        // Port 0 yields a free port. The socket closes on leaving the try, so the returned address
        // normally refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** A server that answers every route with the same body. */
    String serverAnswering(String body) throws Exception {
        // Port 0 picks a free port. The root context catches every path and answers 200 with the
        // same body each time.
        otherServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        otherServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        otherServer.start();
        return "http://127.0.0.1:" + otherServer.getAddress().getPort() + "/";
    }
}
