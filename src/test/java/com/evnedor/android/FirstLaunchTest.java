package com.evnedor.android;

import android.app.Activity;
import android.view.View;

import com.evnedor.android.intro.IntroActivity;
import com.evnedor.android.intro.LanguageSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the first launch, from consent through language choice and the intro to the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstLaunchTest {

    @Test
    public void firstLaunchReachesTheMainScreenAndASecondStartGoesStraightThere() throws Exception {
        Activity screen = AppRunner.launch();
        assertEquals(PersonalDataActivity.class, screen.getClass());

        screen = AppRunner.click(screen, R.id.personal_data_accept);
        assertEquals(LanguageSelectionActivity.class, screen.getClass());

        screen = AppRunner.click(screen, R.id.button_languages_selected);
        assertEquals(IntroActivity.class, screen.getClass());
        AppRunner.screenshot(screen, new File("target/intro.png"));

        ((IntroActivity) screen).finishIntro();
        screen = AppRunner.follow(screen);
        assertEquals(EvneDorActivity.class, screen.getClass());
        AppRunner.screenshot(screen, new File("target/main.png"));
        System.out.println(AppRunner.visibleTexts(screen));

        Activity again = AppRunner.launch();
        assertEquals(EvneDorActivity.class, again.getClass());
        assertTrue(again.findViewById(R.id.fragment_main).getVisibility() == View.VISIBLE);
    }
}
