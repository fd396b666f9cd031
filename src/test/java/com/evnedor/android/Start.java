package com.evnedor.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): launches the app as a phone would, prints the texts of the screen
 * it reaches and writes that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Runs through JUnit so that Robolectric's runner sets up the Android environment before
        // start() runs.
        Result result = JUnitCore.runClasses(Start.class);
        if (!result.wasSuccessful())
            System.err.println(result.getFailures().get(0).getTrace());
        // The exit status is 0 on success and 1 otherwise, so scripts can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity screen = AppRunner.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppRunner.visibleTexts(screen))
            System.out.println("  " + text);
        File png = new File("target/start.png");
        // The screenshot is written to target/start.png.
        AppRunner.screenshot(screen, png);
        System.out.println("Screenshot: " + png.getPath());
    }
}
