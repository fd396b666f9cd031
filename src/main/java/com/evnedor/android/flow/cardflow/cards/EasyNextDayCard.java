/*
 * Builds the next-day card, where the user picks study or rest for tomorrow and, when studying,
 * picks tomorrow's words in a paged selection flow run by a WordSelectionManager that gets this
 * card as its EasyWordSelectInterface. prepareLayout finds the views, wires the study/rest toggle,
 * builds the pager and manager, then fills the complexity and course spinners from cached BASE and
 * TEST lists; a user change in either spinner is written into the manager's selection algorithm,
 * followed by levelChanged. While attached, the card listens on the event bus: it answers search
 * opening with the already-selected word pair ids, adds words chosen in search for tomorrow, and
 * refreshes the picked-count tip when a word is removed. showSelectionLayout and
 * wordSelectionFinished animate between the decision view and the word pager.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.database.models.List;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.eventbus.EventBus;
import com.evnedor.android.eventbus.SearchOpenedEvent;
import com.evnedor.android.eventbus.SearchWordSelectedEvent;
import com.evnedor.android.eventbus.SearchWordSelectionTypeEvent;
import com.evnedor.android.eventbus.TomorrowWordRemovedEvent;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.selectionflow.CardSelectionPager;
import com.evnedor.android.flow.cardflow.selectionflow.CardSelectionPagerAdapter;
import com.evnedor.android.flow.cardflow.selectionflow.WordSelectionManager;
import com.evnedor.android.inner.TaggedString;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class EasyNextDayCard extends EasyCard implements EasyWordSelectInterface {
    /**
     * Start delay and duration, in milliseconds, shared by the fade and slide animations that
     * switch between the decision view and the selection pager.
     */
    public static final int ANIMATION_DELAY = 200;
	public static final int ANIMATION_DURATION = 300;
	TextView changeReminderButton;
    TextView weWillRemindText;
    WordSelectionManager mSelectionManager;
	RelativeLayout selectionView;
	/**
	 * Height of selectionView recorded when it expands; the collapse after selection targets 70%
	 * of it, so it only has a meaningful value after animateSelectionLayoutChange(true) has run.
	 */
	int mInitialHeight;
	Spinner mComplexityValue;
	Spinner mCourseValue;
	TextView mSelectedWordsTip;
	LinearLayout pickWordsButton;
	ImageView keepCalmImage;
	TextView buttonSkipSelection;
	CardSelectionPager mSelectionPager;
    /**
     * True from the pick-words click until wordSelectionFinished; cardShown reads it to decide
     * whether to log the selection-seen event.
     */
    private boolean mIsSelectionActive;
    /**
     * Both lists are filled in initializeSelection; mCourseList also holds a "not selected" entry
     * with id -1 at index 0.
     */
    private ArrayList<List> mComplexityList;
    private ArrayList<List> mCourseList;

    public EasyNextDayCard(FlowManager flowManager, DayManager dayManager) {
		super(flowManager, dayManager);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Registering here and unregistering on detach means the @Subscribe methods receive bus
		// events only while the card's view is in a window.
		EventBus.get().register(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		EventBus.get().unregister(this);
	}
	
	/**
	 * Search is opened and user selected a word
	 */
	@Subscribe
	public void wordSelectedFromSearch(SearchWordSelectedEvent event) {
		// Only searches opened for tomorrow's selection add the word to the manager, but any
		// search selection still advances the pager when the search card is the current page.
		if(event.wordSelectionType == SearchWordSelectionTypeEvent.SearchWordSelectionType.TOMORROW) {
            Analytics.event("Selection added word from search", getActivity());
            Word selectedWord = event.word;
			mSelectionManager.wordSelected(selectedWord);
		}
		
		if(mSelectionManager.getCurrentCardType() == CardType.SELECTION_SEARCH) {
            mSelectionManager.scrollToNextCard();
		}
	}

	@Subscribe
	public void searchOpened(SearchOpenedEvent event) {
        System.out.println("E10EB: SearchOpenedEvent");
		// The search side is told that this is a TOMORROW selection and which word pair ids are
		// already chosen.
		SearchWordSelectionTypeEvent.SearchWordSelectionType type = SearchWordSelectionTypeEvent.SearchWordSelectionType.TOMORROW; 
		ArrayList<Long> addedWordPairIds = mSelectionManager.getSelectedWordPairIds();
		
		EventBus.get().post(new SearchWordSelectionTypeEvent(type, addedWordPairIds));
	}

    @Subscribe
    public void tomorrowWordRemoved(TomorrowWordRemovedEvent event) {
        mSelectionManager.removeSelectedWord(event.wordPairId);
        // Refreshes the tip with the counts after removal, in the same selected/needed order used
        // everywhere else.
        updateSelectedWordsTip(mSelectionManager.getSelectedWordsCount(), mSelectionManager.getNeededWordCount());
    }

    @Override
	public boolean locksNavigation() {
		return false;
	}

	@Override
	public boolean shouldSetDefaultLayout() {
		return false;
	}

	@Override
	public boolean defaultBackgroundEnabled() {
		return false;
	}

	@Override
	protected void prepareLayout() {
        // prepareLayout builds a fresh layout, so selection starts inactive until the pick-words
        // button is clicked.
        mIsSelectionActive = false;
		weWillRemindText = (TextView) findViewById(R.id.we_will_remind);
		changeReminderButton = (TextView) findViewById(R.id.change_reminder_button);
		selectionView = (RelativeLayout) findViewById(R.id.selection_view);
		keepCalmImage = (ImageView) findViewById(R.id.keep_calm_image);
		pickWordsButton = (LinearLayout) findViewById(R.id.pick_words_for_tomorrow_button);
		buttonSkipSelection = (TextView) findViewById(R.id.button_skip_selection);

		pickWordsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                Analytics.event("Tomorrow clicked selection", getContext());
                showSelectionLayout();
			}
		});
		pickWordsButton.setOnTouchListener(new EasyAlphaOnTouchListener());

		// build remind text
		String toFormat = getResources().getString(R.string.card_next_day_we_will_remind);
		// The configured notification start time is inserted into the reminder template, and the
		// result passes through TaggedString before being shown.
		String orangeText = SettingsManager.getNotificationsTimeFrom(getContext());
		String formated = String.format(toFormat, orangeText);
		weWillRemindText.setText(TaggedString.getString(formated));

        // initializeSelection must run before the spinner setup below: it creates
        // mSelectionManager and fills mComplexityList and mCourseList, which the following lines
        // dereference.
        setUpStatusButtons();
        initializeSelection();

        mSelectionManager.getRemainingWordsToPickCount();
        TextView pickFinished = (TextView) findViewById(R.id.word_pick_finished_text);
        String allWordsPickedString = getResources().getString(R.string.card_next_day_all_words_picked);
        pickFinished.setText(allWordsPickedString);

        // When selection is already finished, the card goes straight to its completed state
        // without the animations used by wordSelectionFinished.
        if (mSelectionManager.isWordSelectionFinished()) {
            showSelectionCompletedLayout();
        }

        mComplexityValue = (Spinner) findViewById(R.id.complexity_value);
        mComplexityValue = (Spinner) findViewById(R.id.complexity_value);
        ArrayAdapter<List> complexityArrayAdapter = new ArrayAdapter<List>(getContext(), R.layout.card_word_select_spinner_item, mComplexityList);
        complexityArrayAdapter.setDropDownViewResource(R.layout.card_word_select_spinner_dropdown_item);
        mComplexityValue.setAdapter(complexityArrayAdapter);
        // getListIndex maps the algorithm's currently used list id to its position in
        // mComplexityList, so the spinner opens on the list in use.
        int selectionIndex = List.getListIndex(mSelectionManager.getSelectionAlgorithm().getUsedListId(), mComplexityList);
        mComplexityValue.setSelection(selectionIndex);

        // Dims the spinner while pressed and restores it on release, cancel or dragging outside;
        // the dropdown opens only through performClick when the finger lifts inside the bounds
        // captured on ACTION_DOWN. The bounds are in parent coordinates while event x/y are
        // view-local, hence the added left and top. Returning true consumes every event so the
        // spinner does not open on its own.
        mComplexityValue.setOnTouchListener(new OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        v.setAlpha(0.4f);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            Analytics.event("Selection level selector opened", getContext());
                            v.performClick();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1.0f);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;
                }
                return true;
            }
        });

        mComplexityValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean inhibit = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (inhibit) { // ignore the first selection callback, which comes from the initial setup
                    inhibit = false;
                } else {
                    // The chosen List's id becomes the algorithm's level id, and levelChanged is
                    // then called on the manager.
                    int newLevelId = ((List) parent.getSelectedItem()).id;
                    mSelectionManager.getSelectionAlgorithm().setLevelId(newLevelId);
                    mSelectionManager.levelChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCourseValue = (Spinner) findViewById(R.id.course_value);
        if (mCourseList.size() == 0) {
            mCourseValue.setVisibility(View.GONE);
            findViewById(R.id.course_settings_hint).setVisibility(View.GONE);
        } else {
            // Preselects the course stored in the algorithm; a stored id of -1 maps to the "not
            // selected" entry at index 0.
            int currentCourseId = mSelectionManager.getSelectionAlgorithm().getCourseId();
            ArrayAdapter<List> courseListAdapter = new ArrayAdapter<>(getContext(), R.layout.card_word_select_spinner_item, mCourseList);
            courseListAdapter.setDropDownViewResource(R.layout.card_word_select_spinner_dropdown_item);
            mCourseValue.setAdapter(courseListAdapter);
            int courseIndex = List.getListIndex(currentCourseId, mCourseList);
            mCourseValue.setSelection(courseIndex);
        }

        // The listener is attached whether or not the spinner is visible; like the complexity
        // listener it skips the first callback.
        mCourseValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean inhibit = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (inhibit) { // ignore the first selection callback, which comes from the initial setup
                    inhibit = false;
                } else {
                    // Choosing the "not selected" entry passes id -1 to setCourseId.
                    int newCourseId = ((List) parent.getSelectedItem()).id;
                    mSelectionManager.getSelectionAlgorithm().setCourseId(newCourseId);
                    mSelectionManager.levelChanged();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
	}

    private void initializeSelection() {
        // The manager is built from the pager before the adapter is set because the adapter itself
        // takes the manager; the offscreen limit keeps up to three pages on each side of the
        // current one alive.
        mSelectionPager = (CardSelectionPager) findViewById(R.id.pager);
        mSelectionManager = new WordSelectionManager(mSelectionPager, this);
        mSelectionPager.setOffscreenPageLimit(3);
        mSelectionPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        mSelectionPager.setAdapter(new CardSelectionPagerAdapter(getFlowManager(), getDayManager(), mSelectionPager, mSelectionManager));

        // Lists come from the cache for the current language pair: BASE lists feed the complexity
        // spinner and TEST lists feed the course spinner.
        mComplexityList = EvneDorApplication.getCacheLayer().getListsInfoForCurrentLanguagePair(List.ListType.BASE);
        mCourseList = EvneDorApplication.getCacheLayer().getListsInfoForCurrentLanguagePair(List.ListType.TEST);
        // A sentinel List with id -1 is inserted at the front of the course list so the first
        // spinner entry stands for no course.
        List notSelected = new List();
        notSelected.name = getResources().getString(R.string.list_not_selected);
        notSelected.id = -1;
        mCourseList.add(0, notSelected);

        mSelectedWordsTip = (TextView) findViewById(R.id.selected_words_tip);
        // Shows the starting selected/needed counts as soon as the manager exists.
        updateSelectedWordsTip(mSelectionManager.getSelectedWordsCount(), mSelectionManager.getNeededWordCount());
    }

    @Override
    public void updateSelectedWordsTip(int selectedWordsCount, int totalWordsCount) {
        // The format string receives the selected count first and the total needed second.
        String formatedSelectedRead = String.format(getResources().getString(R.string.card_next_day_picked), selectedWordsCount, totalWordsCount);
        mSelectedWordsTip.setText(formatedSelectedRead);
    }

    @Override
	protected int getLayout() {
		return R.layout.card_next_day;
	}

	@Override
	protected AnimatorListenerAdapter getCardFlipEndListener() {
		return null;
	}

	@Override
	public void cardShown(boolean fromFlip) {
        // Nothing happens unless the card pager is visible; the seen event is logged only while
        // selection is active, but the spinners are re-synced each time.
        if (isCardPagerVisible()) {
            if (mIsSelectionActive)
                Analytics.event("Card Selection seen", getContext());
            updateLevels();
        }
	}

    @Override
    public void updateLevels() {
        // The algorithm refreshes its list ids first, then both spinners move to match. If a
        // position actually changes, the spinner listeners fire and, once past their skipped first
        // callback, write the id back and call levelChanged.
        mSelectionManager.getSelectionAlgorithm().updateListIds();
        int selectionIndex = List.getListIndex(mSelectionManager.getSelectionAlgorithm().getUsedListId(), mComplexityList);
        mComplexityValue.setSelection(selectionIndex);

        int courseIndex = List.getListIndex(mSelectionManager.getSelectionAlgorithm().getCourseId(), mCourseList);
        mCourseValue.setSelection(courseIndex);
    }

	/**
	 * Wires the study/rest toggle: study marks the left button selected and shows the selection
	 * view and reminder text, rest marks the right button selected, hides those plus the
	 * change-reminder button, and shows the keep-calm image.
	 */
	private void setUpStatusButtons() {
		final TextView willStudy = (TextView) findViewById(R.id.will_study);
		final TextView willRest = (TextView) findViewById(R.id.will_party);
		willStudy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				willRest.setTextColor(getResources().getColor(R.color.easy_white));
				willStudy.setTextColor(getResources().getColor(R.color.easy_black));
				willStudy.setBackgroundResource(R.drawable.card_next_day_left_button_selected);
				willRest.setBackgroundResource(R.drawable.card_next_day_right_button);
				selectionView.setVisibility(View.VISIBLE);
				weWillRemindText.setVisibility(View.VISIBLE);

				keepCalmImage.setVisibility(View.GONE);
			}
		});
		willRest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                Analytics.event("Tomorrow clicked no study", getContext());
				willRest.setTextColor(getResources().getColor(R.color.easy_black));
				willStudy.setTextColor(getResources().getColor(R.color.easy_white));
				willStudy.setBackgroundResource(R.drawable.card_next_day_left_button);
				willRest.setBackgroundResource(R.drawable.card_next_day_right_button_selected);
				selectionView.setVisibility(View.GONE);
				changeReminderButton.setVisibility(View.GONE);
				weWillRemindText.setVisibility(View.GONE);

				keepCalmImage.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Enters word selection: selectionView expands, the decision controls fade out and the skip
	 * button, pager and tip fade in after ANIMATION_DELAY. The pick button becomes INVISIBLE only
	 * when its fade ends.
	 */
	private void showSelectionLayout() {
        mIsSelectionActive = true;
        Analytics.event("Card Selection seen", getContext());
		animateSelectionLayoutChange(true);
		changeReminderButton.animate().alpha(0.0f).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DELAY).start();
		weWillRemindText.animate().alpha(0.0f).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DELAY).start();
		findViewById(R.id.decision_layout).animate().alpha(0.0f).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DELAY).start();
		buttonSkipSelection.animate().alpha(1.0f).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DELAY).start();
		pickWordsButton.animate().alpha(0.0f).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DELAY).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				pickWordsButton.setVisibility(View.INVISIBLE);
			}
		}).start();

        // The skip listeners are installed here and cleared in wordSelectionFinished, so skipping
        // works only while selection is shown.
        findViewById(R.id.button_skip_selection).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event("Selection clicked autoselect", getContext());
                mSelectionManager.skipWordSelection();
            }
        });

        findViewById(R.id.button_skip_selection).setOnTouchListener(new EasyAlphaOnTouchListener());

        findViewById(R.id.pager).setVisibility(View.VISIBLE);
        // The pager starts 500 px to the right and slides to 0 while fading in.
        findViewById(R.id.pager).setTranslationX(500); // so that it doesn't show on left side before animation
		findViewById(R.id.pager).animate().alpha(1.0f).translationX(0f).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DELAY).start();

        mSelectedWordsTip.animate().alpha(1.0f).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DELAY).start();
	}

	/**
	 * Expanding records the current height and targets the rl2 container's height; collapsing
	 * targets 70% of the recorded height, for example 400 px collapses to 280 px.
	 */
	private void animateSelectionLayoutChange(boolean animateDown) {
		final int currentHeight = selectionView.getHeight();
        final int targetHeight;
		if (animateDown) {
			mInitialHeight = currentHeight;
			targetHeight = findViewById(R.id.rl2).getHeight();
		} else {
			targetHeight = (int) (mInitialHeight * 0.7);
		}
		
		if(targetHeight == 0) {
			// container is not yet layout
			return;
		}

		Animation scaleAnimation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectionView.getLayoutParams();
				// Linear interpolation between start and target for each frame, eased by the
				// interpolator: from 300 to 600 at interpolatedTime 0.5 gives 450.
				params.height = (int) (currentHeight + (targetHeight - currentHeight) * interpolatedTime);
				selectionView.requestLayout();
                System.out.println("E10AN: " + params.height);
			}
		};
		scaleAnimation.setDuration(500);
		scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// When the resize ends on the first page and that page is the search card, the
				// pager advances on its own after a delay; this check runs after both expanding
				// and collapsing.
				if(mSelectionPager.getCurrentItem() == 0 && mSelectionManager.getCurrentCardType() == CardType.SELECTION_SEARCH) {
                    mSelectionPager.scrollToNextWithDelay();
				}
			}
		});
		
		selectionView.startAnimation(scaleAnimation);
	}

	@Override
	public void wordSelectionFinished() {
        // Leaves word selection: the player button is reset, selectionView collapses, the pager
        // and skip button fade out, the reminder and decision controls fade back in, and the
        // settings rows fade and become INVISIBLE while the finished text fades in.
        mIsSelectionActive = false;
        Analytics.event("Selection done", getContext());
		getFlowManager().getToolbar().resetPlayerButton();
		animateSelectionLayoutChange(false);

		findViewById(R.id.pager).animate().alpha(0.0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				findViewById(R.id.pager).setVisibility(View.INVISIBLE);
				super.onAnimationEnd(animation);
			}
		}).setStartDelay(ANIMATION_DELAY).start();

		changeReminderButton.animate().alpha(1.0f).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DELAY).start();
		weWillRemindText.animate().alpha(1.0f).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DELAY).start();
		findViewById(R.id.decision_layout).animate().alpha(1.0f).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DELAY).start();
		buttonSkipSelection.animate().alpha(0.0f).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DELAY).start();

        findViewById(R.id.selected_words_tip).animate().setDuration(ANIMATION_DURATION).alpha(0f).setStartDelay(200).start();
        pickWordsButton.setVisibility(View.INVISIBLE);

        // Clearing the skip listeners stops the faded, invisible button from reacting to touches.
        findViewById(R.id.button_skip_selection).setOnClickListener(null);
        findViewById(R.id.button_skip_selection).setOnTouchListener(null);

        findViewById(R.id.complexity_settings).animate().alpha(0.0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                findViewById(R.id.complexity_settings).setVisibility(View.INVISIBLE);
            }
        }).setStartDelay(ANIMATION_DELAY).start();

        findViewById(R.id.course_settings).animate().alpha(0.0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                findViewById(R.id.course_settings).setVisibility(View.INVISIBLE);
            }
        }).setStartDelay(ANIMATION_DELAY).start();

        findViewById(R.id.word_pick_finished_text).animate().alpha(1.0f).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DELAY).start();
	}

    /**
     * Static form of the completed state, used when prepareLayout finds selection already
     * finished: visibilities and alpha are set directly with no animation.
     */
    private void showSelectionCompletedLayout() {
        pickWordsButton.setVisibility(View.INVISIBLE);
        findViewById(R.id.complexity_settings).setVisibility(View.INVISIBLE);
        findViewById(R.id.course_settings).setVisibility(View.INVISIBLE);
        findViewById(R.id.word_pick_finished_text).setAlpha(1.0f);
    }
}
