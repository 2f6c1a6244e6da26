/*
 * Stand-in for the device's home screen. A tablet's launcher starts one of the app's two launcher
 * Activities; here Robolectric is the Android host, so this Robolectric-run class plays that part:
 * it starts the backend stand-in, launches the launcher Activity named by the system property
 * launcher.activity (SplashActivity by default, or MainAttendanceActivity) on the kindergarten's
 * tablet (1440x900 landscape, mdpi, on Wi-Fi, its storage mounted), starts every Activity the app
 * asks for as the system would, runs the main looper long enough for the splash to end and for
 * background work to answer, then prints the Activity in front with the texts it shows and saves
 * a PNG of it under target/. It does none of the app's work.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.mcheck.ui.SplashActivity;
import com.valritia.productions.gardenworld.mcheck.ui.activity.MainAttendanceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.KindergartenServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1440dp-h900dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        KindergartenServer.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Class<? extends Activity> first = "MainAttendanceActivity".equals(System.getProperty("launcher.activity"))
                ? MainAttendanceActivity.class : SplashActivity.class;
        Activity front = Robolectric.buildActivity(first).setup().get();
        // Started Activities are followed for only 80 rounds (20 seconds of looper time); unlike
        // Android, any started later never open, and the ones left behind are never paused or
        // stopped.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component is dropped here, where Android would resolve it.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        View root = front.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Activity in front: " + front.getClass().getName());
        System.out.println("Texts shown:" + texts);
        System.out.println("Last message (toast): " + ShadowToast.getTextOfLatestToast());

        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "launcher-" + front.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
