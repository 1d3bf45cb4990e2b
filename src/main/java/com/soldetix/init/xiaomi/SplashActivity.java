/*
 * Shows a full-screen white splash screen with a centred drawable that is looked up by resource
 * name. After 1.5 seconds it hands control to GdSplashActivityNew, and once that reports finish it
 * calls GdInit.initSdk. Only a successful init reaches go(), which starts the activity whose class
 * name is held in GdInit.mainActivity and then closes this one. The failure and cancel callbacks
 * do nothing, so in those cases the splash stays on screen. Permission results are passed on to
 * GdSplashActivityNew, and the pending runnable is removed when the activity is destroyed.
 */
package com.soldetix.init.xiaomi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldetix.init.GdInit;
import com.soldetix.init.GdSplashActivityNew;
import com.soldetix.init.utils.CallbackListener;

/**
 * 开屏图功能
 *
 */
public class SplashActivity extends Activity {
    /**
     * The handler is created on the main thread when the activity is constructed, so the delayed
     * runnable runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * The steps are chained and run 1500 ms after onCreate: GdSplashActivityNew comes first, SDK
     * init starts only after its onFinish, and navigation happens only after init succeeds.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            GdSplashActivityNew.onCreate(SplashActivity.this, SplashActivity.this, new GdSplashActivityNew.Callback() {

                @Override
                public void onFinish() {
                    GdInit.initSdk(SplashActivity.this, new CallbackListener() {

                        @Override
                        public void onSuccess(String result) {
                            go();
                        }

                        // This is empty, so after an init failure the user stays on the splash
                        // with no further step.
                        @Override
                        public void onFaild(String result) {
                        }

                        @Override
                        public void onCannel() {
                        }
                    });
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        GdInit.setStatusBarTranslucent(getWindow()); //设置状态栏透明

        RelativeLayout xiaomi_splash = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        xiaomi_splash.setLayoutParams(layoutParams);
        xiaomi_splash.setBackgroundColor(Color.parseColor("#FFFFFF"));

        ImageView image = new ImageView(this);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        image.setLayoutParams(imageLayoutParams);
        // getIdentifier returns 0 when the app package has no drawable named xiaomi_loading_bg,
        // and getDrawable(0) then throws Resources.NotFoundException.
        image.setImageDrawable(this.getResources().getDrawable(this.getResources().getIdentifier("xiaomi_loading_bg", "drawable", this.getPackageName())));

        xiaomi_splash.addView(image);

        setContentView(xiaomi_splash);
        // The 1500 ms delay keeps the splash visible at least that long before the chain starts.
        mHandler.postDelayed(runnable, 1500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result is passed to GdSplashActivityNew, with this activity as the
        // context.
        GdSplashActivityNew.onRequestPermissionsResult(SplashActivity.this, requestCode, permissions, grantResults);
    }

    private void go() {
        try {
            // GdInit.mainActivity must hold a fully qualified class name, because Class.forName
            // resolves it at runtime.
            Intent intent = new Intent(SplashActivity.this, Class.forName(GdInit.mainActivity));
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            // If the class is missing, the splash stays open and shows a toast instead of
            // crashing.
            Toast.makeText(SplashActivity.this, "游戏主Activity配置异常！", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity is destroyed within the 1500 ms, this stops the chain from starting;
        // callbacks that have already started are not cancelled.
        mHandler.removeCallbacks(runnable);
    }
}
