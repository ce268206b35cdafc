package com.dornevia.falcon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The app's start: `mvn -q test -Dtest=StartApp` opens the launcher as a phone would, lets the app
 * run for -Dstart.seconds (default 15), prints the texts on screen and saves a PNG of it to
 * -Dstart.png (default target/start.png). With -Dfalcon.ble=true the phone has Bluetooth LE and
 * the app talks to a stand-in pair of hearing aids (HearingAidPair); the app is then made only
 * when the start asks for it, after the pair.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        AndroidHost host = new AndroidHost();
        host.launch();
        Activity shown = host.settle(Long.getLong("start.seconds", 15) * 1000);
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        File png = new File(System.getProperty("start.png", "target/start.png"));
        save(root, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
