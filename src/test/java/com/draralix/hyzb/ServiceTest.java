/*
 * Robolectric tests of services outside the game flow. The crash handler must post a stack trace,
 * then forward the crash to the handler it replaced. An api log call must give exactly one record.
 * HttpHelper must turn HTTP errors into code 1 and connection problems into code 2. LogUtil must
 * create its folder and append timestamped lines.
 */
package com.draralix.hyzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.HttpBean;
import com.soldetix.init.utils.ApiLogUtils;
import com.soldetix.init.utils.CrashCatchHandler;
import com.soldetix.init.utils.HttpHelper;
import com.soldetix.init.utils.LogUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceTest extends GameTestBase {
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void crashIsPostedThenHandedToThePreviousHandler() throws Exception {
        List<Throwable> previous = new CopyOnWriteArrayList<>();
        // Installed first so init records this recording handler as the previous one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.add(e));
        CrashCatchHandler.getInstance().init(RuntimeEnvironment.getApplication());
        // The second init must not make the handler its own previous one; the single-element list
        // below confirms one delivery.
        CrashCatchHandler.getInstance().init(RuntimeEnvironment.getApplication());

        RuntimeException boom = new RuntimeException("boom-42");
        // The throw escapes a plain thread, so the default handler runs on that thread.
        new Thread(() -> {
            throw boom;
        }).start();
        waitFor("previous handler", () -> !previous.isEmpty());
        assertEquals(List.of(boom), previous);
        // printStackTrace starts with the exception class and message.
        assertTrue(lastPost("crash").get("crash").contains("java.lang.RuntimeException: boom-42"));
        Map<String, String> apiLog = lastPost("apiLog");
        // The crash post is itself api-logged, with its full url and status 200.
        assertEquals("http://127.0.0.1:18631/crash", apiLog.get("url"));
        assertEquals("200", apiLog.get("code"));
    }

    @Test
    public void apiLogSendsOneRecord() throws Exception {
        GdInit.channelName = "huawei"; // a channel whose every call is logged, the log's own included
        // A null handler sends the result to the main-looper handler.
        ApiLogUtils.getInstance().postApiLog("http://127.0.0.1:18631/init", "a=1", "{}", "t0", "t1", "200", null);
        Map<String, String> record = lastPost("apiLog");
        assertEquals("a=1", record.get("request"));
        assertEquals("t0", record.get("start_time"));
        // The sleep leaves time for a second record; the count of 1 proves the apiLog post was not
        // logged again.
        Thread.sleep(300); // room for a re-entered post to arrive
        assertEquals(1, server.requests("apiLog").size());
    }

    @Test
    public void httpFailuresBecomeCodesOneAndTwo() throws Exception {
        HttpBean[] got = new HttpBean[1];
        // An unknown route gives HTTP 404, which becomes code 1 with the status appended to the
        // message.
        HttpHelper.getInstance().post("no-such-route", "", bean -> got[0] = bean);
        waitFor("404", () -> got[0] != null);
        assertEquals(1, got[0].getCode());
        assertEquals("网络状态出错!404", got[0].getMsg());

        pointSdkAt(closedPort());
        got[0] = null;
        // A refused connection becomes code 2.
        HttpHelper.getInstance().post("init", "", bean -> got[0] = bean);
        waitFor("refused", () -> got[0] != null);
        assertEquals(2, got[0].getCode());
        assertTrue(got[0].getMsg().startsWith("请求失败!"));

        // an address that is not http fails as code 2 instead of crashing
        pointSdkAt("file:///sdk/");
        got[0] = null;
        HttpHelper.getInstance().post("init", "", bean -> got[0] = bean);
        waitFor("not http", () -> got[0] != null);
        assertEquals(2, got[0].getCode());

        // a server that never answers times out as code 2
        try (ServerSocket stalled = new ServerSocket(0)) {
            pointSdkAt("http://127.0.0.1:" + stalled.getLocalPort() + "/");
            got[0] = null;
            HttpHelper.getInstance().post("init", "", bean -> got[0] = bean);
            waitFor("read timeout", () -> got[0] != null);
            assertEquals(2, got[0].getCode());
        }
    }

    @Test
    public void logLinesAreAppendedToTheLogFileInANewFolder() throws Exception {
        // Deleting the file and then its folder makes LogUtil create both.
        File folder = new File(LogUtil.logPath);
        File file = new File(folder, "log.txt");
        file.delete();
        folder.delete();
        // Lines go to the file only while isWriteLogToFile is true.
        GdInit.isWriteLogToFile = true;
        LogUtil.i("first line");
        LogUtil.e("second line");
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        // Each line is yyyy-MM-dd HH:mm:ss, a colon, then the message; info and error both land in
        // the file.
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:first line"));
        assertTrue(lines.get(1).endsWith(":second line"));
    }
}
