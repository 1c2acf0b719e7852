package com.mivalio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mivalio.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the replacement server, launches the app at its launcher
 * with the location permission a user would grant, lets its start-up chain run, then prints the
 * screen it ended on with its texts and writes a screenshot (target/start-screen.png). It drives
 * no screen. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Made outside a test rule, so the finally below has to stop it.
        AppHost host = new AppHost();
        try {
            host.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            host.launch(LauncherActivity.class, new Intent(AppHost.app(), LauncherActivity.class));
            Activity screen = host.top();
            // The texts come one per line; each is indented under the screen name.
            System.out.println("Screen: " + screen.getClass().getSimpleName() + AppHost.texts(screen).replace("\n", "\n  "));
            View root = screen.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so this relies on launch having laid
            // out the decor view.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A -Dscreenshot system property overrides the output path.
            String path = System.getProperty("screenshot", "target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(path)) {
                // PNG is lossless; the quality argument is ignored for it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + path);
        } finally {
            host.stop();
        }
    }
}
