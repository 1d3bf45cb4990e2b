/*
 * Robolectric tests for the web dialog that GdInit opens for the agreement and privacy pages, and
 * for its GdWebView's JavaScript prompt bridge. Prompts from the SDK server's origin are answered
 * with device values, sent on to the in-process SDK server, or turned into payment pages and a QR
 * dialog. The helpers first idle the main looper so queued fragment work has run, then find the
 * dialog by tag in GdInit.fragmentManager and dig the web view out of its content view.
 */
package com.draralix.hyzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;

import com.soldetix.init.GdInit;
import com.soldetix.init.widget.GdWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WebTest extends GameTestBase {

    private static DialogFragment webDialog() {
        // Fragment transactions commit later on the main thread, so the main looper is idled
        // before the lookup. Without a matching tag the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) GdInit.fragmentManager.findFragmentByTag("gdsdk_webview_fragment");
    }

    private static GdWebView webView(DialogFragment dialog) {
        // The lookup relies on this layout: content view, then a container, then the GdWebView as
        // the container's first child. A layout change breaks the casts.
        ViewGroup root = (ViewGroup) dialog.getDialog().findViewById(android.R.id.content);
        return (GdWebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
    }

    private static String prompt(GdWebView web, String message, String value) throws Exception {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The result starts with a no-op receiver, and getStringResult stays null until the bridge
        // answers. The wait is needed because some answers come back from an HTTP call.
        JsPromptResult result = new JsPromptResult(done -> { });
        // The origin given is the SDK server's own address. A page on port 18632, as in the test
        // below, is refused.
        assertTrue(chrome.onJsPrompt(web, "http://127.0.0.1:18631/agreement.html", message, value, result));
        waitFor(message, () -> result.getStringResult() != null);
        return result.getStringResult();
    }

    @Test
    public void agreementAndPrivacyOpenTheWebDialogOnce() {
        MainActivity game = startGame();
        game.showAgreement();
        DialogFragment agreement = webDialog();
        assertTrue(agreement.getDialog().isShowing());
        // The page URL is followed by a time query parameter.
        assertTrue(shadowOf(webView(agreement)).getLastLoadedUrl().startsWith("http://127.0.0.1:18631/agreement.html?time="));
        // While the agreement dialog shows, asking for privacy adds no second fragment.
        game.showYinsi();
        webDialog();
        assertEquals(1, game.getFragmentManager().getFragments().size());

        // Dismissing and idling removes the fragment, so the next call opens a new dialog with the
        // privacy URL.
        agreement.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        game.showYinsi();
        DialogFragment privacy = webDialog();
        assertTrue(shadowOf(webView(privacy)).getLastLoadedUrl().startsWith("http://127.0.0.1:18631/privacy.html?time="));
    }

    @Test
    public void webPagePromptsReachDeviceAndServer() throws Exception {
        // A fixed ANDROID_ID makes the getDid answer predictable.
        Settings.Secure.putString(startGame().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        GdInit.showPrivacyUseragreement();
        GdWebView web = webView(webDialog());
        assertEquals("a1b2c3d4", prompt(web, "getDid", ""));
        assertEquals("", prompt(web, "getMac", ""));
        assertEquals("err", prompt(web, "checkWxPay", ""));
        JsPromptResult elsewhere = new JsPromptResult(done -> { });
        // A different origin is not handled: the method returns false and the result is never set.
        assertFalse(shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://127.0.0.1:18632/page.html", "getDid", "", elsewhere));
        assertNull(elsewhere.getStringResult());

        // The value "roleLog@@@player_id=r7" holds the route, then @@@, then the form body. The
        // server returns code 0 for roleLog.
        JSONObject answer = new JSONObject(prompt(web, "httpPost", "roleLog@@@player_id=r7"));
        assertEquals(0, answer.getInt("code"));
        assertEquals("r7", lastPost("roleLog").get("player_id"));

        // The server answers alipay with code 1 and a URL ending in order=P plus a number. The web
        // view loads that URL, and the prompt answers "ok".
        assertEquals("ok", prompt(web, "pay", "&pay_type=alipay&amount=600"));
        assertEquals("600", lastPost("pay").get("amount"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18631/alipay?order=P"));
    }

    @Test
    public void webPayTypesAndRefusal() throws Exception {
        startGame().showAgreement();
        DialogFragment dialog = webDialog();
        GdWebView web = webView(dialog);

        assertEquals("ok", prompt(web, "pay", "&pay_type=wxpay"));
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("http://127\\.0\\.0\\.1:18631/h5pay\\?order=P\\d+&redirect_url=127\\.0\\.0\\.1%3A%2F%2F"));

        // For an unknown type the server returns code 0 and a message. The app shows that message
        // in a toast and answers "err".
        assertEquals("err", prompt(web, "pay", "&pay_type=card"));
        assertEquals("不支持的支付方式: card", ShadowToast.getTextOfLatestToast());

        assertEquals("ok", prompt(web, "pay", "&pay_type=wxpayqrcode"));
        // For wxpayqrcode the web dialog is removed and an AlertDialog is shown after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        AlertDialog qr = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(qr.isShowing());
        assertEquals("请使用微信扫码支付", shadowOf(qr).getTitle());
    }
}
