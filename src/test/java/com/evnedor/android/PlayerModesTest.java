/*
 * Runs one scenario on the words player after today's words are picked: hidden translations first,
 * then shuffle with repeat, then shuffle without repeat. Playback is observed in two ways. A
 * ShadowMediaPlayer create listener collects every media player the app makes, in creation order.
 * A local broadcast receiver records the words announced through WordsPlayer.ACTION_WORD_STARTED.
 * Time passes only through PlayerTest.waitFor. The steps share both lists, so each assertion
 * depends on what the steps before it played.
 */
package com.evnedor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.player.WordsPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The player's modes: hidden translations, shuffle and repeat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerModesTest {

    @Test
    public void hiddenTranslationsPlayOnlyTheWordsAndShuffleWithRepeatGoesRoundTheDayInAnotherOrder() throws Exception {
        EvneDorActivity main = PlayerTest.openPlayerAfterPickingWords();
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // The listener is installed before any playback, so index 0 of players is the first word's
        // player and index 1 the translation's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        List<Word> words = PlayerTest.todaysWords(main);
        View player = PlayerTest.playerWindow(main);
        final List<String> started = new ArrayList<String>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A word whose audio is fetched first is announced again when it arrives.
                String word = intent.getStringExtra("wordOriginal");
                // Only a change of word is recorded, so started holds one entry per word played in
                // sequence.
                if (started.isEmpty() || !started.get(started.size() - 1).equals(word))
                    started.add(word);
            }
        }, new IntentFilter(WordsPlayer.ACTION_WORD_STARTED));

        // Hidden translations: the list shows and plays the words alone.
        player.findViewById(R.id.player_hide_translations).performClick();
        List<String> shown = AppRunner.visibleTexts(player);
        assertTrue(shown.contains(words.get(0).original));
        assertFalse(shown.contains(words.get(0).mainTranslation));
        assertEquals("Show translations", ((TextView) player.findViewById(R.id.player_hide_translations)).getText().toString());
        player.findViewById(R.id.player_button_play).performClick();
        // Two starts mean the first word finished without a translation being played, and the
        // second word began.
        waitForStarts(started, 2);
        assertEquals(words.get(1).original, started.get(1));
        // players: the original's, then the translation's, which never got a clip
        assertNull(players.get(1).getDataSource());
        player.findViewById(R.id.player_hide_translations).performClick();
        assertTrue(AppRunner.visibleTexts(player).contains(words.get(0).mainTranslation));
        // Once translations show again, the second player is expected to get a clip: the
        // translation audio of the third word. waitFor polls until its data source matches that
        // file's path.
        final DataSource translation = DataSource.toDataSource(PlayerTest.audioFile(words.get(2).translationWordId).getPath());
        PlayerTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return translation.equals(players.get(1).getDataSource());
            }
        });

        // Shuffle and repeat: a round of the day's words in another order, then the same again.
        player.findViewById(R.id.player_button_play).performClick();
        player.findViewById(R.id.player_button_shuffle).performClick();
        player.findViewById(R.id.player_button_round).performClick();
        // The list is cleared so indices count from the fresh start: 0 to 9 form the first round
        // and 10 is the start of the second.
        started.clear();
        player.findViewById(R.id.player_button_play).performClick();
        // Eleven starts cover a full round of ten words plus the first word of the repeat.
        waitForStarts(started, 11);
        List<String> order = new ArrayList<String>();
        for (Word word : words)
            order.add(word.original);
        List<String> round = started.subList(0, 10);
        // Equal sets mean each of the day's words played once in the round; unequal lists mean the
        // order differs from the day's order.
        assertEquals(new HashSet<String>(order), new HashSet<String>(round));
        assertNotEquals(order, round);
        // The repeat begins with the same word as the shuffled round, so it replays the shuffled
        // order rather than shuffling again.
        assertEquals(round.get(0), started.get(10));

        // Without repeat the player stops after the shuffled list's last word.
        player.findViewById(R.id.player_button_round).performClick();
        PlayerTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !EvneDorApplication.getWordsPlayer().isPlaying();
            }
        });
        List<Word> shuffled = EvneDorApplication.getWordsPlayer().getPlayList();
        // The last word announced must be the tenth word of the player's own shuffled list.
        assertEquals(shuffled.get(9).original, started.get(started.size() - 1));
        // Eleven starts came before repeat was turned off, and the second round ends at twenty, so
        // a larger count would mean a third round began.
        assertTrue(started.size() <= 20);
    }

    /**
     * Waits until at least count words have been announced; extra starts do not fail the wait.
     */
    static void waitForStarts(final List<String> started, final int count) throws Exception {
        PlayerTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return started.size() >= count;
            }
        });
    }
}
