/*
 * Robolectric entry point that grants the permissions the app asks for and starts LoginActivity
 * through its lifecycle. It lays the window out at 720×1280, draws it into a bitmap and writes it
 * as a PNG under target/start, then prints the file path. It asserts nothing; it only produces the
 * image.
 */
package com.pelbetia.pygma.smartnet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// The start (bash start.sh): runs the launcher, LoginActivity, against the running stand-ins
// with the manifest's permissions granted, and saves a screenshot of it. Not one of the tests.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The permissions are granted before the activity is built, so runtime permission checks
        // during its creation pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS, Manifest.permission.BLUETOOTH_CONNECT);
        // setup() creates, starts and resumes the activity, so its layout and listeners are in
        // place before drawing.
        Activity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = launcher.getWindow().getDecorView();
        // EXACTLY specs force the window to 720×1280 whatever its content asks for, matching the
        // bitmap below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        // ARGB_8888 keeps full colour and alpha in the screenshot.
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/start/login.png").getAbsoluteFile();
        // mkdirs creates target/start when it is missing, so the write below can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + launcher.getClass().getSimpleName() + ": " + file);
    }
}
