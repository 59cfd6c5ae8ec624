package com.qualavel.sierra_mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (see README): runs the launcher under Robolectric as a phone would, prints the
 * texts on the screen and writes target/start.png. Not part of the test run; `mvn test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Activity a = Phone.start();
        View root = a.getWindow().getDecorView();
        System.out.println("Screen: " + a.getClass().getSimpleName());
        for (String t : Phone.texts(root)) System.out.println("  " + t);
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
