/*
 * Launches the app the way a device does: the launcher intent comes from the package manager, and
 * its component is built and brought to the resumed state. It then walks the window's view tree,
 * printing each visible text or, when a field is empty, its hint in brackets. Finally it draws the
 * whole window into a bitmap and writes that as a PNG. The native graphics mode is what makes the
 * drawing produce real pixels.
 */
package com.jalvavan.firebasechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=LaunchApp): launches the manifest's launcher
 * activity as a device does, prints the texts its screen shows and saves a picture of it to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class named in the manifest is loaded by reflection. asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the window visible, so the decor view has
        // been laid out and has a size.
        View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
        System.out.println("Launched " + launcher.getName() + "; the screen shows:");
        print(screen);
        // The bitmap matches the laid-out window. A width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, otherwise FileOutputStream throws. The stream
        // is closed even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture saved to target/screen.png");
    }

    private static void print(View view) {
        // isShown() is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit fields are TextViews too. An empty one prints its hint, for example
            // "[Name]", and prints "[null]" when it has no hint.
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
