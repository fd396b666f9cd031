/*
 * Drives one word card in the daily card flow: it shows a word with its translation,
 * transcription, dictionary senses and tweet examples, then moves to a test and reports the
 * result. prepareLayout picks the starting face from the card type and the data source,
 * setWordLayout fills the views and wires the buttons, and showTest builds a WordTest and flips to
 * its view. Test results enter through testCompleted and go to testCorrect or testFuckedUp, whose
 * transitions wait for the test's own animation before telling the DayManager. The flags
 * mIsFuckedUp and mIsReplaced, reset by setWord, decide which component the flip-end listener
 * notifies.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.brainboost.BrainBoostWords;
import com.evnedor.android.database.models.Example;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.eventbus.BrainBoostWordStatusChangedEvent;
import com.evnedor.android.eventbus.EventBus;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;
import com.evnedor.android.flow.cardflow.selectionflow.algorithms.SelectionAlgorithm;
import com.evnedor.android.flow.cardflow.tests.WordTest;
import com.evnedor.android.flow.views.AudioButton;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.network.inner.TwitterRequest;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EasyWordTestCard extends EasyCard {

	/**
	 * Matches the literal 0 that showWord passes to setDisplayedChild for the word face.
	 */
	public static final int WORD_CHILD_INDEX = 0;
	/**
	 * Position of the test-ready view inside card_view, chosen when showTestReadyLayout runs
	 * without animation on Lollipop and newer.
	 */
	public static final int TEST_CHILD_INDEX = 1;

	/**
	 * Must be set through setWord before prepareLayout runs, because prepareLayout calls
	 * getWord().isEmpty() with no null check.
	 */
	private Word mWord;
	private Button buttonDictionary;
	private Button buttonTweet;
    /**
     * These views are assigned in prepareLayout, so switchTwitter, showTweet and showExample need
     * prepareLayout to have run first.
     */
    public TextView textViewTweet;
	public TextView textViewAuthor;
    public TextView textViewAuthorId;
    /**
     * Holds the dictionary senses that setWordLayout appends, one line per part of speech.
     */
    public TextView layoutPartsOfSpeech;
	public TextView spinner;
    private ImageView checkMarkButton;
    
	/**
	 * Cached examples for the current word pair. They are reloaded by setWordLayout and again
	 * after a successful fetch in showExample.
	 */
	private ArrayList<Example> mExamples;
	private RelativeLayout twitterLayout;
	/**
	 * Starts false, so a first switchTwitter(false) changes nothing and the panels keep their
	 * layout defaults.
	 */
	private boolean isTwitterVisible;
	private AudioButton buttonPlay = (AudioButton) findViewById( R.id.play_button );
	/**
	 * Index of the next example to show. showExample wraps it back to 0 when it reaches the list
	 * size.
	 */
	private int mCurrentShownExample;
	private boolean onClicksLocked;
	/**
	 * Built by getTest. Both transitions call methods on it, so they need showTest to have
	 * produced a non-null test.
	 */
	protected WordTest test;

	/**
	 * Set after a wrong answer or a "don't know". The flip-end listener then hands the card to
	 * DayManager.testFuckedUp.
	 */
	protected boolean mIsFuckedUp = false;
	/**
	 * Set by replaceWord so that the flip-end listener refreshes the pager adapter instead of
	 * reporting a check mark.
	 */
	private boolean mIsReplaced = false;

    public EasyWordTestCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
	}

    public EasyWordTestCard( Context context ) {
        super( context );
    }

	@Override
	public boolean defaultBackgroundEnabled() {
		return true;
	}

	/**
	 * Clears both outcome flags so that a card reused for another word does not carry the old
	 * outcome into the flip-end listener.
	 */
	public void setWord(final Word word) {
		mIsFuckedUp = false;
		mIsReplaced = false;
		mWord = word;
		buttonPlay.setWord(word);
	}

	public Word getWord() {
		return mWord;
	}

	public boolean isOnClicksLocked() {
		return onClicksLocked;
	}

	public void setOnClicksLocked( boolean onClicksLocked ) {
		this.onClicksLocked = onClicksLocked;
	}

	@Override
	public int getLayout() {
		return R.layout.card_word;
	}

	@Override
	protected AnimatorListenerAdapter getCardFlipEndListener() {
		// Checks the flags in order: failure first, then replacement, otherwise the flip counts as
		// a check mark. If both flags are set, the failure branch wins.
		return new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mIsFuckedUp) {
					getDayManager().testFuckedUp(EasyWordTestCard.this);
				} else if (mIsReplaced) {
					getDayManager().getCardFlowPagerAdapter().notifyDataSetChanged();
				} else {
					getDayManager().getDataSource().checkMarkClicked(EasyWordTestCard.this);
				}
			}
		};
	}

    /**
     * Logs only when the pager is visible, the card shows child 0, and its tag equals the data
     * source's first word position. The label is " completed" once the tests are finished on test
     * 4; otherwise it is the test number with a leading space, e.g. " 2".
     */
    @Override
    public void cardShown(boolean scroll ) {
        /**
         * Check if this word card is the first on the screen
         */
        if ( isCardPagerVisible() && getCurrentChild() == 0 &&
                getDayManager() != null &&
                getDayManager().getDataSource().getFirstWordPosition( 0 ) == (Integer) getTag() )
        {
            if ( getDayManager().areTestsFinished() && getDayManager().getLap().getTestNumber() == 4 ) {
                Analytics.event( "First word card seen", " completed", getContext() );
            }
            else {
                Analytics.event( "First word card seen", " " + getDayManager().getLap().getTestNumber(), getContext() );
            }
        }
    }

	@Override
	public boolean locksNavigation() {
		// Only TEST cards lock navigation; WORD cards leave it free.
		return getCardType() == EasyCard.CardType.TEST;
	}

	@Override
	public boolean shouldSetDefaultLayout() {
		return true;
	}

	@Override
	public void prepareLayout() {
		// For an empty word this returns before any view is found, so the view fields stay null.
		if ( getWord().isEmpty() ) return;
		
		twitterLayout = (RelativeLayout) findViewById( R.id.twitter_layout );
        layoutPartsOfSpeech = (TextView) findViewById( R.id.parts_of_speech_layout );
		textViewTweet = (TextView) findViewById( R.id.text_tweet );
		textViewAuthor = (TextView) findViewById( R.id.text_author );
        textViewAuthorId = (TextView) findViewById( R.id.text_author_id );
		buttonDictionary = (Button) findViewById( R.id.button_dictionary );
		buttonTweet = (Button) findViewById( R.id.button_tweet );
		spinner = (TextView) findViewById( R.id.spinner );
        checkMarkButton = (ImageView) findViewById( R.id.checkmark_button );

		// The tweet tab opens the tweet panel and loads a tweet. Tapping the panel itself loads
		// the next one.
		buttonTweet.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				switchTwitter( true );
				showTweet();
			}
		} );

		twitterLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				showTweet();
			}
		} );

		buttonDictionary.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				switchTwitter( false );
			}
		} );

		final TextView textTranslation = (TextView) findViewById( R.id.text_trans );
		final TextView textTranscription = (TextView) findViewById( R.id.text_transcription );

		// animateTranscription leaves the hidden text rotated to 180 degrees. Resetting both views
		// to 0 keeps a re-prepared card from showing flipped text.
		textTranslation.setRotationX( 0 );
		textTranscription.setRotationX( 0 );

		// Tapping either text toggles between translation and transcription.
		textTranslation.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				animateTranscription( textTranslation, textTranscription );
			}
		} );

		textTranscription.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				animateTranscription( textTranslation, textTranscription );
			}
		} );

		// A WORD card whose word the data source already maps to TEST opens straight on the
		// test-ready face, without animation.
		if ( getCardType() == EasyCard.CardType.WORD && getDayManager() != null &&
				getDayManager().getDataSource().getWordForPagerCardType( getWord() ) == EasyCard.CardType.TEST )
		{
			showTestReadyLayout( false );
		}
		else {
			// Card types other than WORD and TEST get no face chosen here.
			switch ( getCardType() ) {
				case WORD:
					showWord( false );
					break;
				case TEST:
					showTest( false );
					break;
			}
		}

		// Runs after showWord, so it overrides the panel choice that setWordLayout made. A map
		// with exactly one entry keyed 0 hides the dictionary tab and opens tweets. Any other map,
		// including an empty one, shows the dictionary; e.g. keys {0} give tweets, keys {0, 1}
		// give the dictionary.
		if ( getWord().translation.size() == 1 && getWord().translation.keySet().iterator().next() == 0 ) {
			buttonDictionary.setVisibility( View.GONE );
			switchTwitter( true );
			showTweet();
		}
		else {
			buttonDictionary.setVisibility( View.VISIBLE );
			switchTwitter( false );
		}
	}

	/**
	 * On Lollipop and newer, the non-animated path also resets card_view to its first child, which
	 * showTestReadyLayout may have switched away. The animated path and older versions only switch
	 * the card's own child.
	 */
	public void showWord( boolean animate ) {
		setWordLayout();

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !animate ) {
			setDisplayedChild( (ViewGroup) findViewById( R.id.card_view ), 0, false );
			setDisplayedChild( 0, false );
		}
		else {
			setDisplayedChild( 0, animate );
		}
	}

	public void setWordLayout() {
		setWordLayout( this, getWord() );
	}


	/**
	 * Texts are looked up in the given view. The context menu, check mark and brain boost buttons
	 * are looked up on this card, and the context menu reads getWord() rather than the word
	 * parameter.
	 */
	public void setWordLayout( View view, final Word word ) {

        // When the current original language id is 2, verbs get a "to " prefix; e.g. "run" becomes
        // "to run".
        if ( word.mainSpeechPart.equals( "verb" ) && LanguagesManager.getCurrentOriginalLanguageStatic().id == 2 ) {
            ((TextView) view.findViewById(R.id.text_orig)).setText("to " + word.original);
        }
        else {
            ((TextView) view.findViewById(R.id.text_orig)).setText(word.original);
        }
        ((TextView) view.findViewById( R.id.text_trans )).setText(word.mainTranslation);
        ((TextView) view.findViewById(R.id.text_transcription)).setText( "[" + word.transcription + "]");
        ((TextView) view.findViewById(R.id.parts_of_speech_layout)).setText( "" );

		/*
		check if translation or transcription has to be shown
		 */
		if ( getFlowManager() != null && getFlowManager().isTranslationsHidden() ) {
			// With translations hidden, the transcription takes the translation's place and the
			// tweet panel opens. Otherwise the translation shows and the dictionary panel opens.
			view.findViewById( R.id.text_trans ).setAlpha( 0 );
			view.findViewById( R.id.text_transcription ).setAlpha( 1 );
			switchTwitter( true );
		}
		else {
			view.findViewById( R.id.text_trans ).setAlpha( 1 );
			view.findViewById( R.id.text_transcription ).setAlpha( 0 );
			switchTwitter( false );
		}

		// Joins each entry's translations with ", " and appends a line with a bold italic label;
		// e.g. ["a", "b"] becomes "label: a, b" followed by a line break.
		for ( Map.Entry<Integer, String[]> entry : word.translation.entrySet() ) {
			StringBuilder value = new StringBuilder();
			String[] translations = entry.getValue();
			for ( int i = 0 ; i < translations.length ; i++ ) {
				if ( i != 0 ) {
					value.append( ", " );
				}
				value.append( translations[i] );
			}

			// Appends to the text that was cleared to "" above, so repeated calls do not stack
			// senses.
			TextView t = (TextView) view.findViewById( R.id.parts_of_speech_layout );
			t.setTextColor( getResources().getColor( R.color.easy_dark_gray ) );
			t.setTextSize( TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize( R.dimen.card_word_dictionary_size ) );
			t.append( Html.fromHtml( "<b><i>" + Word.PARTS_OF_SPEECH.get( entry.getKey() )
					+ ":</i></b> " + value.toString() + "<br/>" ) );
		}

		updateBrainBoostButton( word );

        /**
         * Context menu button
         */
        ImageView contextMenuButton = ( ImageView ) findViewById( R.id.context_menu_button );
        // Replaceable words show at full opacity and open ContextMenuDialog. Other words are
        // dimmed to 0.2 and only show a toast. testCompleted clears the replaceable flag, so after
        // a test the next layout pass dims the button.
        if ( contextMenuButton != null ) {
            if ( getWord().isReplaceable() ) {
                contextMenuButton.setAlpha( 1.0f );
                contextMenuButton.setOnClickListener( new OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        FragmentManager fm = getActivity().getFragmentManager();

                        ContextMenuDialog dialog = new ContextMenuDialog(
                                EasyWordTestCard.this
                               );

                        dialog.show( fm, "" );
                    }
                } );
            }
            else {
                contextMenuButton.setOnClickListener( new OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        Toast.makeText(
                                getContext(),
                                getResources().getString( R.string.card_word_replace_inactive ),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                } );
                contextMenuButton.setAlpha( 0.2f );
            }
        }

		/*
		check mark button
		 */
        if ( getDayManager() != null ) {
            // Green once the lap is finished, transcription style when the word already maps to
            // TEST, inactive otherwise.
            if ( getDayManager().isLapFinished() ) {
                checkMarkButton.setBackgroundResource( R.drawable.card_button_background_green );
            }
            else if ( getDayManager().getDataSource().getWordForPagerCardType( word ) == EasyCard.CardType.TEST ) {
                checkMarkButton.setBackgroundResource( R.drawable.card_button_background_transcription );
            }
            else {
                checkMarkButton.setBackgroundResource( R.drawable.card_button_background_edit_inactive );
            }
            checkMarkButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    // Taps are ignored once the lap is finished. Otherwise the listener is removed
                    // to block repeat taps, the test-ready face is shown with animation, and the
                    // progress bar learns whether the word's pager type was TEST_FUCKED_UP.
                    if ( !getDayManager().isLapFinished() ) {
                        checkMarkButton.setOnClickListener( null );

                        showTestReadyLayout( true );

                        checkMarkButton.setOnClickListener( null );
                        boolean fromFuckedUp = false;
                        if ( getDayManager().getDataSource().getWordForPagerCardType( word ) == EasyCard.CardType.TEST_FUCKED_UP ) {
                            fromFuckedUp = true;
                        }
                        getDayManager().getProgressBar().testChecked( fromFuckedUp );
                    }
                }
            } );
        }
		
		/*
		cached examples for this word
		 */
        mExamples = EvneDorApplication.getCacheLayer().getExamplesForWordPair( word.wordPairId );
        // Restarts example cycling at the first example for the newly laid-out word.
        mCurrentShownExample = 0;
	}

	private void showTestReadyLayout( boolean animate ) {
		// On Lollipop and newer, the test-ready view is inflated into card_view and starts
		// invisible. With animation, it is revealed from the check mark and the data source is
		// told only when the reveal ends. Without animation, card_view switches straight to it.
		// Older versions use the flip view instead.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			View view = getInflater().inflate( R.layout.card_word_checked, (ViewGroup) findViewById( R.id.card_view ), false );
			view.setVisibility( View.INVISIBLE );

			( (ViewGroup) findViewById( R.id.card_view ) ).addView( view );
			setTestReadyLayout( view );
			if ( animate ) {
				reveal( view, checkMarkButton, view.findViewById( R.id.card_word_checked_animate_layout ), new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						getDayManager().getDataSource().checkMarkClicked(EasyWordTestCard.this);
					}
				} );
			}
			else {
				setDisplayedChild( (ViewGroup) findViewById( R.id.card_view ), TEST_CHILD_INDEX, false );
			}
		}
		else {
			View view = setFlipView( R.layout.card_word_checked );
			setTestReadyLayout( view );
			setDisplayedChild( 1, animate );
		}
	}

	private void setTestReadyLayout( View view ) {
		TextView nextTestType = ( TextView ) view.findViewById( R.id.test_type );

		// The test type marks every earlier test as passed and names the next one. For example,
		// type 2 marks multiple choice and constructor as OK and labels auding. Values outside 0–3
		// leave the label unchanged. The status images are looked up on the card, not on the view
		// passed in.
		switch ( WordTest.getTestType( getDayManager() ) ) {
			case 0:
				nextTestType.setText( getResources().getString( R.string.test_multiple_choice ) );
				break;
			case 1:
				( (ImageView) findViewById( R.id.test_mult_status ) ).setImageResource( R.drawable.test_mult_ok );
				nextTestType.setText( getResources().getString( R.string.test_constructor ) );
				break;
			case 2:
				( (ImageView) findViewById( R.id.test_mult_status ) ).setImageResource( R.drawable.test_mult_ok );
				( (ImageView) findViewById( R.id.test_const_status ) ).setImageResource( R.drawable.test_const_ok );
				nextTestType.setText( getResources().getString( R.string.test_auding ) );
				break;
			case 3:
				( (ImageView) findViewById( R.id.test_mult_status ) ).setImageResource( R.drawable.test_mult_ok );
				( (ImageView) findViewById( R.id.test_const_status ) ).setImageResource( R.drawable.test_const_ok );
				( (ImageView) findViewById( R.id.test_aud_status ) ).setImageResource( R.drawable.test_aud_ok );
				nextTestType.setText( getResources().getString( R.string.test_translation ) );
				break;
		}
	}

	/**
	 * Each click changes the word's membership and then calls this method again, which swaps both
	 * the background and the listener to match.
	 */
	private void updateBrainBoostButton( final Word word ) {
		if ( BrainBoostWords.isWordInBrainBoost( word.wordPairId ) ) {
			( (ImageView) findViewById(R.id.bb_button) ).setBackgroundResource( R.drawable.card_button_background_transcription );
			findViewById( R.id.bb_button ).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					BrainBoostWords.removeBrainBoostWord( word.wordPairId );
					updateBrainBoostButton( word );
				}
			} );
		}
		else {
            ((ImageView) findViewById( R.id.bb_button )).setBackgroundResource( R.drawable.card_button_background_edit_inactive );
			findViewById( R.id.bb_button ).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					BrainBoostWords.addBrainBoostWord( word.wordPairId );
					updateBrainBoostButton( word );
				}
			} );
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration is tied to window attachment, so only attached cards receive events and a
		// detached card is not held by the bus.
		EventBus.get().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.get().unregister(this);
	}

	@Subscribe
	public void brainBoostStatusChanged( BrainBoostWordStatusChangedEvent event ) {
		// Only the card whose word pair id matches the event refreshes its button.
		if ( event.wordId == getWord().wordPairId ) {
            updateBrainBoostButton(getWord() );
		}
	}

	public void getTest() {
		test = WordTest.getTest( this );
	}

	public void showTest( boolean animate ) {
		// Clears the click lock before building a new test. If getTest yields null, the card stays
		// as it is and nothing flips.
		onClicksLocked = false;
		getTest();
		if ( test != null ) {
			setFlipView( test.getView() );
			flip( animate );
		}
	}

	public void switchTwitter( boolean showTwitter ) {
		// Does nothing when the requested panel is already showing. The bold typeface marks the
		// active tab.
		if ( isTwitterVisible != showTwitter ) {
			isTwitterVisible = showTwitter;
			if ( showTwitter ) {
                layoutPartsOfSpeech.setVisibility( View.GONE );
				twitterLayout.setVisibility( View.VISIBLE );
                buttonTweet.setTypeface( Typeface.DEFAULT_BOLD );
                buttonDictionary.setTypeface( Typeface.DEFAULT );
			}
			else {
				twitterLayout.setVisibility( View.GONE );
                layoutPartsOfSpeech.setVisibility( View.VISIBLE );
                buttonDictionary.setTypeface( Typeface.DEFAULT_BOLD );
                buttonTweet.setTypeface( Typeface.DEFAULT );
			}
		}
	}

	public void showExample() {
		// With an empty cache, examples are fetched and this method runs again on success if the
		// cache then holds examples; otherwise, or on error, nothing is shown.
		if ( mExamples.size() == 0 ) {
            ApiManager.getDictionaryApi().getExamples( getWord().wordPairId ).addListener(new GenericListener() {
                @Override
                public void onError() {

                }

                @Override
                public void onSuccess( Object data ) {
                    mExamples = EvneDorApplication.getCacheLayer().getExamplesForWordPair( getWord().wordPairId );
                    if ( mExamples.size() > 0 ) {
                        showExample();
                    }
                }
            } ).execute();
		}
		else {
			// The index is read and then incremented, so it always points to the next example.
			// With 3 examples it goes 0, 1, 2, and at 3 it wraps to 0.
			if (mCurrentShownExample == mExamples.size()) {
				mCurrentShownExample = 0;
			}

			Example exampleToShow = mExamples.get(mCurrentShownExample);

			mCurrentShownExample++;

			// Only the example's original text is set; the author views are made visible with
			// whatever text they already hold.
			textViewTweet.setVisibility(View.VISIBLE);
			textViewAuthor.setVisibility(View.VISIBLE);
            textViewAuthorId.setVisibility( View.VISIBLE );
			textViewTweet.setText(exampleToShow.original);
		}
	}

	/*
	Twitter here
	 */
    public void showTweet() {

        // Tweets are cached per original word. With more than one cached, the head is removed and
        // the new head is shown, so each call advances; [t1, t2, t3] shows t2 and leaves [t2, t3].
        // With one or none left, a TwitterRequest is started.
        HashMap<String, ArrayList<HashMap<String, String>>> data = EvneDorApplication.getCacheLayer().getTweets();

        if ( data.containsKey( mWord.original ) ) {
            if ( data.get( mWord.original ).size() > 1 ) {
                data.get( mWord.original ).remove(0 );
                textViewTweet.setText( data.get( mWord.original ).get(0 ).get( "text" ) );
                textViewAuthor.setText( data.get( mWord.original ).get(0 ).get( "author" ) );
                textViewAuthorId.setText( data.get( mWord.original ).get( 0 ).get( "author_name" ) );
            }
            else {
                TwitterRequest twitterRequest = new TwitterRequest( EasyWordTestCard.this, mWord.original );
                twitterRequest.execute( mWord.original );
            }
        }
        else {
            TwitterRequest twitterRequest = new TwitterRequest( EasyWordTestCard.this, mWord.original );
            twitterRequest.execute( mWord.original );
        }
    }

	public void testCompleted( boolean result ) {
        // Logs only for the card at the first test position. Making the word non-replaceable dims
        // the context menu on later layouts. wordTestCompleted runs after the transitions have
        // started but before their delayed runnables fire.
        if ( getDayManager().getDataSource().getFirstTestPosition() == (Integer) getTag() ) {
            Analytics.event("First test completed", " " + getDayManager().getLap().getTestNumber(), getContext() );
        }
        getWord().setReplaceable( false );
		if ( result ) {
			testCorrect();
		}
		else {
            testFuckedUp();
		}
        getWord().wordTestCompleted( result, getDayManager() );
	}

	public void testClickedDontKnow() {
		// Setting the flag before showWord(true) makes the flip-end listener take the failure
		// branch.
		mIsFuckedUp = true;
		if ( getNextCard() != null ) {
			getNextCard().animate().translationY( 0 ).setDuration( 500 ).start();
		}
		showWord( true );
	}

	public void testFuckedUp() {
		Analytics.easyEvent("FAILS", getContext());
		// Sets the failure flag, waits for the discouragement animation plus 200 ms, then flips
		// back to the word face.
		mIsFuckedUp = true;
		testFuckedUpTransition( getDayManager().getLap().getTestNumber(), new Runnable() {
			@Override
			public void run() {
				showWord( true );
			}
		} );
	}

	public void testCorrect() {
		// Logs an event only for test numbers 1–4; any other number skips logging but still
		// updates the progress bar and runs the transition.
		switch ( getDayManager().getLap().getTestNumber() ) {
			case 1:
				Analytics.easyEvent( "TEST1", getContext() );
				break;
			case 2:
				Analytics.easyEvent( "TEST2", getContext() );
				break;
			case 3:
				Analytics.easyEvent( "TEST3", getContext() );
				break;
			case 4:
				Analytics.easyEvent( "TEST4", getContext() );
				break;
		}
		getDayManager().getProgressBar().testCompleted();
		testCorrectTransition( getDayManager().getLap().getTestNumber(), new Runnable() {
			@Override
			public void run() {
				getDayManager().testCorrect( EasyWordTestCard.this );
			}
		} );
	}

	/**
	 * Tests animation
	 */

	protected void testCorrectTransition( int lapNumber, final Runnable runnable ) {
		// The next card slides back over 200 ms here and over 500 ms on failure. The runnable is
		// posted 200 ms after the test's animation ends. new Handler() binds to the calling
		// thread's Looper, so this must run on a thread that has one, such as the UI thread.
		if ( getNextCard() != null ) {
			getNextCard().animate().translationY( 0 ).setDuration( 200 ).start();
		}
		test.showEncouragement( lapNumber, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd( Animator animator ) {
				new Handler().postDelayed( runnable, 200 );
			}
		} );
	}

	protected void testFuckedUpTransition( int lapNumber, final Runnable runnable ) {
		if ( getNextCard() != null ) {
			getNextCard().animate().translationY( 0 ).setDuration( 500 ).start();
		}
		test.showDiscouragement( lapNumber, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				new Handler().postDelayed( runnable, 200 );
			}
		} );
	}

	protected void animateTranscription( TextView textTranslation, TextView textTranscription ) {
		// An empty transcription, or the literal text "null", leaves the views unchanged.
		if ( getWord().transcription.length() == 0 || getWord().transcription.equals("null") ) {
			return;
		}

		TextView appearing = textTranscription;
		TextView disappearing = textTranslation;

		// An alpha of exactly 0 means the translation is hidden, so it becomes the appearing view.
		// setWordLayout only ever sets 0 or 1. The event is logged only when the transcription is
		// being revealed.
		if ( textTranslation.getAlpha() == 0 ) {
			appearing = textTranslation;
			disappearing = textTranscription;
		}
		else {
			Analytics.easyEvent( "TRNSCR", getContext() );
		}
		disappearing.getHeight();

		// Both sets run at the same time for 200 ms. The outgoing text rotates from 0 to 180
		// degrees while fading out, and the incoming text rotates from -180 to 0 while fading in.
		int duration = 200;

		AnimatorSet animatorSet = new AnimatorSet();

		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(disappearing, "rotationX", 0, 180).setDuration(duration);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(disappearing, "alpha", 1f, 0f).setDuration(duration);

		animatorSet.play(alpha).with( objectAnimator );

		animatorSet.start();

		AnimatorSet anotherAnimator = new AnimatorSet();

		objectAnimator = ObjectAnimator.ofFloat(appearing, "rotationX", -180, 0).setDuration(duration);
		alpha = ObjectAnimator.ofFloat(appearing, "alpha", 0f, 1f).setDuration(duration);

		anotherAnimator.play(alpha).with( objectAnimator );
		anotherAnimator.start();
	}

	public void replaceWord() {
        Analytics.event( "Word replaced", getContext() );
		// The flag makes the flip-end listener refresh the pager adapter instead of reporting a
		// check mark.
		mIsReplaced = true;

		// No increment: each removal shifts the next child down to index 1, so the loop strips
		// every child except the first.
		for ( int i = 1 ; i < getChildCount() ; ) {
			removeViewAt( i );
		}

		SelectionAlgorithm algorithm = SelectionAlgorithm.getSelectionAlgorithm( getContext() );
		// The selection algorithm supplies the new word pair id. The cache layer swaps it into the
		// used list and returns the new Word, which is laid out on a fresh flip view. The
		// DayManager is told the card's tag position.
		int newWordPairId = algorithm.getNextWordId();

		Word newWord = EvneDorApplication.getCacheLayer().replaceWord( getContext(), algorithm.getUsedListId(), getWord().id, newWordPairId );

		View newCardView = setFlipView( R.layout.card_word );
		setWordLayout( newCardView, newWord );
		flip();

		getDayManager().wordReplaced( (Integer) getTag(), newWord );
	}

	/**
	 * Carries the card type and the word used to build an EasyWordTestCard.
	 */
	public static class EasyWordTestCardParams extends EasyCardParams {

		private Word word;

		public EasyWordTestCardParams( final CardType cardType, Word word ) {
			super( cardType );
			this.word = word;
		}

		public Word getWord() {
			return word;
		}


		public void setWord(Word word) {
			this.word = word;
		}
	}
}
