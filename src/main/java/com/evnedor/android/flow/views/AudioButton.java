/*
 * A tappable speaker button that expects child views play_button_image and word_loading_progress
 * from its XML, bound in onFinishInflate. A tap plays stored audio for the word if it exists.
 * Otherwise it downloads the audio when the network is available, showing a spinner until the
 * download finishes, and falls back to text-to-speech when offline. After a successful download
 * the word is replaced by the downloaded one and played, and a failed download restores the icon
 * and speaks the word. setWord must be called before the first tap, and setLayoutType chooses
 * which icon comes back after loading.
 */
package com.evnedor.android.flow.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.TextToSpeech;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.player.WordsPlayer;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.ServerManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

public class AudioButton extends RelativeLayout {

	public enum LayoutType {
		SEARCH, AUDING;
	}

	/**
	 * Kept for the ServerManager and TextToSpeech calls made from the click handler and the
	 * download callbacks.
	 */
	private Context context;

	private ImageView buttonPlay;
    private ProgressBar audioLoadingProgress;

	private Word word;

	private LayoutType layoutType;

	public AudioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AudioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AudioButton(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

        // The children only exist once inflation is finished, so they are bound here and not in
        // the constructors.
        buttonPlay = (ImageView) findViewById(R.id.play_button_image);
        audioLoadingProgress = (ProgressBar) findViewById(R.id.word_loading_progress);

		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (WordsPlayer.audioExists(word)) {
                    playWord();
                } else if (Assistant.isNetworkAvailable(context)) {
                    // The play icon is hidden and the spinner shown while the download runs;
                    // audioDownloadFinished reverses this.
                    AudioButton.this.audioDownloadStarted();
                    ServerManager.getAudioAsync(context, 1, word,
                            audioDownloadFinishedListener);
                } else {
					TextToSpeech.speak(context, word, false);
                }
			}
		});

        OnTouchListener easyAlphaOnTouchListener = new EasyAlphaOnTouchListener();
        this.setOnTouchListener(easyAlphaOnTouchListener);
	}

    /**
     * Passes the selected state to the image, so its selector drawable can show the selected look.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        buttonPlay.setSelected(selected);
    }

    private void playWord() {
        Analytics.easyEvent("AUD", getContext());
        EvneDorApplication.getWordsPlayer().playSingleWord(word);
    }

	private ServerManager.AudioDownloadFinished audioDownloadFinishedListener = new ServerManager.AudioDownloadFinished() {
		@Override
		public void onSuccess(Word newWord) {
			// The downloaded word replaces the bound one. A zero id is replaced with wordPairId,
			// and the word is played before the icon comes back.
			word = newWord;
			if (word.id == 0) {
				word.id = word.wordPairId;
			}
            playWord();
            AudioButton.this.audioDownloadFinished();
		}

		@Override
		public void onError() {
			AudioButton.this.audioDownloadFailed();
		}
	};

    public void audioDownloadStarted() {
        buttonPlay.setVisibility(INVISIBLE);
        audioLoadingProgress.setVisibility(VISIBLE);
    }

    /**
     * The view changes go through runOnUiThread, so they run on the UI thread whichever thread
     * calls this. getContext must therefore be an Activity.
     */
    public void audioDownloadFinished() {
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The icon follows layoutType. A null layoutType falls through to the default card
                // icon.
                if (layoutType == LayoutType.SEARCH) {
                    buttonPlay.setImageResource(R.drawable.selector_button_speaker_search);
                } else if (layoutType == LayoutType.AUDING) {
                    buttonPlay.setImageResource(R.drawable.selector_test_auding_button);
                } else {
                    buttonPlay.setImageResource(R.drawable.card_audio_enable_button_icon);
                }
                buttonPlay.setVisibility(VISIBLE);
                audioLoadingProgress.setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * The icon is restored first, then the word is spoken with text-to-speech instead of the
     * missing audio.
     */
    public void audioDownloadFailed() {
        this.audioDownloadFinished();
        TextToSpeech.speak(context, word, false);
    }

	public void setWord(Word word) {
		this.word = word;
	}

	public void setLayoutType(LayoutType layoutType) {
		this.layoutType = layoutType;
	}

}
