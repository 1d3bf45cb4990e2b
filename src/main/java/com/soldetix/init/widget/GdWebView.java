/*
 * A WebView with JavaScript enabled that acts as a bridge for pages on the SDK server. Those pages
 * call prompt() with a command name as the message, and the chrome client answers through the
 * prompt result instead of showing a dialog. The commands return a device id, show or hide a
 * spinner dialog, check whether a handler for the weixin scheme is installed, relay POST requests
 * through the shared HTTP helper, or start a payment whose server reply decides which page to load
 * next. The spinner is created once in init and is toggled both by commands and by page progress.
 */
package com.soldetix.init.widget;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.HttpBean;
import com.soldetix.init.utils.HttpCallbackListener;
import com.soldetix.init.utils.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class GdWebView extends WebView {
	private ProgressDialog progressDialog;
	private Context mContext;

	public GdWebView(Context context) {
		super(context);
		init(context);
	}

	public GdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The colour set here is replaced by the transparent background set a few steps below.
		setBackgroundColor(85621);
		mContext = context;
		// mContext must be assigned before initLoading, which builds the dialog from it.
		initWebViewSettings();
	    this.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		initLoading();
		// Returning true consumes long presses, so the default long-press handling never starts.
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At progress 100 the spinner is dismissed, even if a page command showed it.
				if (newProgress == 100) {
					hideLoading();
				}
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult res) {
				// Reply used on every failure path of a handled command.
				String result = "err";
				// 只响应sdk服务器页面的请求
				Uri page = Uri.parse(url);
				Uri sdk = Uri.parse(GdInit.infoBean.getSdkUrl());
				// A prompt is handled only when the host, port and scheme of the calling page all
				// match the configured SDK URL. For example, a page on http with the same host
				// fails the scheme check. Pages that do not match get the default prompt handling.
				if (page.getHost() == null || !page.getHost().equals(sdk.getHost()) || page.getPort() != sdk.getPort() || !TextUtils.equals(page.getScheme(), sdk.getScheme())) {
					return super.onJsPrompt(webView, url, message, defaultValue, res);
				}
				// Unknown commands go to the default handler. Known ones return true, so the page
				// waits for res.confirm, which may arrive later from an HTTP callback.
				switch (message) {
					case "getMac":
						res.confirm("");
						break;
					case "getDid":
						res.confirm(GdInit.infoBean.getImeiId());
						break;
					case "showLoading":
						showLoading();
						res.confirm("ok");
						break;
					case "hideLoading":
						hideLoading();
						res.confirm("ok");
						break;
					case "checkWxPay":
						res.confirm(checkWxPayInstalled() ? "ok" : result);
						break;
					case "httpPost":
						// defaultValue carries "apiUrl@@@params", and the params part is prefixed
						// with "&". E.g. "login@@@a=1" posts "&a=1" to "login", and a value with
						// no separator posts just "&".
						String[] url_params = defaultValue.split("@@@");
						if (url_params[0] != null) {
							String apiUrl = url_params[0];
							String params = "&";
							if (url_params.length > 1) {
								params += url_params[1];
							}
							// The prompt stays pending until the callback confirms, with the
							// response body on code 0 or with "err" otherwise.
							HttpHelper.getInstance().post(apiUrl, params, new HttpCallbackListener() {
								@Override
								public void callback(HttpBean bean) {
									if (bean.getCode() == 0) {
										res.confirm(bean.getReturnData());
									} else {
										res.confirm(result);
									}
								}
							});
						}
						break;
					case "pay":
					    showLoading();
						// defaultValue is sent unchanged as the request body, and the spinner
						// stays up until the callback runs.
						HttpHelper.getInstance().post("pay", defaultValue, new HttpCallbackListener() {
							@Override
							public void callback(HttpBean bean) {
								hideLoading();
								if (bean.getCode() == 0) {
									try {
										JSONObject jsonObject = new JSONObject(bean.getReturnData());
										// Only code 1 in the JSON reply counts as success.
										// pay_type then selects a QR code dialog, a WeChat page
										// loaded with a Referer header, or an Alipay URL. An
										// unrecognised pay_type still confirms "ok".
										if (jsonObject.getInt("code") == 1) {
											JSONObject dataJson = jsonObject.getJSONObject("result");
											String payType = dataJson.getString("pay_type");
											if ("wxpayqrcode".equals(payType)) {
												GdInit.closePayView();
												GdInit.showQrCode(mContext, dataJson.optString("code_url", ""), "wx");
											} else if ("wxpay".equals(payType)) {
												JSONObject d = dataJson.getJSONObject("data");
												HashMap<String, String> extraHeaders = new HashMap<>(1);
												extraHeaders.put("Referer", "https://" + d.getString("safe_url"));
												webView.loadUrl(d.getString("mweb_url") + "&redirect_url=" + d.getString("safe_url") + "%3A%2F%2F", extraHeaders);
											} else if ("alipay".equals(payType)) {
												JSONObject d = dataJson.getJSONObject("data");
												webView.loadUrl(d.getString("url"));
											}
											res.confirm("ok");
										} else {
											// On any code other than 1, the reply's result field
											// is shown as a toast.
											Toast.makeText(mContext, jsonObject.getString("result"), Toast.LENGTH_LONG).show();
											res.confirm(result);
										}
									} catch (Exception e) {
										// Any parse failure or missing key ends here and answers
										// "err".
										e.printStackTrace();
										res.confirm(result);
									}
								} else {
									res.confirm(result);
								}

							}
						});
						break;
				    default:
						return super.onJsPrompt(webView, url, message, defaultValue, res);
				}
				return true;
			}
		});
	}

	/**
	 * Several settings are set twice and the later call wins, so file access ends up enabled.
	 */
	private void initWebViewSettings() {
		WebSettings webSettings = this.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 设置提高网页渲染的优先级
		webSettings.setJavaScriptEnabled(true); // 启用js

		webSettings.setSavePassword(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setMinimumFontSize(webSettings.getMinimumFontSize());

		webSettings.setAllowFileAccess(false);
		webSettings.setAppCacheEnabled(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		 webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		 webSettings.setDomStorageEnabled(true);
		 webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		 webSettings.setAllowFileAccess(true);
		 webSettings.setAppCacheEnabled(true);
		 webSettings.setDatabaseEnabled(true);
		 webSettings.setDefaultTextEncodingName("UTF-8"); //设置字符编码
		 webSettings.setUseWideViewPort(true);
		 webSettings.setLoadWithOverviewMode(true);
		 webSettings.setTextZoom(100);
	}

	private void initLoading() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请求中...");
		// Cancelable lets the user dismiss the spinner with back before a command hides it.
		progressDialog.setCancelable(true);
	}

	public void showLoading() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	public void hideLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	//判断微信是否安装
	private boolean checkWxPayInstalled() {
		Uri uri = Uri.parse("weixin://");
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(mContext.getPackageManager());
		if (componentName != null) {
			return true;
		}
		return false;
	}
}
