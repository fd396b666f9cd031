/*
 * Plays the audio of vocabulary words, either one word alone or a whole playlist in order or
 * shuffled, and reports state changes through local broadcasts whose actions are the constants
 * below. Each word uses two MediaPlayer instances. The original-word player starts first, and in
 * playlist mode with translations on, its completion listener starts the translation player after
 * the configured pause. The last player's completion listener then either ends single playback or
 * advances the saved position and schedules the next word. Missing audio files are fetched from
 * the server before playback resumes, and a play token counter lets delayed callbacks detect that
 * a newer playWord call has replaced them.
 */
package com.evnedor.android.flow.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.Init;
import com.evnedor.android.inner.ServerManager;
import com.evnedor.android.preferences.SettingsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class WordsPlayer {
    public static final String TAG = WordsPlayer.class.getSimpleName();

    // player settings
    private boolean isPlaying;
    /**
     * True while the playlist is the active source and false after a single word was played; it
     * selects which error listener loadWordAudio attaches and which pause action is broadcast.
     */
    private boolean playlistMode;
    /**
     * When true, playlist words play the original followed by the translation; when false, only
     * the original audio plays, since playFromListAndProceed passes the negation of this flag as
     * the single-word flag.
     */
    private boolean mTranslationsEnabled = true;
    private Context mContext;

    // server actions
    public static final String ACTION_AUDIO_DOWNLOAD_STARTED = "com.evnedor.android.words.WordPlayer.audioDownloadStarted";
    public static final String ACTION_AUDIO_DOWNLOAD_FINISHED = "com.evnedor.android.words.WordPlayer.audioDownloadFinished";
    public static final String ACTION_AUDIO_DOWNLOAD_ERROR = "com.evnedor.android.words.WordPlayer.audioDownloadError";
    // general playing actions
    public static final String ACTION_WORD_STARTED = "com.evnedor.android.words.WordPlayer.singleStarted";
    public static final String ACTION_WORD_STOPED = "com.evnedor.android.words.WordPlayer.singleStoped";
    // play list-specific actions
    public static final String ACTION_LIST_PLAY = "com.evnedor.android.words.WordPlayer.listPlay";
    public static final String ACTION_LIST_PAUSE = "com.evnedor.android.words.WordPlayer.listPause";
    public static final String ACTION_LIST_WORD_SELECTED = "com.evnedor.android.words.WordPlayer.listWord";
    // single-specific actions
    public static final String ACTION_SINGLE_PLAY = "com.evnedor.android.words.WordPlayer.singlePlay";
    public static final String ACTION_SINGLE_PAUSE = "com.evnedor.android.words.WordPlayer.singlePause";

    // common

    private MediaPlayer wordOriginalPlayer;
    /**
     * Created lazily by playWord and reused for later words; the translation player is started
     * only through startNext.
     */
    private MediaPlayer wordTranslationPlayer;
    /**
     * Word currently sounding, set by playWord and cleared when its playback ends or is cancelled;
     * the download callback compares against it to skip words that are no longer current.
     */
    private Word mPlayingWord;

    // play-list playing properties
    private boolean repeat;
    private boolean shuffle;
    /**
     * Cloned from the list given to updatePlayList; mShuffledPlaylist holds the same words in a
     * random order that stays fixed until the next refresh.
     */
    private ArrayList<Word> mPlaylist;
    private ArrayList<Word> mShuffledPlaylist;

    /**
     * Index into whichever list getPlayList returns, so its meaning follows the shuffle flag.
     */
    private int mSavedPosition;
    /**
     * Increased by each playWord call; delayed runnables capture it and do nothing if it has
     * changed, which drops a pending start after playback moved to another word.
     */
    private int mPlayToken;

    public boolean isShuffled() {
        return shuffle;
    }

    public boolean isRepeatMode() {
        return repeat;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public WordsPlayer(Context context) {
        this.mContext = context;
    }

    /**
     * Loads a word audio file in one of mPlaylist languages
     *
     * @param player        one of existing (including those, run in parallel) players
     * @param word          audio source Word
     * @param getTranslated true to load translation
     * @throws IOException
     */
    public void loadWordAudio(MediaPlayer player, Word word, boolean getTranslated) throws IOException {
        AssetFileDescriptor descriptor = null;
        boolean isDbStored = false;
        // Returns the player to its idle state, because setDataSource is only allowed on an idle
        // player.
        player.reset();
        // The error listener is chosen by the mode at load time, so a later error reports the list
        // or the single pause action that matches how the word was started.
        player.setOnErrorListener(playlistMode ? listErrorListener : singleErrorListener);
        if (getTranslated) {
            //getting translation audio from the app audio directory
            player.setDataSource(Init.APP_DIR + "app_audio/" + word.translationWordId + ".mp3");
        } else {
            //getting word audio from the app audio directory
            player.setDataSource(Init.APP_DIR + "app_audio/" + word.originalWordId + ".mp3");
        }
        // Prepares synchronously, so decoding problems surface here as an IOException, which
        // playWord catches.
        player.prepare();
        if (isDbStored) {
            descriptor.close();
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call the
     * completion listener, and the playlist does not advance after a failure.
     */
    MediaPlayer.OnErrorListener listErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            cancel();
            isPlaying = false;
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_LIST_PAUSE));
            return true;
        }
    };
    /**
     * Same handling as listErrorListener, but reports the end through ACTION_SINGLE_PAUSE.
     */
    MediaPlayer.OnErrorListener singleErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            cancel();
            isPlaying = false;
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_SINGLE_PAUSE));
            return true;
        }
    };


    /**
     * Has no effect outside playlist mode or when nothing is playing; cancel runs while isPlaying
     * is still true so that it can broadcast ACTION_WORD_STOPED for the current word.
     */
    public void pauseList() {
        if (playlistMode) {
            if (isPlaying) {
                cancel();
                isPlaying = false;
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(new Intent(ACTION_LIST_PAUSE));
            }
        }
    }

    /**
     * Switch from PLAY to PAUSE or vice versa
     */
    public void switchPlaying() {
        // In single-word mode any call starts the playlist from the saved position, because
        // playFromListAndProceed stops the single word first.
        if (playlistMode) {
            if (isPlaying) {
                cancel();
                isPlaying = false;
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(new Intent(ACTION_LIST_PAUSE));
            } else {
                playFromListAndProceed();
            }
        } else {
            playFromListAndProceed();
        }
    }

    /**
     * Updates local Word list only in case it contains any different words,
     * keeping a shuffled copy of it
     *
     * @param newPlaylist new word list
     * @return true if play-list has been refreshed.
     */
    public boolean updatePlayList(ArrayList<Word> newPlaylist) {
        boolean refresh = false;
        // first creating play-list word array
        if (mPlaylist == null || mShuffledPlaylist == null || !mPlaylist.equals(newPlaylist)) {
            // Cloning keeps later changes to the caller's list out of the player; the clone is
            // shallow, so the Word objects themselves are shared.
            mPlaylist = (ArrayList<Word>) newPlaylist.clone();
            mShuffledPlaylist = (ArrayList<Word>) mPlaylist.clone();
            Collections.shuffle(mShuffledPlaylist);
            // A new list restarts at its first entry because the old index may be out of range for
            // it.
            mSavedPosition = 0;
            refresh = true;
        }
        return refresh;
    }


    public ArrayList<Word> getPlayList() {
        return shuffle ? mShuffledPlaylist : mPlaylist;
    }

    /**
     * Broadcasts the word at the saved position
     */
    private void updatePlayListAndPosition() {
        // Only announces the selection; an empty list sends nothing.
        if (!getPlayList().isEmpty()) {
            Word selectedWord = getPlayList().get(mSavedPosition);
            broadcastActionWithWordData(selectedWord, ACTION_LIST_WORD_SELECTED);
        }
    }

    /**
     * Sets saved position to next positioned word
     *
     * @return true when playing theoretically may proceed
     * (if next word exists or repeat mode enabled)
     */
    private boolean next() {
        // The position moves before the broadcast, so listeners receive the newly selected word,
        // even when the end was reached and the index wrapped to 0 with ok false.
        boolean ok = setNext();
        if (mPlaylist != null && !mPlaylist.isEmpty()) {
            Word selectedWord = getPlayList().get(mSavedPosition);
            broadcastActionWithWordData(selectedWord, ACTION_LIST_WORD_SELECTED);
        }
        return ok;
    }

    /**
     * Sets saved position to previous positioned word
     *
     * @return true when playing theoretically may proceed
     * (if previous word exists or repeat mode enabled)
     */
    private boolean prev() {
        boolean ok = setPrev();
        if (!mPlaylist.isEmpty()) {
            Word selectedWord = getPlayList().get(mSavedPosition);
            broadcastActionWithWordData(selectedWord, ACTION_LIST_WORD_SELECTED);
        }
        return ok;
    }


    /**
     * @see {@link #next()}
     */
    private boolean setNext() {
        // Example with three words: position 1 becomes 2 and the method returns true; position 2
        // becomes 3, equals the size, wraps to 0 and returns the repeat flag, so without repeat,
        // playing stops at the end.
        if (mPlaylist != null) {
            if (!mPlaylist.isEmpty()) {
                boolean ok = true;
                mSavedPosition++;
                if (mSavedPosition == mPlaylist.size()) {
                    mSavedPosition = 0;
                    ok = repeat;
                }
                return ok;
            }
        }
        return false;
    }

    /**
     * @see {@link #prev()}
     */
    private boolean setPrev() {
        // Example with three words: position 0 becomes -1, adding the size gives 2 (the last
        // word), and the result is the repeat flag.
        if (mPlaylist.isEmpty()) {
            return false;
        } else {
            boolean ok = true;
            mSavedPosition--;
            if (mSavedPosition == -1) {
                mSavedPosition += mPlaylist.size();
                ok = repeat;
            }
            return ok;
        }
    }

    /**
     * Broadcast action about selected word to any object, that listens to it
     *
     * @param selectedWord data source word
     * @param action       broadcast action
     */
    private void broadcastActionWithWordData(Word selectedWord, String action) {
        // A null word broadcasts nothing, which covers callers that pass mPlayingWord after it has
        // been cleared.
        if (selectedWord != null) {
            Intent intent = new Intent(action);
            intent.putExtra("wordId", selectedWord.id);
            intent.putExtra("wordOriginal", selectedWord.original);
            intent.putExtra("wordTranslation", selectedWord.mainTranslation);
            intent.putExtra("originalAudioPath", selectedWord.originalAudioFile);
            intent.putExtra("translationAudioPath", selectedWord.translationAudioFile);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Playing a single word interrupts a running playlist, which receives ACTION_LIST_PAUSE;
     * ACTION_SINGLE_PLAY is sent only on the switch from stopped to playing, so replaying during a
     * single word sends no second play broadcast.
     */
    public void playSingleWord(Word wordtoPlay) {
        // broadcasting that playlist playing got paused
        LocalBroadcastManager bcastManager = LocalBroadcastManager.getInstance(mContext);
        if (isPlaying && playlistMode) {
            isPlaying = false;
            bcastManager.sendBroadcast(new Intent(WordsPlayer.ACTION_LIST_PAUSE));
        }
        // broadcasting about single word started playing
        if (!isPlaying) {
            isPlaying = true;
            playlistMode = false;
            bcastManager.sendBroadcast(new Intent(WordsPlayer.ACTION_SINGLE_PLAY));
        }
        // Passing true limits playback to the original audio, whose completion runs singleEnd.
        playWord(wordtoPlay, singleEnd, true);
    }

    /**
     * Runs when a single word's original audio ends: clears the playing state and reports both the
     * stopped word and the single pause.
     */
    MediaPlayer.OnCompletionListener singleEnd = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            isPlaying = false;
            broadcastActionWithWordData(mPlayingWord, WordsPlayer.ACTION_WORD_STOPED);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(WordsPlayer.ACTION_SINGLE_PAUSE));
            mPlayingWord = null;
        }
    };

    /**
     * Attached to the original player only when the translation follows; it waits the configured
     * pause and then starts the other player of the pair.
     */
    MediaPlayer.OnCompletionListener startNext = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final MediaPlayer mp) {
            long startDelay;
            // The setting value is scaled by 1000 into the milliseconds that postDelayed expects;
            // for example, 2 gives 2000 ms.
            startDelay = (long) (1000 * SettingsManager.getPlayerPauseBetweenWordsLength(mContext));
            Handler handler = new Handler();
            // Captured now so that a pause during the delay, which clears isPlaying, or a new
            // word, which raises the token, keeps the translation from starting.
            final int token = mPlayToken;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPlaying && token == mPlayToken) {
                        // mp is the player that finished, so after the original finishes, the
                        // translation player starts.
                        if (!mp.equals(wordOriginalPlayer)) {
                            wordOriginalPlayer.start();
                        } else {
                            wordTranslationPlayer.start();
                        }
                    }
                }
            }, startDelay);
        }
    };

    /**
     * Moves to the next word, playing it when the player is active
     */
    public void nextFromList() {
        // cancel runs before moving so that the word that was sounding is reported stopped; the
        // result of next is ignored, so a manual skip past the end wraps to the first word even
        // without repeat.
        cancel();
        next();
        if (isPlaying()) {
            playFromListAndProceed();
        }
    }

    /**
     * Moves to the previous word, playing it when the player is active
     */
    public void prevFromList() {
        // As with nextFromList, moving back from the first word wraps to the last word regardless
        // of repeat; when paused, only the selection moves.
        cancel();
        prev();
        if (isPlaying()) {
            playFromListAndProceed();
        }
    }

    /**
     * Plays asked word and proceeds
     *
     * @param selectedWord word user wants to reproduce
     */
    public void selectedFromList(Word selectedWord) {
        // When paused, this only moves the selection, without broadcasting it;
        // playFromListAndProceed is what announces it.
        cancel();
        selected(selectedWord);
        if (isPlaying()) {
            playFromListAndProceed();
        }
    }

    /**
     * Matches by wordPairId in the list that the shuffle flag selects; if no entry matches,
     * mSavedPosition keeps its old value.
     */
    private void selected(Word selectedWord) {
        ArrayList<Word> wordList;
        if (shuffle) {
            wordList = mShuffledPlaylist;
        } else {
            wordList = mPlaylist;
        }
        for (int i = 0; i < wordList.size(); i++) {
            if (wordList.get(i).wordPairId == selectedWord.wordPairId) {
                mSavedPosition = i;
                break;
            }
        }
    }

    public void playFromListAndProceed() {
        // Broadcasts the word at mSavedPosition first; that index must be valid for the current
        // list, so updatePlayList needs to have been given a non-empty list beforehand.
        updatePlayListAndPosition();
        LocalBroadcastManager bcastManager = LocalBroadcastManager.getInstance(mContext);
        // A single word in progress is stopped and the flag cleared, so that the block below
        // switches to playlist mode and sends ACTION_LIST_PLAY.
        if (isPlaying && !playlistMode) {
            cancel();
            isPlaying = false;
        }
        if (!isPlaying) {
            isPlaying = true;
            playlistMode = true;
            bcastManager.sendBroadcast(new Intent(WordsPlayer.ACTION_LIST_PLAY));
        }
        Word selectedWord;
        if (shuffle) {
            selectedWord = mShuffledPlaylist.get(mSavedPosition);
        } else {
            selectedWord = mPlaylist.get(mSavedPosition);
        }
        // With translations on, the flag is false, so both audio files play before listProceed
        // runs.
        playWord(selectedWord, listProceed, !mTranslationsEnabled);
    }

    /**
     * Returns null when no list is loaded or the list is empty.
     */
    public Word getCurrentListWord() {
        if (mPlaylist != null && !mPlaylist.isEmpty()) {
            return getPlayList().get(mSavedPosition);
        } else {
            return null;
        }

    }

    /**
     * Replaces the entry equal to the downloaded word with the returned instance in both lists, so
     * later reads use its updated fields; words not present are ignored.
     */
    private void updateWordAudioPaths(Word word) {
        if (mPlaylist != null) {
            if (mPlaylist.indexOf(word) != -1) {
                mPlaylist.set(mPlaylist.indexOf(word), word);
            }
        }
        if (mShuffledPlaylist != null) {
            if (mShuffledPlaylist.indexOf(word) != -1) {
                mShuffledPlaylist.set(mShuffledPlaylist.indexOf(word), word);
            }
        }
    }

    private void playWord(final Word word, final MediaPlayer.OnCompletionListener onComplete, final boolean singleWord) {
        // Stopping first and raising the token invalidates pending delayed starts left from the
        // previous word.
        cancel();
        mPlayToken++;
        mPlayingWord = word;
        broadcastActionWithWordData(mPlayingWord, ACTION_WORD_STARTED);
        // initializing players
        if (wordOriginalPlayer == null) {
            wordOriginalPlayer = new MediaPlayer();
        } else {
            wordOriginalPlayer.reset();
        }
        if (wordTranslationPlayer == null) {
            wordTranslationPlayer = new MediaPlayer();
        } else {
            wordOriginalPlayer.reset();
        }
        // playing audio
        if (!audioExists(word)) {
            // When either audio file is missing, playback waits for the download and resumes by
            // calling playWord again.
            broadcastActionWithWordData(word, ACTION_AUDIO_DOWNLOAD_STARTED);
            if (Assistant.isNetworkAvailable(mContext)) {
                ServerManager.getAudioAsync(mContext, 1, word, new ServerManager.AudioDownloadFinished() {
                    @Override
                    public void onSuccess(Word word) {
                        updateWordAudioPaths(word);
                        broadcastActionWithWordData(word, ACTION_AUDIO_DOWNLOAD_FINISHED);
                        // Resumes only if this is still the current word and playback has not been
                        // paused, because the download may finish after a skip.
                        if (mPlayingWord != null && mPlayingWord.equals(word)) {
                            if (isPlaying) {
                                playWord(word, onComplete, singleWord);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed download sends only the error broadcast; no pause action
                        // follows from this callback.
                        broadcastActionWithWordData(word, ACTION_AUDIO_DOWNLOAD_ERROR);
                    }
                });
            } else {
                broadcastActionWithWordData(word, ACTION_AUDIO_DOWNLOAD_ERROR);
            }
        } else {
            try {
                loadWordAudio(wordOriginalPlayer, word, false);
                // Single playback plays only the original; otherwise the original's completion
                // chains to the translation through startNext, and onComplete waits for the
                // translation to finish.
                if (singleWord) {
                    wordOriginalPlayer.setOnCompletionListener(onComplete);
                } else {
                    wordOriginalPlayer.setOnCompletionListener(startNext);
                    loadWordAudio(wordTranslationPlayer, word, true);
                    wordTranslationPlayer.setOnCompletionListener(onComplete);
                }
                isPlaying = true;
                Analytics.easyEvent("PLRLSTN", mContext);
                wordOriginalPlayer.start();
            } catch (IOException e) {
                EasyAppStateManager.sendCrashlyticsReport(e);
                Log.e(TAG, "failed to decode audio files", e);
                e.printStackTrace();
            } catch (IllegalStateException e) {
                Log.e(TAG, "something got really wrong in player", e);
            }
        }
    }

    /**
     * Runs when the last audio of a playlist word ends: reports the word stopped and advances,
     * then either plays the next word after the configured pause or, with repeat off, stops at the
     * end of the list.
     */
    MediaPlayer.OnCompletionListener listProceed = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            broadcastActionWithWordData(mPlayingWord, WordsPlayer.ACTION_WORD_STOPED);
            boolean proceed = next();
            // Cleared after next() so that the cancel inside the following playWord does not
            // report this word stopped a second time.
            mPlayingWord = null;
            if (isPlaying) {
                if (proceed) {
                    long startDelay;
                    startDelay = (long) (1000 * SettingsManager.getPlayerPauseBetweenWordsLength(mContext));
                    Handler handler = new Handler();
                    final int token = mPlayToken;
                    // The runnable re-checks isPlaying() and the play token at run time because a
                    // pause or a manual move during the delay must not be overridden.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isPlaying() && token == mPlayToken) {
                                playFromListAndProceed();
                            }
                        }
                    }, startDelay);
                } else {
                    // Example: on the last of three words without repeat, next returns false after
                    // already wrapping to 0, so the list stops with the first word selected.
                    isPlaying = false;
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(WordsPlayer.ACTION_LIST_PAUSE));
                }
            }
        }
    };

    /**
     * Stops both players and broadcasts that the playing word has stopped
     */
    private void cancel() {
        // Null players, which exist only before the first playWord, are skipped; the stopped
        // broadcast is sent only while isPlaying is true, so callers run this before clearing that
        // flag.
        if (wordOriginalPlayer != null)
            wordOriginalPlayer.stop();
        if (wordTranslationPlayer != null)
            wordTranslationPlayer.stop();
        if (isPlaying && mPlayingWord != null) {
            broadcastActionWithWordData(mPlayingWord, WordsPlayer.ACTION_WORD_STOPED);
            mPlayingWord = null;
        }
    }

    /**
     * Takes effect at the next end-of-list check in setNext or setPrev.
     */
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * Only switches which list getPlayList returns; the index in mSavedPosition is not remapped,
     * so the same index then points into the other list.
     */
    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    /**
     * Both the translation and the original file must be present; the translation is checked
     * first, and a missing one ends the check.
     */
    public static boolean audioExists(Word word) {
        String filePath = Init.APP_DIR + "app_audio/" + word.translationWordId + ".mp3";
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        filePath = Init.APP_DIR + "app_audio/" + word.originalWordId + ".mp3";
        file = new File(filePath);
        return file.exists();
    }

    /**
     * Read when the next playlist word starts, so a word already sounding keeps its current mode.
     */
    public void setTranslationsEnabled(boolean mTranslationsEnabled) {
        this.mTranslationsEnabled = mTranslationsEnabled;
    }

}
