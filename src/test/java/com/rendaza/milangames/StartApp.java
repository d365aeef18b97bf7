/*
 * Finds the launcher activity through the package manager, builds and shows it, then advances the
 * main looper three seconds so the first screen's delayed start can fire. It then builds whichever
 * activity was started and saves both screens as PNG images. NATIVE graphics mode makes drawing
 * produce real pixels.
 */
package com.rendaza.milangames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start (README): Android's way in, the App and the manifest's launcher activity, against the
 * backend stand-in; writes a picture of each screen it reaches to target/. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TestSupport {

    @Test
    public void start() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        picture(screen, "target/screen-1-splash.png");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // If nothing was started within those three seconds, next is null and the following line
        // throws.
        Intent next = nextStarted(screen);
        Activity second = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        picture(second, "target/screen-2-" + second.getClass().getSimpleName() + ".png");
    }

    private static void picture(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view already has its size from setup, so the bitmap matches the laid-out
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + path);
    }
}
