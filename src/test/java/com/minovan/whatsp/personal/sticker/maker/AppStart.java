/*
 * Starts the app's launcher activity in Robolectric, draws its whole window into a bitmap and
 * writes that bitmap out as a PNG file, printing the activity class and file path. The launch
 * intent is resolved from the package manager, so whichever activity the manifest marks as
 * launcher is the one captured.
 */
package com.minovan.whatsp.personal.sticker.maker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README): launches the manifest's launcher activity and saves
 * a screenshot of its screen. Not part of the test run; picked with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The package manager hands back the launcher intent declared in the manifest; its
        // component names the activity class loaded on the next line.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs the activity through create, start, resume and first layout, so the decor
        // view has a real size before it is drawn.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Drains work the activity posted during startup so the screenshot shows its settled
        // state.
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so this relies on the window having
        // been laid out by setup().
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The -Dscreenshot property picks the output path, defaulting to target/screenshot.png;
        // making it absolute lets the printed path be opened from anywhere.
        File file = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + launch.getComponent().getClassName() + ": " + file);
    }
}
