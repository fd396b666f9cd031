/*
 * A side drawer menu that, once initialize() is called, wires its rows to swap the screen shown in
 * the R.id.fragment_main container, and offers methods the app calls to refresh labels and the
 * highlighted row. Each navigation row clears the back stack, hides the flow fragment, adds its
 * own fragment with one back stack entry, reports the choice to EasyAppStateManager and closes the
 * drawer. The flow fragment is hidden rather than removed, so the main row only has to pop the
 * stack and show it again. setFragment keeps exactly one row bold and selected. The activity,
 * fragment manager, drawer and row fields are filled in by initialize(), so every other public
 * method depends on it having run first.
 */
package com.evnedor.android.views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.FeedbackActivity;
import com.evnedor.android.R;
import com.evnedor.android.account.AccountFragment;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.account.languages.LanguagesFragment;
import com.evnedor.android.achievements.AchievementsFragment;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.brainboost.BrainBoostFragment;
import com.evnedor.android.flow.FlowFragment;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.leaderboard.LeaderboardFragment;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.preferences.SettingsActivity;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionFragment;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.subscription.SubscriptionManager;

public class EasySlidingMenu extends LinearLayout {
	
	/**
	 * Set only in initialize(); until then these are null, and the update methods and click
	 * handlers that read them would throw.
	 */
	private EvneDorActivity mActivity;
	private FragmentManager mFragmentManager;
	private DrawerLayout mNavigationDrawer;
	
	/**
	 * Filled in by initializeSideMenuButtons. The account and subscription rows are containers
	 * whose child TextViews are looked up by id when their text or typeface changes; the other
	 * rows are plain TextViews styled directly.
	 */
	private RelativeLayout mButtonAccount;
	private TextView mButtonMain;
	private TextView mButtonLeaderboard;
	private TextView mButtonAchievements;
	private TextView mButtonBrainBoost;
	private TextView mButtonLanguages;
	private RelativeLayout mButtonSubscription;

    /**
     * The standard view constructors only pass through to LinearLayout; the menu does nothing
     * until initialize() is called.
     */
    public EasySlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EasySlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasySlidingMenu(Context context) {
        super(context);
    }
    
    /**
     * Must be called after the view is attached and inflated. The context is cast to
     * EvneDorActivity, so the menu can only live in that activity, and R.id.nav_drawer must exist
     * in its layout or closing the drawer will throw.
     */
    public void initialize() {
    	mActivity = (EvneDorActivity) getContext();
    	mFragmentManager = mActivity.getFragmentManager();
    	// Each handler calls closeDrawer(this), which needs this view to be a sliding child of
    	// this DrawerLayout.
    	mNavigationDrawer = (DrawerLayout) mActivity.findViewById(R.id.nav_drawer);
    	// Runs last because the listeners and updateNameText read mActivity and mFragmentManager,
    	// which the lines above set.
    	initializeSideMenuButtons();
    }
    
    private void initializeSideMenuButtons() {
    	// Avatar initialization
		ImageView userPic = (ImageView) findViewById(R.id.account_bar_user_pic);
		String userPicPath = SettingsManager.getUserPicPath(mActivity);
		// An empty stored path means no custom picture, and the image from the layout stays in
		// place.
		if(!userPicPath.equals("")) {
			// Decodes a reduced copy sized for 95 dp in both dimensions, converted to pixels for
			// this screen, rather than loading the full file.
			Bitmap pic = RoundedAvatarDrawable.decodeSampledBitmapFromFile(userPicPath, Assistant.getPixelsFromDp(95, mActivity), Assistant.getPixelsFromDp(95, mActivity), mActivity);
			// If decoding returns null, the default image from the layout is kept.
			if(pic != null) {
				userPic.setImageDrawable(new RoundedAvatarDrawable(pic, mActivity));
			}
		}
			
		mButtonAccount = (RelativeLayout) findViewById(R.id.account_bar);
		mButtonAchievements = (TextView) findViewById(R.id.achievements_bar);
		mButtonMain = (TextView) findViewById(R.id.main_bar);
		mButtonLeaderboard = (TextView) findViewById(R.id.leaderboard_bar);
		mButtonSubscription = (RelativeLayout) findViewById(R.id.subscription_bar);
		mButtonLanguages = (TextView) findViewById(R.id.languages_bar);
		mButtonBrainBoost = (TextView) findViewById(R.id.brainboost_bar);
		
		View feedbackButton = findViewById(R.id.feedback_button);
		// Feedback and settings open separate activities, so they leave the back stack, the drawer
		// and the highlighted row untouched.
		feedbackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), FeedbackActivity.class);
		    	getContext().startActivity(intent);	
			}
		});
		
		View settingsButton = findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.event("Opened Settings", mActivity);
				Intent intent = new Intent(mActivity, SettingsActivity.class);
				mActivity.startActivity(intent);
			}
		});
		
		// Must come after mButtonAccount is looked up, because updateNameText finds the name
		// TextView inside it.
		updateNameText();
		// Only the selected state is set here; the bold typeface of the current row is applied
		// later by setFragment.
		mButtonMain.setSelected(true);
			
		// If the container does not already show AccountFragment, every back stack entry is
		// popped, the flow fragment is hidden, the account fragment is added and one entry named
		// "account" is pushed. popBackStack is queued before the commit, so the earlier screen
		// goes away before the new one is added, and the stack never holds more than one entry.
		mButtonAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!(mFragmentManager.findFragmentById(R.id.fragment_main) instanceof AccountFragment)){
					FragmentTransaction ft = mFragmentManager.beginTransaction();
					if(mFragmentManager.getBackStackEntryCount() >= 1) {
						mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					// The flow fragment is hidden, not removed, so its state survives; popping
					// this entry with Back undoes the hide and shows it again.
					if(mActivity.getFlowFragment(false) != null) {
						ft.hide(mActivity.getFlowFragment(false));
					}
					ft.add(R.id.fragment_main, mActivity.getAccountFragment(true));
					ft.addToBackStack("account");
					ft.commit();
				}
				// This runs even when the account screen was already showing, so repeated taps
				// still update the state manager and close the drawer.
				EasyAppStateManager.setCurrentFragment(EasyAppStateManager.EasyFragmentName.ACCOUNT, mActivity.getAccountFragment(), EasySlidingMenu.this);
				mNavigationDrawer.closeDrawer(EasySlidingMenu.this);
			}
		});
		
		// Same sequence as the account row, with BrainBoostFragment and the back stack entry
		// "brainboost".
		mButtonBrainBoost.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(mFragmentManager.findFragmentById(R.id.fragment_main) instanceof BrainBoostFragment)) {
					FragmentTransaction ft = mFragmentManager.beginTransaction();
					if(mFragmentManager.getBackStackEntryCount() >= 1) {
						mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					if(mActivity.getFlowFragment(false) != null) {
						ft.hide(mActivity.getFlowFragment(false));
					}
					ft.add(R.id.fragment_main, mActivity.getBrainBoostFragment());
					ft.addToBackStack("brainboost");
					ft.commit();
				}
				EasyAppStateManager.setCurrentFragment(EasyAppStateManager.EasyFragmentName.BRAINBOOST, mActivity.getBrainBoostFragment(), EasySlidingMenu.this);
				mNavigationDrawer.closeDrawer(EasySlidingMenu.this);
			}
		});

		// Same sequence as the account row, with LeaderboardFragment and the entry "leaderboard".
		mButtonLeaderboard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!(mFragmentManager.findFragmentById(R.id.fragment_main) instanceof LeaderboardFragment)) {
					FragmentTransaction ft = mFragmentManager.beginTransaction();
					if(mFragmentManager.getBackStackEntryCount() >= 1) {
						mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					if(mActivity.getFlowFragment(false) != null) {
						ft.hide(mActivity.getFlowFragment(false));
					}
					ft.add(R.id.fragment_main, mActivity.getLeaderboardFragment());
					ft.addToBackStack("leaderboard");
					ft.commit();
				}
				EasyAppStateManager.setCurrentFragment(EasyAppStateManager.EasyFragmentName.LEADERBOARD, mActivity.getLeaderboardFragment(), EasySlidingMenu.this);
				mNavigationDrawer.closeDrawer(EasySlidingMenu.this);
			}
		});
		
		mButtonMain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment currentFragment = mFragmentManager.findFragmentById(R.id.fragment_main); // Fragment, which is at the top of backstack
				if(!(currentFragment instanceof FlowFragment)) { // This check is necessary to ensure what will not allow switching to the same fragment if user clicks same button repeatedly
					// Popping every entry removes whatever screen was added over the flow fragment
					// and undoes its hide. Nothing is pushed, so the back stack is empty while the
					// main screen shows.
					FragmentTransaction ft = mFragmentManager.beginTransaction();
					if(mFragmentManager.getBackStackEntryCount() > 0) {
						mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					// The show is queued after the pop, so the flow fragment ends up visible.
					ft.show(mActivity.getFlowFragment(true));
					ft.commit();
				}
				EasyAppStateManager.setCurrentFragment(EasyAppStateManager.EasyFragmentName.MAIN, mActivity.getFlowFragment(false), EasySlidingMenu.this);
				mNavigationDrawer.closeDrawer(EasySlidingMenu.this);
			}
		});
		
		// Same sequence as the account row, with AchievementsFragment and the entry
		// "achievements".
		mButtonAchievements.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!(mFragmentManager.findFragmentById(R.id.fragment_main) instanceof AchievementsFragment)) {
					FragmentTransaction ft = mFragmentManager.beginTransaction();
					if(mFragmentManager.getBackStackEntryCount() >= 1) {
						mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					if(mActivity.getFlowFragment(false) != null) {
						ft.hide(mActivity.getFlowFragment(false));
					}
					ft.add(R.id.fragment_main, mActivity.getAchievementsFragment());
					ft.addToBackStack("achievements");
					ft.commit();
				}
				EasyAppStateManager.setCurrentFragment(EasyAppStateManager.EasyFragmentName.ACHIEVEMENTS, mActivity.getAchievementsFragment(), EasySlidingMenu.this);
				mNavigationDrawer.closeDrawer(EasySlidingMenu.this);
			}
		});
		
		// Same sequence as the account row, with LanguagesFragment and the entry "languages".
		mButtonLanguages.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!(mFragmentManager.findFragmentById(R.id.fragment_main) instanceof LanguagesFragment)) {
					FragmentTransaction ft = mFragmentManager.beginTransaction();
					if(mFragmentManager.getBackStackEntryCount() >= 1) {
						mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					if(mActivity.getFlowFragment(false) != null) {
						ft.hide(mActivity.getFlowFragment(false));
					}
					ft.add(R.id.fragment_main, mActivity.getLanguagesFragment());
					ft.addToBackStack("languages");
					ft.commit();
				}
				EasyAppStateManager.setCurrentFragment(EasyAppStateManager.EasyFragmentName.LANGUAGES, mActivity.getLanguagesFragment(), EasySlidingMenu.this);
				mNavigationDrawer.closeDrawer(EasySlidingMenu.this);
			}
		});
		
		// The subscription button only reacts when the subscription is daily or inactive
		if(SubscriptionManager.getSubscriptionType(mActivity).equals("daily") || !SubscriptionManager.isSubscriptionActive(mActivity)) {
			// The check above runs once, during initialize(). If it fails, the row gets no
			// listener and taps do nothing, and a later change in subscription state has no effect
			// until initialize() runs again.
			mButtonSubscription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!(mFragmentManager.findFragmentById(R.id.fragment_main) instanceof SubscriptionFragment)) {
						FragmentTransaction ft = mFragmentManager.beginTransaction();
						if(mFragmentManager.getBackStackEntryCount() >= 1) {
							mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						}
						if(mActivity.getFlowFragment(false) != null) {
							ft.hide(mActivity.getFlowFragment(false));
						}
						ft.add(R.id.fragment_main, mActivity.getSubscriptionFragment());
						ft.addToBackStack("subscription");
						ft.commit();
					}
					EasyAppStateManager.setCurrentFragment(EasyAppStateManager.EasyFragmentName.SUBSCRIPTION, mActivity.getSubscriptionFragment(), EasySlidingMenu.this);
					mNavigationDrawer.closeDrawer(EasySlidingMenu.this);
				}
			});	
		}
		
		Switch turnOffTranslations = (Switch) findViewById(R.id.overflow_menu_hide_translations);
		// The new state is passed to the flow fragment's manager only if that fragment exists.
		// Otherwise the switch still moves, but nothing else changes.
		turnOffTranslations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				FlowFragment f = mActivity.getFlowFragment(false);
				if(f != null) {
					f.getFlowManager().setTranslationsEnabled(isChecked);
				}	
			}
		});
    	
		// Runs after the achievements row has been looked up, which this method needs.
		performLocaleDependentHiding();
    }
    
    private void performLocaleDependentHiding() {
    	// Hides the achievements row whatever the locale. GONE also removes the space it takes in
    	// the layout.
    	mButtonAchievements.setVisibility(View.GONE);
    }
    
    /**
     * Both callbacks record today as the last share date and show the thank-you dialog, so the
     * date is stored even when adding the bonus day fails. Only onSuccess adds the line about the
     * received day.
     */
    public void yieldBonusDays() {
		SubscriptionHelper.addSharingBonusDay(new GenericListener() {
			@Override
			public void onError() {
				String message = getResources().getString(R.string.share_achievement_thanks);
				SettingsManager.setLastShareDate(getContext(), Assistant.getDateAsInt());
				AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getContext());
				builder.setMessage(message)
					   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					   });
				// An exception from show() is printed, not rethrown, so a callback that arrives
				// when the dialog cannot be shown does not crash the app.
				try {
				   builder.show();												    		
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onSuccess(Object data) {
				String message = getResources().getString(R.string.share_achievement_thanks);
				SettingsManager.setLastShareDate(getContext(), Assistant.getDateAsInt());
				// Quantity 1 picks the plural form for one, and the second 1 fills that form's
				// format argument. The line is added under the thank-you text after a newline.
				message += "\n" + String.format(getResources().getQuantityString(R.plurals.subscriptionshare_you_receive, 1, 1));

				AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getContext());
				builder.setMessage(message)
					   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					   });
				try {
				   builder.show();												    		
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});   	
    }
    
    /**
     * Builds the label from getName and getSurname joined by a space; getName also receives the
     * create_account string. It reads mButtonAccount, so it works only after initialize(). The
     * println calls write to standard output.
     */
    public void updateNameText() {
    	System.out.println("E10N: UpdateNameText");
    	TextView nameText = (TextView) mButtonAccount.findViewById(R.id.text_account_name);
		nameText.setText(UserInfo.getName(mActivity, getResources().getString(R.string.create_account)) + " " + UserInfo.getSurname(mActivity));
		
		System.out.println("E10N: UpdateNameText: " + UserInfo.getName(mActivity, "Создать аккаунт") + " " + UserInfo.getSurname(mActivity));
    }
    
    /**
     * true makes the achievements row bold and black, false makes it regular and gray. setFragment
     * resets this row's typeface on every call except ACHIEVEMENTS, so the bold set here lasts
     * only until then, while the color stays.
     */
    public void updateAchievementsText(boolean setExplicitlyAvailable) {
    	if(setExplicitlyAvailable) {
    		mButtonAchievements.setTypeface(Typeface.DEFAULT_BOLD);
			mButtonAchievements.setTextColor(getResources().getColor(R.color.easy_black));  		
    	}
    	else {
    		mButtonAchievements.setTypeface(Typeface.DEFAULT);
			mButtonAchievements.setTextColor(getResources().getColor(R.color.easy_gray));
    	}
    }
    
    /**
     * Only hides the bottom line of the subscription row; nothing in this class shows it again.
     */
    public void updateSubscriptionText() {
    	TextView bottomText = (TextView) mButtonSubscription.findViewById(R.id.text_subscription_bottom);
		bottomText.setVisibility(View.GONE);
    }
  
    /**
     * Each case sets one row bold and selected and all the others regular and unselected. The
     * subscription row is a RelativeLayout, so its bold goes to its text_subscription_top child.
     * The account case sets no typeface on the account row and only selects it. A null argument
     * throws at the switch, and a value with no case changes nothing.
     */
    public void setFragment(EasyAppStateManager.EasyFragmentName fragment) {
    	switch (fragment) {
			case ACCOUNT:
				((TextView) mButtonSubscription.findViewById(R.id.text_subscription_top)).setTypeface(Typeface.DEFAULT);
				mButtonMain.setTypeface(Typeface.DEFAULT);
				mButtonAchievements.setTypeface(Typeface.DEFAULT);
				mButtonLeaderboard.setTypeface(Typeface.DEFAULT);
				mButtonBrainBoost.setTypeface(Typeface.DEFAULT);
				mButtonLanguages.setTypeface(Typeface.DEFAULT);
				
				mButtonAccount.setSelected(true);
				mButtonMain.setSelected(false);
				mButtonLeaderboard.setSelected(false);
				mButtonAchievements.setSelected(false);
				mButtonSubscription.setSelected(false);
				mButtonBrainBoost.setSelected(false);
				mButtonLanguages.setSelected(false);
				break;
			case MAIN:
				((TextView) mButtonSubscription.findViewById(R.id.text_subscription_top)).setTypeface(Typeface.DEFAULT);
				mButtonMain.setTypeface(Typeface.DEFAULT_BOLD);
				mButtonAchievements.setTypeface(Typeface.DEFAULT);
				mButtonLeaderboard.setTypeface(Typeface.DEFAULT);
				mButtonBrainBoost.setTypeface(Typeface.DEFAULT);
				mButtonLanguages.setTypeface(Typeface.DEFAULT);
				
				mButtonAccount.setSelected(false);
				mButtonMain.setSelected(true);
				mButtonLeaderboard.setSelected(false);
				mButtonAchievements.setSelected(false);
				mButtonSubscription.setSelected(false);
				mButtonBrainBoost.setSelected(false);
				mButtonLanguages.setSelected(false);
				break;
			case LEADERBOARD:
				((TextView) mButtonSubscription.findViewById(R.id.text_subscription_top)).setTypeface(Typeface.DEFAULT);
				mButtonMain.setTypeface(Typeface.DEFAULT);
				mButtonAchievements.setTypeface(Typeface.DEFAULT);
				mButtonLeaderboard.setTypeface(Typeface.DEFAULT_BOLD);
				mButtonBrainBoost.setTypeface(Typeface.DEFAULT);
				mButtonLanguages.setTypeface(Typeface.DEFAULT);
				
				mButtonAccount.setSelected(false);
				mButtonMain.setSelected(false);
				mButtonLeaderboard.setSelected(true);
				mButtonAchievements.setSelected(false);
				mButtonSubscription.setSelected(false);
				mButtonBrainBoost.setSelected(false);
				mButtonLanguages.setSelected(false);
				break;
			case ACHIEVEMENTS:
				((TextView) mButtonSubscription.findViewById(R.id.text_subscription_top)).setTypeface(Typeface.DEFAULT);
				mButtonMain.setTypeface(Typeface.DEFAULT);
				mButtonAchievements.setTypeface(Typeface.DEFAULT_BOLD);
				mButtonLeaderboard.setTypeface(Typeface.DEFAULT);
				mButtonBrainBoost.setTypeface(Typeface.DEFAULT);
				mButtonLanguages.setTypeface(Typeface.DEFAULT);
				
				mButtonAccount.setSelected(false);
				mButtonMain.setSelected(false);
				mButtonLeaderboard.setSelected(false);
				mButtonAchievements.setSelected(true);
				mButtonSubscription.setSelected(false);
				mButtonBrainBoost.setSelected(false);
				mButtonLanguages.setSelected(false);
				break;
			case SUBSCRIPTION:
				((TextView) mButtonSubscription.findViewById(R.id.text_subscription_top)).setTypeface(Typeface.DEFAULT_BOLD);
				mButtonMain.setTypeface(Typeface.DEFAULT);
				mButtonAchievements.setTypeface(Typeface.DEFAULT);
				mButtonLeaderboard.setTypeface(Typeface.DEFAULT);
				mButtonBrainBoost.setTypeface(Typeface.DEFAULT);
				mButtonLanguages.setTypeface(Typeface.DEFAULT);
				
				mButtonAccount.setSelected(false);
				mButtonMain.setSelected(false);
				mButtonLeaderboard.setSelected(false);
				mButtonAchievements.setSelected(false);
				mButtonSubscription.setSelected(true);
				mButtonBrainBoost.setSelected(false);
				mButtonLanguages.setSelected(false);
				break;
			case BRAINBOOST:
				((TextView) mButtonSubscription.findViewById(R.id.text_subscription_top)).setTypeface(Typeface.DEFAULT);
				mButtonMain.setTypeface(Typeface.DEFAULT);
				mButtonAchievements.setTypeface(Typeface.DEFAULT);
				mButtonLeaderboard.setTypeface(Typeface.DEFAULT);
				mButtonBrainBoost.setTypeface(Typeface.DEFAULT_BOLD);
				mButtonLanguages.setTypeface(Typeface.DEFAULT);
				
				mButtonAccount.setSelected(false);
				mButtonMain.setSelected(false);
				mButtonLeaderboard.setSelected(false);
				mButtonAchievements.setSelected(false);
				mButtonSubscription.setSelected(false);
				mButtonBrainBoost.setSelected(true);
				mButtonLanguages.setSelected(false);
				break;
			case LANGUAGES:
				((TextView) mButtonSubscription.findViewById(R.id.text_subscription_top)).setTypeface(Typeface.DEFAULT);
				mButtonMain.setTypeface(Typeface.DEFAULT);
				mButtonAchievements.setTypeface(Typeface.DEFAULT);
				mButtonLeaderboard.setTypeface(Typeface.DEFAULT);
				mButtonBrainBoost.setTypeface(Typeface.DEFAULT);
				mButtonLanguages.setTypeface(Typeface.DEFAULT_BOLD);
				
				mButtonAccount.setSelected(false);
				mButtonMain.setSelected(false);
				mButtonLeaderboard.setSelected(false);
				mButtonAchievements.setSelected(false);
				mButtonSubscription.setSelected(false);
				mButtonBrainBoost.setSelected(false);
				mButtonLanguages.setSelected(true);
				break;
    	}
    }
}
