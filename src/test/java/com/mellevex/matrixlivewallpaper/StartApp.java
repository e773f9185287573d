package com.mellevex.matrixlivewallpaper;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

import com.mellevex.matrixlivewallpaper.activities.SetWallpaperActivity;
import com.mellevex.matrixlivewallpaper.services.MatrixService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import screen.ScreenSurfaceHolder;

/**
 * The app's start under Robolectric, its host here (not part of the test run):
 * mvn test -Dtest=StartApp. It opens the launcher screen as the launcher does, then shows the
 * wallpaper on a phone-sized screen stand-in and writes what it shows every two seconds to
 * target/frame-NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws InterruptedException, IOException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SetWallpaperActivity.class, launch).setup();

        ScreenSurfaceHolder screen = new ScreenSurfaceHolder(1080, 1920);
        WallpaperService.Engine engine = Robolectric.setupService(MatrixService.class).onCreateEngine();
        engine.onCreate(screen);
        engine.onSurfaceChanged(screen, 0, 1080, 1920);
        engine.onVisibilityChanged(true);

        for (int i = 0; i < 10; i++) {
            Thread.sleep(2000);
            try (FileOutputStream out = new FileOutputStream(String.format("target/frame-%02d.png", i))) {
                screen.shownFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        engine.onVisibilityChanged(false);
        System.out.println("Frames written to target/frame-00.png .. frame-09.png");
    }
}
