/*
 * A card on which the user picks the words to study, through a pager of selection cards and two
 * spinners: one for the base (complexity) list and one for an optional course list. The
 * constructor runs initialize, which builds the pager, its WordSelectionManager and adapter, and
 * loads both list sets from the cache layer. prepareLayout binds the spinners to those lists and
 * that manager, so it needs them to be set. The card listens to the event bus only while attached
 * to a window. There it answers search-opened events with a selection type and adds words picked
 * in search. Spinner changes push the chosen id into the selection algorithm and call
 * levelChanged, and the manager reports back through updateSelectedWordsTip and
 * wordSelectionFinished.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.evnedor.android.eventbus.SearchWordSelectionTypeEvent.SearchWordSelectionType;
import com.evnedor.android.eventbus.WordSelectionFinishedEvent;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.selectionflow.CardSelectionPager;
import com.evnedor.android.flow.cardflow.selectionflow.CardSelectionPagerAdapter;
import com.evnedor.android.flow.cardflow.selectionflow.WordSelectionManager;
import com.evnedor.android.preferences.SettingsManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class EasyWordSelectCard extends EasyCard implements EasyWordSelectInterface
{
  private CardSelectionPager mSelectionPager;
  private TextView           mSelectedWordsTip;
  private WordSelectionManager mSelectionManager;
  
  private Spinner mComplexityValue;
  private Spinner mCourseValue;
  
  /**
   * Index 0 holds a "not selected" entry with id -1, added in initialize, so the real courses
   * start at index 1.
   */
  private ArrayList<List> mCourseList;
  private ArrayList<List> mComplexityList;

  public EasyWordSelectCard(FlowManager parent, DayManager dayManager)
  {
    super(parent, dayManager);
    initialize();
  }
  
  
  @Override
  protected void onAttachedToWindow ()
  {
    super.onAttachedToWindow();
    // Registration is paired with unregistration on detach, so the @Subscribe methods run only
    // while the card is in a window.
    EventBus.get().register(this);
  }
  

  @Override
  protected void onDetachedFromWindow ()
  {
    super.onDetachedFromWindow();
    EventBus.get().unregister(this);
  }

  @Subscribe
  public void wordSelectedFromSearch(SearchWordSelectedEvent event) {
    // Only TODAY picks are added here; a TOMORROW pick from search leaves this card's selection
    // unchanged.
    if(event.wordSelectionType == SearchWordSelectionType.TODAY) {
      Analytics.event("Selection added word from search", getActivity());
      Word selectedWord = event.word;
      mSelectionManager.wordSelected(selectedWord);
    }
    // This runs for either selection type, so the pager always moves past the search card once a
    // word comes back from search.
    if(mSelectionManager.getCurrentCardType() == EasyCard.CardType.SELECTION_SEARCH) {
      mSelectionManager.scrollToNextCard();
    }
  }
  
  @Subscribe
  public void searchOpened(SearchOpenedEvent event) {
    System.out.println("E10EB: SearchOpenedEvent");
    SearchWordSelectionType type;
    
    // If the data source already has words, search picks words for tomorrow; with a count of 0 it
    // picks for today.
    if(getDayManager().getDataSource().getWordsCount() != 0) {
      type = SearchWordSelectionType.TOMORROW;
    }
    else {
      type = SearchWordSelectionType.TODAY;
    }
    
    ArrayList<Long> addedWordPairIds = null;
    // Only a TODAY search gets the ids of the word pairs already selected; for TOMORROW the event
    // carries null.
    if(type == SearchWordSelectionType.TODAY) {
      addedWordPairIds = mSelectionManager.getSelectedWordPairIds();
    }
    
    EventBus.get().post(new SearchWordSelectionTypeEvent(type, addedWordPairIds));
  }
  
  @Override
  public boolean defaultBackgroundEnabled ()
  {
    return true;
  }
  
  private void initialize()
  {
    mSelectionPager = (CardSelectionPager) findViewById(R.id.pager);
    // The manager is created before the adapter because the adapter constructor takes it.
    mSelectionManager = new WordSelectionManager(mSelectionPager, this);
    // Keeps up to three pages on each side of the current one alive instead of recreating them
    // while swiping.
    mSelectionPager.setOffscreenPageLimit(3);
    mSelectionPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
    mSelectionPager.setAdapter(
      new CardSelectionPagerAdapter(getFlowManager(), getDayManager(), mSelectionPager, mSelectionManager)
    );
    
    mSelectedWordsTip = (TextView) findViewById(R.id.selected_words_tip);
    
    mComplexityList = EvneDorApplication.getCacheLayer().getListsInfoForCurrentLanguagePair(List.ListType.BASE);
    mCourseList = EvneDorApplication.getCacheLayer().getListsInfoForCurrentLanguagePair(List.ListType.TEST);
    
    List list = new List();
    list.name = getResources().getString(R.string.list_not_selected);
    list.id = -1;
    // Because of this entry, a course list of size 1 means there is no real course, and
    // prepareLayout then hides the course spinner.
    mCourseList.add(0, list);
    
    // Shows the starting counts before the user makes any pick.
    updateSelectedWordsTip(mSelectionManager.getSelectedWordsCount(), mSelectionManager.getNeededWordCount());
  }

  /**
   * Updates the UI to reflect the current selection state
   * @param selectedWordCount The number of words currently selected
   * @param neededWordCount The number of words needed to reach the minimum needed selection
   */
  @Override
  public void updateSelectedWordsTip(int selectedWordCount, int neededWordCount)
  {
    // The format string gets the selected count and then the needed count, for example 3 and 10.
    mSelectedWordsTip.setText(
      String.format(getResources().getString(R.string.card_next_day_picked), selectedWordCount, neededWordCount));
  }

  @Override
  public void wordSelectionFinished()
  {
    Analytics.event("Selection done", getContext());
    getFlowManager().getToolbar().resetPlayerButton();
    EventBus.get().post(new WordSelectionFinishedEvent());
  }
  
  

  @Override
  public void updateLevels()
  {
    // List ids are refreshed first so that getUsedListId and getCourseId return current values
    // before List.getListIndex maps them to spinner positions.
    mSelectionManager.getSelectionAlgorithm().updateListIds();
    
    mComplexityValue.setSelection(
      List.getListIndex(mSelectionManager.getSelectionAlgorithm().getUsedListId(), mComplexityList));
    mCourseValue.setSelection(
        List.getListIndex(mSelectionManager.getSelectionAlgorithm().getCourseId(), mCourseList));
  }

  @Override
  protected void prepareLayout()
  {
    findViewById(R.id.button_skip_selection).setOnClickListener(
      new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          Analytics.event("Selection clicked autoselect", getContext());
          mSelectionManager.skipWordSelection();
        }
      }
    );
    
    mComplexityValue = (Spinner)findViewById(R.id.complexity_value);
    ArrayAdapter<List> adapterComplexity = new ArrayAdapter<List>(
      getContext(), R.layout.card_word_select_spinner_item, mComplexityList);
    adapterComplexity.setDropDownViewResource(R.layout.card_word_select_spinner_dropdown_item);
    mComplexityValue.setAdapter(adapterComplexity);
    mComplexityValue.setSelection(
      List.getListIndex(mSelectionManager.getSelectionAlgorithm().getUsedListId(), mComplexityList));
    mComplexityValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    
      // The first onItemSelected callback is swallowed, so only later callbacks, which follow a
      // user choice, change the settings.
      boolean inhibit = true;
      
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if(inhibit) {
          inhibit = false;
        } else {
          int listId = ((List)parent.getSelectedItem()).id;
          // The base list choice is saved in SettingsManager as well as set on the algorithm. The
          // course listener below only sets the algorithm.
          SettingsManager.setCurrentBaseListId(getContext(), listId);
          mSelectionManager.getSelectionAlgorithm().setLevelId(listId);
          mSelectionManager.levelChanged();
        }
      }
    
      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });
    // Dims the spinner while it is pressed and opens it only if the finger is lifted inside its
    // bounds. Returning true consumes every event, so the dropdown opens only through
    // performClick.
    mComplexityValue.setOnTouchListener(new View.OnTouchListener() {        
      private Rect rect; // Rect used for detecting if it was really a click
      
      @Override
      public boolean onTouch(View view, MotionEvent event) {
          switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                // The rect is in parent coordinates while event coordinates are local to the view,
                // so left and top are added before each check. For example, with left 50 and a
                // touch x of 20, the check uses 70.
                rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),
                    view.getBottom());
                view.setAlpha((float) 0.4);
                  break;
              case MotionEvent.ACTION_MOVE:
                   // Moving outside the bounds only restores the alpha. ACTION_UP repeats the
                   // bounds check before it clicks.
                   if(!rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                       view.setAlpha((float) 1.0);
                   }
                  break;
              case MotionEvent.ACTION_CANCEL:
                  view.setAlpha((float) 1.0);
                  break;
              case MotionEvent.ACTION_UP:
                view.setAlpha((float) 1.0);
                if (rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                  Analytics.event("Selection level selector opened", getContext());
                  view.performClick();
                }
                break;
          }
          return true;
      }
    });
    
    mCourseValue = (Spinner)findViewById(R.id.course_value);
    // Only the sentinel is present, so the spinner and its hint are hidden. The listener below is
    // still attached.
    if(mCourseList.size() == 1) {
      mCourseValue.setVisibility(View.GONE);
      findViewById(R.id.course_settings_hint).setVisibility(View.GONE);
    } else {
      int courseId = mSelectionManager.getSelectionAlgorithm().getCourseId();
      ArrayAdapter<List> adapterCourse = new ArrayAdapter<List>(
        getContext(), R.layout.card_word_select_spinner_item, mCourseList);
      adapterCourse.setDropDownViewResource(R.layout.card_word_select_spinner_dropdown_item);
      mCourseValue.setAdapter(adapterCourse);
      mCourseValue.setSelection(List.getListIndex(courseId, mCourseList));
    }
    mCourseValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    
      boolean inhibit = true;
      
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if(inhibit) {
          inhibit = false;
        } else {
          // The sentinel gives id -1 here when the user picks "not selected".
          int courseId = ((List)parent.getSelectedItem()).id;
          mSelectionManager.getSelectionAlgorithm().setCourseId(courseId);
          mSelectionManager.levelChanged();
        }
      }
    
      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });
    
  }

  @Override
  protected int getLayout ()
  {
    return R.layout.card_select;
  }

  @Override
  protected AnimatorListenerAdapter getCardFlipEndListener ()
  {
    // No action is run when a flip ends.
    return null;
  }

  @Override
  public void cardShown(boolean fromFlip)
  {
    // Nothing is logged or refreshed while the card pager is hidden.
    if(isCardPagerVisible()) {
      Analytics.event("Card Selection seen", getContext());
      updateLevels();
      
      // If the first page is the search card, the pager moves on by itself after a delay.
      if(mSelectionPager.getCurrentItem() == 0 && mSelectionManager.getCurrentCardType() == CardType.SELECTION_SEARCH) {
        mSelectionPager.scrollToNextWithDelay();
      }
    }
  }

  @Override
  public boolean locksNavigation ()
  {
    return false;
  }
  
  @Override
  public boolean shouldSetDefaultLayout ()
  {
    return false;
  }
}
