/*
 * Runs the app once against the backend from AppTestBase: the splash is launched, the main looper
 * is advanced past it, and the main screen is laid out at a fixed size and then drawn.
 */
package com.elmera.ewater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elmera.ewater.activity.ACT_Main;
import com.elmera.ewater.activity.ACT_Splash;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the stand-in backend, launches the launcher activity, lets the
 * splash pass, prints the texts shown and writes target/screen.png. Not a test (no *Test name).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("backend listening on 127.0.0.1:" + server.port());
        ACT_Splash splash = launch(ACT_Splash.class);
        // Advances the main looper by 1.6 seconds so the splash's delayed move to ACT_Main can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Activity main = follow(splash, ACT_Main.class);
        settle();
        View root = main.getWindow().getDecorView();
        // Measuring and laying out at exactly 1080×1920 gives the view tree the same size as the
        // bitmap below, whatever size the test display has.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Screen shown: " + main.getClass().getSimpleName());
        System.out.print(textsOf(root));
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/screen.png");
    }
}
