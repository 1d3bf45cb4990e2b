/*
 * Prints rather than asserts. The launch activity is found by class name from the package's launch
 * intent, so it follows the manifest, and its visible view tree is printed with texts and image
 * sizes. After 1.5 s of main-looper time, the run reports whether the latest dialog is showing and
 * prints its tree. The server is stopped in finally, even when a step throws.
 */
package com.draralix.hyzb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetix.init.GdInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import sdkserver.SdkServer;

/**
 * The app's start, as Android does it: Robolectric makes MyApplication from the manifest, this launches the
 * manifest's LAUNCHER activity with the SDK server stand-in running, lets the splash's 1.5 s pass and prints
 * what the screen then shows. Run it with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start(GdInit.infoBean.getSdkUrl());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // asSubclass throws ClassCastException if the launch component is not an Activity,
            // ending the run.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the launch intent makes it the activity's getIntent value.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("== screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            // Null when no dialog was ever created. A dialog that exists but is dismissed is
            // printed anyway, after being reported as no dialog.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            System.out.println("== after 1.5 s: " + (dialog != null && dialog.isShowing() ? "dialog" : "no dialog"));
            if (dialog != null) {
                print(dialog.getWindow().getDecorView(), "  ");
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().getSimpleName();
        // Non-empty text is added in quotes, and an ImageView's drawable size is added, e.g.
        // ImageView image 48x48. Each deeper level indents two more spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line += " image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight();
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
