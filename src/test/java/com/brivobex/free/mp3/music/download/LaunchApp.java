/*
 * A smoke run that prepares the Host environment with storage allowed and then starts the launcher
 * activity, resolved from the package manager instead of named in code. It draws that activity's
 * window into a 480 by 800 bitmap and writes it as a PNG. main runs the test outside a build tool
 * and turns the JUnit result into a process exit code.
 */
package com.brivobex.free.mp3.music.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the manifest's launcher activity with the stand-ins of stubs/ and saves target/launch.png.
 * Not matched by surefire's default includes: run it through main() (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Host.start(true);
        Context ctx = RuntimeEnvironment.getApplication();
        // Resolved from the merged manifest; if no activity is marked as launcher this is null and
        // the lines below fail.
        Intent i = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        System.out.println("launcher intent: " + i + ", music site at " + System.getProperty("search.site"));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, i).setup().get();
        // Runs the work posted during setup before anything is measured or drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        // The window has no real screen, so it is measured and laid out by hand at a fixed
        // 480x800; the NATIVE graphics mode makes the draw below produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/launch.png").getAbsoluteFile();
        try (FileOutputStream o = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("started " + a.getClass().getName() + ", screen saved to " + out);
    }

    public static void main(String[] args) {
        // Makes Robolectric instrument the Android classes at run time instead of using
        // preinstrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        int failed = JUnitCore.runClasses(LaunchApp.class).getFailureCount();
        System.out.println(failed == 0 ? "1 passed, 0 failed" : "0 passed, 1 failed");
        // The exit status is 0 only when JUnit reported no failure.
        System.exit(failed == 0 ? 0 : 1);
    }
}
