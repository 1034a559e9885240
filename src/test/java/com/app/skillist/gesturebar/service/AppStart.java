package com.app.skillist.gesturebar.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import com.app.skillist.gesturebar.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// The start (see README): runs the app in Robolectric as Android would, with no device.
// MainActivity from its launcher intent, the permissions a user grants, GestureAccessibilityService bound as when the
// user switches it on, and the services it starts; writes a PNG of the main screen and of each overlay window to
// target/screens/. Not a test: the default test run leaves it out (mvn test -Dtest=AppStart runs it).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Console lines name what was bound, started and drawn, and each PNG's file.
     */
    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before anything starts, as a user would have granted them, so the screens and
        // services pass their permission checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, which is fine here.
        dir.mkdirs();

        TestHost host = new TestHost();
        host.bind();
        System.out.println("bound:   GestureAccessibilityService (context set: " + (GestureAccessibilityService.context != null) + ")");
        System.out.println("started: GestureService (running: " + (GestureService.instance != null) + ")");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("started: " + launch.getComponent().getShortClassName() + " (launcher)");
        save(main.getWindow().getDecorView(), new File(dir, "main.png"));

        // Robolectric lists every window added through the WindowManager, including the activity's
        // own.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        int i = 0;
        for (View view : windows.getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            // Types below FIRST_SYSTEM_WINDOW are application windows. The overlays use system
            // window types.
            if (params.type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                continue; // the activity's own window
            }
            // Numbered from 1 in the order the window manager lists them.
            String name = "overlay" + (++i) + ".png";
            System.out.println("window:  type " + params.type + ", " + view.getWidth() + "x" + view.getHeight()
                    + " px, gravity 0x" + Integer.toHexString(params.gravity) + " -> " + name);
            save(view, new File(dir, name));
        }
        // Drains every service start recorded since binding, including those made while the
        // service bound.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("started: " + next.getComponent().getShortClassName());
        }
        host.unbind();
    }

    static void save(View view, File file) throws IOException {
        // A view never laid out has width or height 0, and createBitmap throws on that, so such a
        // window gets no file.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
