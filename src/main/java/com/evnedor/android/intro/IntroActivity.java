/*
 * Runs the onboarding screen: an AndEngine scene in which a dozen language-specific words drift
 * under point gravity above a face sprite, overlaid by a view pager of intro pages. onCreate binds
 * the in-app billing service, loads the selected language pair and starts parsing it in the
 * background. onSetContentView builds the view tree and the engine then creates options, resources
 * and the scene in that order. The physics world, the word lists and the head body are shared
 * between scene setup, the repeating nudge timer and moveWordsToHead. finishIntro stores the
 * chosen pair, clears the first-launch flag and hands over to the main activity.
 */
package com.evnedor.android.intro;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;
import com.android.vending.billing.IInAppBillingService;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.languages.LanguagePair;
import com.evnedor.android.languages.LanguagePairParserService;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.subscription.SubscriptionManager;
import com.evnedor.android.sync.EventManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.shape.IAreaShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleLayoutGameActivity;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

/**
 * Hosts both the GL render surface and the Android views of the intro; other intro classes reach
 * the pager, adapter, root view and gravity lines through the public getters.
 */
public class IntroActivity extends SimpleLayoutGameActivity {
	private LanguagesManager mLanguagesManager;
	private LanguagePair mSelectedLanguagePair;

	/**
	 * Initial values used by onCreateEngineOptions until the one-shot pre-draw listener in
	 * onSetContentView overwrites them with the measured size of the root layout.
	 */
	public int mCameraWidth = 300;
	public int mCameraHeight = 400;
	private Scene mScene;

	private Font mFont;

	/**
	 * Intent extra key read in onCreate; when the extra is missing the pair with id 1 is loaded
	 * from the cache layer.
	 */
	public final static String SELECTED_LANGUAGE_PAIR = "selectedLanguagePair";

	// Intro animation parameters:
	public static final float HEAD_WIDTH_PERCENTAGE_OF_SCREEN_WIDTH = 0.5f;
	public static final int WORLD_STEPS_PER_SECOND = 60;
	public static final float HEAD_DENSITY = 1000;
	public static final float WORLD_GRAVITATIONAL_CONSTANT = 0.8f;
	public static final float HEAD_LINEAR_DAMPING = 7.5f;
	public static final float WORDS_LINEAR_DAMPING = 5f;
	public static final float WORDS_ANGULAR_DAMPING = 5f;
	public static final int WORDS_FONT_SIZE = 23;
	/**
	 * Vertical positions, in dp, of the two attracting gravity bodies: initPhysics converts them
	 * to pixels and places one far above the screen (negative y) and one far below it, both
	 * horizontally centred.
	 */
	public static final int GRAVITY_TOP_Y_DP = -4500;
	public static final int GRAVITY_BOTTOM_Y_DP = 60000;

	/**
	 * Seconds between two nudges of a random word by the repeating timer registered in
	 * onCreateScene.
	 */
	public static final float WORDS_FORCE_APPLYING_INTERVAL = 0.35f;

	// Different gravity lines from design (for different Z's gravity
	// force):
	private int mCurrentBottomGravityLine;
	/**
	 * Pixel values read from dimension resources, replaced by the "new" dimensions once
	 * moveWordsToHead raises gravity; they are only exposed through the getters.
	 */
	private int mCurrentTopGravityLine;

	/**
	 * mTimerHandler drives the repeating nudge and is unregistered when gravity is raised;
	 * mWordMoveHandler is created in moveWordsToHead and unregisters itself after the last word.
	 */
	private TimerHandler mTimerHandler;
	private TimerHandler mWordMoveHandler;

	/**
	 * Overwritten in createHead with the head sprite's scaled size, which initHeadBoundaries and
	 * moveHeadBack then depend on.
	 */
	public float mHeadWidth = 300;
	public float mHeadHeight = 300;

	// Words disappearing animation parameters:
	public static final float WORDS_TO_HEAD_ANIM_VERTICAL_DURATION = 2f;
	/**
	 * Seconds between the start of one word's flight and the next, so twelve words take 12 × 0.15
	 * = 1.8 s to all start.
	 */
	public static final float WORDS_TO_HEAD_ANIM_INTERVAL = 0.15f;
	public static final float WORDS_TO_HEAD_ANIM_ROTATION_DURATION = 1f;

	// Words to head animation:
	public static final float WORDS_TO_HEAD_ANIM_GRAVITY_DELAY = 0.5f;
	public static final float WORDS_TO_HEAD_ANIM_START_DELAY = 2.5f;
	/**
	 * All three delays count from the same moment because moveWordsToHead registers their
	 * modifiers together: gravity rises at 0.5 s, words start at 2.5 s, the logo moves at 6 s.
	 */
	public static final float WORDS_TO_HEAD_ANIM_FINISH_DELAY = 6f;
	/**
	 * Duration in milliseconds and a vertical offset passed as-is to the View animator's
	 * translationYBy.
	 */
	public static final int WORDS_TO_HEAD_ANIM_FINISH_DURATION = 1000;
	public static final int WORDS_TO_HEAD_ANIM_FINISH_TRANSLATION_Y_DP = -200;

	// Smiling eyebrows animation parameters:
	public static final int BROWS_RIGHT_ROTATION = 5;
	public static final int BROWS_LEFT_ROTATION = -7;
	public static final float BROWS_ANIM_ROTATION_DURATION = 0.3f;
	public static final int BROWS_ANIM_LEFT_ROTATION = 7;
	/**
	 * Evaluates to 7 × (−1) − 6 = −13, so the right brow goes from 5° to −8° while the left one
	 * goes from −7° to 0°.
	 */
	public static final int BROWS_ANIM_RIGHT_ROTATION = BROWS_ANIM_LEFT_ROTATION * (-1) - 6;

	private PointGravityPhysicsWorld mPhysicsWorld;

	/**
	 * Parallel lists filled in createWords: index j in each refers to the same word, and the
	 * sprite list order decides the order in which words fly to the logo.
	 */
	private ArrayList<Body> mTextBodies = new ArrayList<Body>();
	private ArrayList<Text> mTextSprites = new ArrayList<Text>();
	private ArrayList<PhysicsConnector> mTextPhysicsConnectors = new ArrayList<PhysicsConnector>();

	/**
	 * Target of every random word velocity and the body that moveHeadBack pulls back into place.
	 */
	private Body mHeadBody;

	private ITextureRegion mFaceTextureRegion;
	private ITextureRegion mLeftBrowTextureRegion;
	private ITextureRegion mRightBrowTextureRegion;

	private Sprite mLeftBrowEntity;
	private Sprite mRightBrowEntity;

	private BroadcastReceiver mLanguagePairParserReceiver;

	/**
	 * Read by applyForceToRandomWord on every timer tick; while true the tick does nothing.
	 */
	private boolean mForceDisabled = false;
	// Whether to stop applying the random force to the words
	public void setForceDisabled(boolean disable) {
		mForceDisabled = disable;
	}
	
	/**
	 * Keeps up to seven pages on each side of the current one alive instead of recreating them.
	 */
	public static final int PAGER_OFFSCREEN_PAGE_LIMIT = 7;

	private IntroPagerAdapter mIntroPagerAdapter;
	public IntroPagerAdapter getIntroPagerAdapter() {
		return mIntroPagerAdapter;
	}
	
	private ViewPagerCustomDuration mIntroPager;
	public ViewPagerCustomDuration getIntroPager() {
		return mIntroPager;
	}

	private ViewGroup mRootView;
	public ViewGroup getRootView() {
		return mRootView;
	}
	
	public int getBottomGravityLine() {return mCurrentBottomGravityLine;}
	public int getTopGravityLine() {return mCurrentTopGravityLine;}
	
	public RenderSurfaceView getRenderSurfaceView() {return mRenderSurfaceView;}

	public int getCameraHeight() { return mCameraHeight;}
	
	public float getHeadHeight() { return mHeadHeight;}
	
	@Override
	protected int getLayoutID() {
		return R.layout.intro_activity;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.rendersurfaceview;
	}
	
	/**
	 * Null until onServiceConnected runs and again after a disconnect, so callers of
	 * getBillingService must check for null.
	 */
	private IInAppBillingService mBillingService;

	public IInAppBillingService getBillingService() {
		return mBillingService;
	}

	/**
	 * The pair must be loaded before startParsingSelectedLanguagePair, which calls setCurrent on
	 * it; the receiver built here is only registered later in onStart.
	 */
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		// Initializing billing:
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		mSelectedLanguagePair = EvneDorApplication.getCacheLayer().getLanguagePair(
				getIntent().getIntExtra(IntroActivity.SELECTED_LANGUAGE_PAIR, 1));

		// Built with no arguments; only finishIntro uses it, to mark the original language as
		// purchased.
		mLanguagesManager = new LanguagesManager(null, null);

		mLanguagePairParserReceiver = new LanguagePairParserService.LanguagePairParserReceiver();
		startParsingSelectedLanguagePair();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 1001 that carry data are handled; any result other than
		// cancelled passes the purchase data to SubscriptionManager, then advances the pager and
		// disables its subscribe button.
		if ((requestCode == 1001) && (data != null)) {
			data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (resultCode != RESULT_CANCELED) {
				SubscriptionManager.processRealPurchase(this, resultCode, purchaseData);
				
				mIntroPager.scrollToNext();
				mIntroPagerAdapter.setSubscribeButtonInactive();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unbindService throws IllegalArgumentException when the connection is not bound, so that
		// case is swallowed.
		if (mServiceConn != null) {
			try {
				unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Registered here and unregistered in onStop, so the parse-end broadcast is only received
		// while the activity is visible.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_end_language_pair_parsing");
		registerReceiver(mLanguagePairParserReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(mLanguagePairParserReceiver);
		} catch (Exception e) {
			/* The receiver may not be registered */
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}

	/**
	 * Builds the whole view hierarchy itself and adds it through WindowManager: a
	 * BackgroundSurfaceView first, then the inflated root layout above it, which holds the GL
	 * surface and the pager.
	 */
	@Override
	protected void onSetContentView() {
		// init gravity lines:
		mCurrentBottomGravityLine = getResources().getDimensionPixelSize(R.dimen.intro_gravity_line_default_bottom);
		mCurrentTopGravityLine = getResources().getDimensionPixelSize(R.dimen.intro_gravity_line_default_top);

		mRootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.intro_activity, null);

		SurfaceView emptySurfaceView = (SurfaceView) mRootView.findViewById(R.id.empty_surfaceview);
		emptySurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
		emptySurfaceView.setZOrderMediaOverlay(true);

		mRenderSurfaceView = (RenderSurfaceView) mRootView.findViewById(R.id.rendersurfaceview);
		// Asks for an 8-bit alpha channel and a 16-bit depth buffer; together with the RGBA_8888
		// format and the transparent scene background this lets the GL content composite over what
		// lies behind it.
		mRenderSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mRenderSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
		mRenderSurfaceView.setZOrderMediaOverlay(true);
		// Connects the engine to this surface; without it the scene created later would have
		// nowhere to draw.
		mRenderSurfaceView.setRenderer(mEngine, this);

		// init the pager:
		mIntroPager = (ViewPagerCustomDuration) mRootView.findViewById(R.id.intro_pager);
		CirclePageIndicator circles = (CirclePageIndicator) mRootView.findViewById(R.id.circles);

		mIntroPagerAdapter = new IntroPagerAdapter(this);
		mIntroPager.setAdapter(mIntroPagerAdapter);
		circles.setViewPager(mIntroPager);

		circles.setOnPageChangeListener(new IntroPageChangeListener(this));

		// Indicate how much pages we have:
		mIntroPager.setOffscreenPageLimit(PAGER_OFFSCREEN_PAGE_LIMIT);

		// set next action:
		mRootView.findViewById(R.id.intro_next_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIntroPager.scrollToNext();
			}
		});

		// set prev action:
		mRootView.findViewById(R.id.intro_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIntroPager.scrollToPrev();
			}
		});

		// Pre-draw is the first point where the root view has a measured size; the listener
		// removes itself so this setup happens exactly once, and returning true lets that first
		// frame draw.
		mRootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mRootView.getViewTreeObserver().removeOnPreDrawListener(this);

				// get the dimensions of the layout, not of the whole screen:
				mCameraWidth = mRootView.getMeasuredWidth();
				mCameraHeight = mRootView.getMeasuredHeight();

				mEngine.getCamera().set(0, 0, mCameraWidth, mCameraHeight);

				// Move the phone to the end of the page:
				mRootView.findViewById(R.id.phone_image).setTranslationX(mCameraWidth);
				mRootView.findViewById(R.id.horizontal_sv).setTranslationX(mCameraWidth);

				// populate the cards:
				IntroActivity.this.getIntroPagerAdapter().populateCards();

				return true;
			}
		});

		// Adding the background view before the root view puts it underneath in the window stack.
		BackgroundSurfaceView bg = new BackgroundSurfaceView(this);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.addView(bg, new WindowManager.LayoutParams());

		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.addView(mRootView, new WindowManager.LayoutParams());
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		// Uses whatever camera size is stored at this moment; the pre-draw listener later calls
		// set on the same camera with the measured layout size.
		final Camera camera = new Camera(0, 0, mCameraWidth, mCameraHeight);
		return new EngineOptions(false, ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(), camera);
	}

	@Override
	public void onCreateResources() {
		// Each asset is wrapped in a stream opener and loaded into its own texture; an IOException
		// is reported and ends the block, so any region not yet extracted stays null.
		try {
			ITexture mTexture = new BitmapTexture(this.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return IntroActivity.this.getAssets().open("gfx/head_3x.png");
				}
			});
			mTexture.load();

			mFaceTextureRegion = TextureRegionFactory.extractFromTexture(mTexture);

			// Load the left eyebrow:
			ITexture leftEyeBrowtexture = new BitmapTexture(this.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return IntroActivity.this.getAssets().open("gfx/eyebrow_left.png");
				}
			}, TextureOptions.BILINEAR);
			leftEyeBrowtexture.load();

			mLeftBrowTextureRegion = TextureRegionFactory.extractFromTexture(leftEyeBrowtexture);

			// Load the right eyebrow:
			ITexture rightEyeBrowTexture = new BitmapTexture(this.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return IntroActivity.this.getAssets().open("gfx/eyebrow_right.png");
				}
			}, TextureOptions.BILINEAR);
			rightEyeBrowTexture.load();

			mRightBrowTextureRegion = TextureRegionFactory.extractFromTexture(rightEyeBrowTexture);

		} catch (IOException e) {
			EasyAppStateManager.sendCrashlyticsReport(e, false);
		}

		// One 1024×1024 atlas holds every glyph of the words font; the size comes from a pixel
		// dimension resource and the text renders white.
		final BitmapTextureAtlas mFontTexture = new BitmapTextureAtlas(getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);

		float fontSize = getResources().getDimensionPixelSize(R.dimen.intro_words_font_size);
		this.mFont = FontFactory.createFromAsset(this.getFontManager(), mFontTexture, this.getAssets(), "fonts/Roboto-Regular.ttf", fontSize, true,
				org.andengine.util.color.Color.WHITE_ABGR_PACKED_INT);

		this.mEngine.getTextureManager().loadTexture(mFontTexture);
		this.mEngine.getFontManager().loadFont(mFont);
	}

	@Override
	public Scene onCreateScene() {
		// mScene must be assigned before initPhysics, which attaches walls to the field, and the
		// physics world must exist before createWords and createHead add bodies to it.
		mScene = new Scene();
		mScene.setBackground(new Background(Color.TRANSPARENT));

		initPhysics(mScene);

		createWords();

		createHead();

		// Register timerHandler to move all objects a bit:
		mTimerHandler = new TimerHandler(WORDS_FORCE_APPLYING_INTERVAL, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				applyForceToRandomWord();
			}
		});
		mScene.registerUpdateHandler(mTimerHandler);

		return mScene;
	}

	/**
	 * Builds a funnel that keeps words out of the head area: two zero-width static walls along the
	 * head's sides, two slanted lines from 60% of the screen height at each edge down to the
	 * head's top corners, and a thin floor 50 px below the screen. For a 1080×1920 camera with a
	 * 540 px head the walls sit at x = 270 and x = 810 and the lines start at y = 1152.
	 */
	private void initHeadBoundaries() {
		IAreaShape headLeft = new Rectangle(mCameraWidth / 2 - mHeadWidth / 2, mCameraHeight - mHeadHeight, 0, mHeadHeight, getVertexBufferObjectManager());

		IAreaShape headRight = new Rectangle(mCameraWidth / 2 + mHeadWidth / 2, mCameraHeight - mHeadHeight, 0, mHeadHeight, getVertexBufferObjectManager());

		// Arguments are density, elasticity and friction: massless static walls with half bounce
		// and no friction.
		FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0.5f, 0);
		PhysicsFactory.createBoxBody(mPhysicsWorld, headLeft, BodyDef.BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, headRight, BodyDef.BodyType.StaticBody, wallFixtureDef);

		mScene.attachChild(headLeft);
		mScene.attachChild(headRight);

		Line lineLeft = new Line(0, mCameraHeight * 0.6f, mCameraWidth / 2 - mHeadWidth / 2, mCameraHeight - mHeadHeight, getVertexBufferObjectManager());

		Body leftBoundaryBody = PhysicsFactory.createLineBody(mPhysicsWorld, lineLeft, wallFixtureDef);

		Line lineRight = new Line(mCameraWidth / 2 + mHeadWidth / 2, mCameraHeight - mHeadHeight, mCameraWidth, mCameraHeight * 0.6f, getVertexBufferObjectManager());

		Body rightBoundaryBody = PhysicsFactory.createLineBody(mPhysicsWorld, lineRight, wallFixtureDef);

		// These tags let the contact listener in initPhysics tell boundaries apart, so the head
		// touching them does not trigger moveHeadBack.
		leftBoundaryBody.setUserData("leftBoundary");
		rightBoundaryBody.setUserData("rightBoundary");

		// add bottom rectangle:
		IAreaShape bottom = new Rectangle(0, mCameraHeight + 50, mCameraWidth, 2, getVertexBufferObjectManager());

		Body mBottomBody = PhysicsFactory.createBoxBody(mPhysicsWorld, bottom, BodyDef.BodyType.StaticBody, wallFixtureDef);

		mBottomBody.setUserData("bottomBoundary");

		mScene.attachChild(bottom);
	}

	/**
	 * Sets, rather than adds, a velocity along the vector from a random word's centre to the
	 * head's centre, scaled by 100000. Example: head at (16, 50) and word at (10, 20) in world
	 * units give a velocity of (600000, 3000000); the word's linear damping then slows it down.
	 */
	private void applyForceToRandomWord() {
		if (mTextBodies.size() == 0 || mForceDisabled)
			return;

		Random rand = new Random();
		int randIndex = rand.nextInt(mTextBodies.size());

		Body randomWordBody = mTextBodies.get(randIndex);

		float forceX = (mHeadBody.getWorldCenter().x - randomWordBody.getWorldCenter().x) * 100000;
		float forceY = (mHeadBody.getWorldCenter().y - randomWordBody.getWorldCenter().y) * 100000;

		// Instead of applying real force here - just set the velocity:
		randomWordBody.setLinearVelocity(forceX, forceY);
	}

	/**
	 * Scales the face so it spans HEAD_WIDTH_PERCENTAGE_OF_SCREEN_WIDTH of the camera while
	 * keeping its aspect. Example: a 600×500 texture on a 1080 px camera needs 540 px, so the
	 * scale is 0.9 and the height becomes 450; the brows get 0.9 × 0.85 = 0.765.
	 */
	private void createHead() {
		// create the sprite:
		final Sprite headEntity = new Sprite(mCameraWidth / 2 - mHeadWidth / 2, mCameraHeight - mHeadWidth, mFaceTextureRegion, getVertexBufferObjectManager());

		mHeadWidth = headEntity.getWidth();
		mHeadHeight = headEntity.getHeight();

		// calculate scale:
		float neededHeadWidth = mCameraWidth * HEAD_WIDTH_PERCENTAGE_OF_SCREEN_WIDTH;
		float headsSpriteScale = neededHeadWidth / mHeadWidth;
		mHeadWidth = neededHeadWidth;

		headEntity.setWidth(mHeadWidth);
		headEntity.setHeight(mHeadHeight *= headsSpriteScale);

		// creating also the eyebrows, scaled a bit less than the head:
		headsSpriteScale *= 0.85;
		// Brows are children of the head, so these positions are in the head's local coordinates:
		// the left brow at 22% and the right at 67% of its width, both at 60% of its height.
		mLeftBrowEntity = new Sprite(mHeadWidth * 0.22f, mHeadHeight * 0.6f, mLeftBrowTextureRegion, getVertexBufferObjectManager());

		mLeftBrowEntity.setWidth(mLeftBrowEntity.getWidth() * headsSpriteScale);
		mLeftBrowEntity.setHeight(mLeftBrowEntity.getHeight() * headsSpriteScale);
		mLeftBrowEntity.setRotation(BROWS_LEFT_ROTATION);

		headEntity.attachChild(mLeftBrowEntity);

		mRightBrowEntity = new Sprite(mHeadWidth * 0.67f, mHeadHeight * 0.6f, mRightBrowTextureRegion, getVertexBufferObjectManager());

		// A rotation centre at x = 0 makes the right brow pivot around its left edge during the
		// smile.
		mRightBrowEntity.setRotationCenterX(0);
		mRightBrowEntity.setWidth(mRightBrowEntity.getWidth() * headsSpriteScale);
		mRightBrowEntity.setHeight(mRightBrowEntity.getHeight() * headsSpriteScale);
		mRightBrowEntity.setRotation(BROWS_RIGHT_ROTATION);

		headEntity.attachChild(mRightBrowEntity);

		// Called after the final head size is known, because every wall position is derived from
		// mHeadWidth and mHeadHeight.
		initHeadBoundaries();

		// Re-positions the sprite after resizing: centred horizontally with its bottom edge on the
		// camera's bottom edge.
		headEntity.setPosition(mCameraWidth / 2 - mHeadWidth / 2, mCameraHeight - mHeadHeight);

		mScene.attachChild(headEntity);

		// add the physics for it:
		FixtureDef objectFixtureDef = PhysicsFactory.createFixtureDef(HEAD_DENSITY, 0f, 0f);
		mHeadBody = PhysicsFactory.createBoxBody(mPhysicsWorld, headEntity, BodyDef.BodyType.DynamicBody, objectFixtureDef);

		// remove head from gravity influence:
		mPhysicsWorld.removeBodyFromGravity(mHeadBody);

		mHeadBody.setLinearDamping(HEAD_LINEAR_DAMPING);
		mHeadBody.setUserData("head");

		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(headEntity, mHeadBody, true, true));
	}

	/**
	 * Each word gets a random x kept 50 dp from both sides, a random y in the top half of the
	 * camera and a random rotation. Its dynamic body is light, bouncy and high-friction, and it is
	 * damped both linearly and angularly.
	 */
	private void createWords() {
		float freeSpace = mCameraHeight * 0.5f;

		// get words array according to language id:
		String[] wordsToAdd = getWordsArray(mSelectedLanguagePair.originalLanguageId);

		for (int j = 0; j < wordsToAdd.length; j++) {
			float xCoord = (float) Assistant.randomInRange(Assistant.getPixelsFromDp(50, this), mCameraWidth - Assistant.getPixelsFromDp(50, this));
			float yCoor = (float) Assistant.randomInRange(0, freeSpace);

			final Text text1 = new Text(xCoord, yCoor, mFont, wordsToAdd[j], getVertexBufferObjectManager());
			text1.setRotation((float) Assistant.randomInRange(0, 359));

			mScene.attachChild(text1);

			// add the physics for it:
			FixtureDef objectFixtureDef = PhysicsFactory.createFixtureDef(10f, 0.9f, 1f);
			Body text1Body = PhysicsFactory.createBoxBody(mPhysicsWorld, text1, BodyDef.BodyType.DynamicBody, objectFixtureDef);

			text1Body.setLinearDamping(WORDS_LINEAR_DAMPING);
			text1Body.setAngularDamping(WORDS_ANGULAR_DAMPING);

			// Tags of the form "Wordword 0", "Wordword 1" never match the head or boundary tags,
			// so a word hitting the head counts as a contact that moves it back.
			text1Body.setUserData("Word" + "word " + j);

			PhysicsConnector pc = new PhysicsConnector(text1, text1Body, true, true);
			mPhysicsWorld.registerPhysicsConnector(pc);

			mTextBodies.add(text1Body);
			mTextSprites.add(text1);
			mTextPhysicsConnectors.add(pc);
		}
	}

	/**
	 * Creates the point-gravity world, zero-thickness static roof, left and right walls (the floor
	 * is added by initHeadBoundaries), and two sensor bodies registered as massive bodies that
	 * attract the words. As sensors they pull without ever colliding with anything.
	 */
	private void initPhysics(Scene scene) {
		mPhysicsWorld = new PointGravityPhysicsWorld(WORLD_STEPS_PER_SECOND, WORLD_GRAVITATIONAL_CONSTANT, false, this);
		scene.registerUpdateHandler(mPhysicsWorld);

		IAreaShape roof = new Rectangle(0, 0, mCameraWidth, 0, getVertexBufferObjectManager());

		IAreaShape left = new Rectangle(0, 0, 0, (mCameraHeight), getVertexBufferObjectManager());

		IAreaShape right = new Rectangle(mCameraWidth, 0, 0, (mCameraHeight), getVertexBufferObjectManager());

		FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0.5f, 0.5f);
		PhysicsFactory.createBoxBody(mPhysicsWorld, roof, BodyDef.BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, left, BodyDef.BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, right, BodyDef.BodyType.StaticBody, wallFixtureDef);

		mScene.attachChild(roof);
		mScene.attachChild(left);
		mScene.attachChild(right);

		FixtureDef gravityFixtureDef = PhysicsFactory.createFixtureDef(1000, 0.5f, 0.5f);
		gravityFixtureDef.isSensor = true;

		IAreaShape gravity = new Rectangle(mCameraWidth / 2, Assistant.getPixelsFromDp(GRAVITY_TOP_Y_DP, this), 2, 2, getVertexBufferObjectManager());

		final Body mGravityBody = PhysicsFactory.createBoxBody(mPhysicsWorld, gravity, BodyDef.BodyType.StaticBody, gravityFixtureDef);
		mGravityBody.setUserData("topGravity");

		mScene.attachChild(gravity);

		mPhysicsWorld.addMassiveBody(mGravityBody);

		// Add bottom gravity

		IAreaShape gravityBottom = new Rectangle(mCameraWidth / 2, Assistant.getPixelsFromDp(GRAVITY_BOTTOM_Y_DP, this), 2, 2, getVertexBufferObjectManager());

		final Body mGravityBodyBottom = PhysicsFactory.createBoxBody(mPhysicsWorld, gravityBottom, BodyDef.BodyType.StaticBody, gravityFixtureDef);
		mGravityBodyBottom.setUserData("bottomGravity");

		mScene.attachChild(gravityBottom);

		mPhysicsWorld.addMassiveBody(mGravityBodyBottom);

		// Calls moveHeadBack whenever the head touches a body that is not one of the three tagged
		// boundaries, including untagged bodies such as the roof and side walls.
		mPhysicsWorld.setContactListener(new ContactListener() {
			@Override
			public void beginContact(Contact contact) {
				// Check if one of the objects is the head, and the other is not a boundary:
				Object dataA = contact.getFixtureA().getBody().getUserData();
				Object dataB = contact.getFixtureB().getBody().getUserData();

				Object secondBodyData = null;
				boolean shouldCheckForMove = false;
				if ((dataA != null) && dataA.equals("head")) {
					secondBodyData = dataB;
					shouldCheckForMove = true;
				} else if ((dataB != null) && dataB.equals("head")) {
					secondBodyData = dataA;
					shouldCheckForMove = true;
				}

				if (shouldCheckForMove) {
					if ((secondBodyData == null) || (!secondBodyData.equals("bottomBoundary") && !secondBodyData.equals("leftBoundary") && !secondBodyData.equals("rightBoundary"))) {
						moveHeadBack();
					}
				}
			}

			@Override
			public void endContact(Contact contact) {
			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {
			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
			}
		});
	}

	/**
	 * Works in physics units: dividing the target top y in pixels by 32 matches the default
	 * pixel-to-meter ratio of AndEngine's physics extension. Example: camera height 1920 and head
	 * height 450 give a target of 1470 / 32 = 45.9375; a body at y = 47 gets a vertical velocity
	 * of (47 − 45.9375) × 10 = 10.625 with x zeroed.
	 */
	private void moveHeadBack() {
		// move the head back to its place:
		float neededY = (mCameraHeight - mHeadHeight) / 32.0f;
		mHeadBody.setLinearVelocity(0, ((mHeadBody.getPosition().y - neededY)) * 10.0f);
	}

	/**
	 * Registers three delay modifiers on the scene at once. The first stops the nudges, boosts
	 * gravity and switches the gravity lines; the second smiles the brows, freezes physics and
	 * sends the words one by one to the logo; the third lifts the logo and reveals the guide text.
	 */
	public void moveWordsToHead() {
		final ImageView iv = (ImageView) mRootView.findViewById(R.id.easy_logo);

		// After a small delay, increase the gravity:
		DelayModifier gravityModifier = new DelayModifier(WORDS_TO_HEAD_ANIM_GRAVITY_DELAY, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// The nudge timer is removed so it no longer overrides word velocities while the
				// stronger gravity pulls the words.
				mScene.unregisterUpdateHandler(mTimerHandler);
				mPhysicsWorld.setRandomHugeGravitationalCoefficient(5000000);

				mCurrentBottomGravityLine = getResources().getDimensionPixelSize(R.dimen.intro_gravity_line_new_bottom);
				mCurrentTopGravityLine = getResources().getDimensionPixelSize(R.dimen.intro_gravity_line_new_top);
			}
		});
		mScene.registerEntityModifier(gravityModifier);

		// Start rotating the eyebrows and moving the words, after some delay:
		DelayModifier wordsMoveModifier = new DelayModifier(WORDS_TO_HEAD_ANIM_START_DELAY, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// move eyebrows:
				RotationByModifier leftBrowModifier = new RotationByModifier(BROWS_ANIM_ROTATION_DURATION, BROWS_ANIM_LEFT_ROTATION);
				mLeftBrowEntity.registerEntityModifier(leftBrowModifier);

				RotationByModifier rightBrowModifier = new RotationByModifier(BROWS_ANIM_ROTATION_DURATION, BROWS_ANIM_RIGHT_ROTATION);
				mRightBrowEntity.registerEntityModifier(rightBrowModifier);

				// Physical world - zero the gravity:
				mPhysicsWorld.setGravitationalConstant(0);

				// Move all word bodies to sensorState:
				for (Body body : mTextBodies) {
					for (int i = 0; i < body.getFixtureList().size; i++) {
						body.getFixtureList().get(i).setSensor(true);
					}
				}

				// Stop updating words positions:
				for (PhysicsConnector pc : mTextPhysicsConnectors) {
					pc.setUpdatePosition(false);
					pc.setUpdateRotation(false);
				}

				// move each word to the center of the screen, one after another:
				final int[] i = { 0 };
				{
					mWordMoveHandler = new TimerHandler(WORDS_TO_HEAD_ANIM_INTERVAL, true, new ITimerCallback() {
						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {
							// The tick after the last word has started unregisters the timer, so
							// with 12 words it runs 13 times.
							if (i[0] == mTextSprites.size()) {
								// Stop animating the words, unsubscribe to the timer:
								mScene.unregisterUpdateHandler(mWordMoveHandler);
							} else {
								final Text text = mTextSprites.get(i[0]);
								// rotate word so it will be appart:
								float currRotation = text.getRotation() % 360;
								float rotateBy = 0;
								if (currRotation > 0) {
									rotateBy = 270 - currRotation;
								} else {
									rotateBy = -1 * (90 + currRotation);
								}

								RotationByModifier rotationModifier = new RotationByModifier(WORDS_TO_HEAD_ANIM_ROTATION_DURATION, rotateBy);

								float textX = text.getX();
								// This x centres the word horizontally on the screen; y is the
								// logo view's centre, read in view pixels, which match scene
								// coordinates once the camera has the layout size.
								float headCenterX = mCameraWidth / 2 - text.getWidth() / 2;

								float textYAtStart = text.getY();

								float headCenterY = iv.getY() + iv.getHeight() / 2;

								// Over one second the word flies to the logo centre; afterwards
								// its rotation is set to exactly 270 and it drops to 100 px below
								// the camera over WORDS_TO_HEAD_ANIM_VERTICAL_DURATION.
								final MoveModifier mod1 = new MoveModifier(1f, textX, headCenterX, textYAtStart, headCenterY) {
									@Override
									protected void onModifierFinished(IEntity pItem) {
										super.onModifierFinished(pItem);
										text.setRotation(270);
										
										MoveYModifier mod2 = new MoveYModifier(WORDS_TO_HEAD_ANIM_VERTICAL_DURATION, text.getY(), mCameraHeight + 100);
										text.registerEntityModifier(mod2);
									}
								};
								
								text.registerEntityModifier(mod1);
								text.registerEntityModifier(rotationModifier);

								i[0]++;
							}
						}
					});
					mScene.registerUpdateHandler(mWordMoveHandler);
				}
			}
		});
		mScene.registerEntityModifier(wordsMoveModifier);

		// end the animation - move the logo up:
		DelayModifier finishModifier = new DelayModifier(WORDS_TO_HEAD_ANIM_FINISH_DELAY, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// Modifier callbacks run on the engine's update thread, so the View animations are
				// posted to the UI thread.
				IntroActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						iv.animate().translationYBy(WORDS_TO_HEAD_ANIM_FINISH_TRANSLATION_Y_DP).setDuration(WORDS_TO_HEAD_ANIM_FINISH_DURATION).start();
						// The guide text is optional in the layout; when present it moves up with
						// the logo and fades to full opacity.
						if (IntroActivity.this.mRootView.findViewById(R.id.follow_guide_text) != null) {
							IntroActivity.this.mRootView.findViewById(R.id.follow_guide_text).animate()
									.translationYBy(WORDS_TO_HEAD_ANIM_FINISH_TRANSLATION_Y_DP).setDuration(WORDS_TO_HEAD_ANIM_FINISH_DURATION).start();
							IntroActivity.this.mRootView.findViewById(R.id.follow_guide_text).animate().alpha(1f).setDuration(WORDS_TO_HEAD_ANIM_FINISH_DURATION).start();
						}
					}
				});
			}
		});
		mScene.registerEntityModifier(finishModifier);
	}
	
	/**
	 * Returns a fixed list of twelve words chosen by the original language id; every id without
	 * its own case gets the default list.
	 */
	private String[] getWordsArray(int neededLanguage) {
		String[] wordsToAdd;

		switch (neededLanguage) {
		case 2:
			wordsToAdd = new String[] { "Brain", "Spock", "Luke", "Pinky", "Change", "Fun", "Team", "Swipe", "Tune", "Drill", "Assume", "Glass" };
			break;
		case 5:
			wordsToAdd = new String[] { "terre", "course", "où", "arbre", "vue", "équipe", "jeter", "miracle", "route", "prendre", "plat", "jouer" };
			break;
		case 4:
			wordsToAdd = new String[] { "tierra", "buscar", "rápidamente", "árbol", "vista", "equipo", "lanzar", "divertido", "carretera", "enseñar", "comida", "hojear" };
			break;
		case 3:
			wordsToAdd = new String[] { "Land", "suchen", "schnell", "Baum", "Ansicht", "Sonne", "werfen", "Spaß", "Straße", "lehren", "Lebensmittel", "durchblättern" };
			break;
		case 6:
			wordsToAdd = new String[] { "terra", "cercare", "rapido", "albero", "vista", "team", "gettare", "ragazzo", "strada", "insegnare", "cibo", "sfogliare" };
			break;
		case 9:
			wordsToAdd = new String[] { "terra", "procurar", "rapidamente", "árvore", "vista", "equipe", "jogar", "diversão", "estrada", "ensinar", "comida", "folhear" };
			break;
		default:
			wordsToAdd = new String[] { "земля", "искать", "быстро", "дерево", "взгляд", "команда", "бросать", "веселье", "дорога", "учить", "еда", "листать" };
			break;
		}

		return wordsToAdd;
	}

	/**
	 * Marks the pair current before starting the parser service; when parsing completes the pager
	 * adapter switches to its finished layout.
	 */
	private void startParsingSelectedLanguagePair() {
		mSelectedLanguagePair.setCurrent();
		LanguagePairParserService.start(IntroActivity.this, mSelectedLanguagePair.id, new LanguagePairParserService.LanguagePairParserListener() {
			@Override
			public void onParseFinished() {
				getIntroPagerAdapter().showFinishedLayout();
			}
		},
		false,
		false);
	}

	/**
	 * Called once the intro pages are done; the steps run in order on the calling thread,
	 * including the synchronous subscription request, before the main activity starts.
	 */
	public void finishIntro() {
		MixPanelAnalytics.eventIntroCompleted(this);
		
		mSelectedLanguagePair.setActive();
		mSelectedLanguagePair.setCurrent();

		SharedPreferences prefs = getSharedPreferences("sessions_info", MODE_MULTI_PROCESS);
		// commit writes synchronously, so the cleared first-launch flag is stored before this
		// activity finishes.
		prefs.edit().putBoolean("first_launch", false).commit();

		// Marks the selected pair's original language as purchased through the manager built in
		// onCreate, then reports the matching subscription SKU and records the added pair.
		mLanguagesManager.getLanguage(mSelectedLanguagePair.originalLanguageId).setPurchased(true);

		String sku = SubscriptionHelper.getLanguageSku(mSelectedLanguagePair.originalLanguageId);
		ApiManager.getUserApi().subscriptionUpdate(sku).execute();
		EventManager.languagePairAdded(mSelectedLanguagePair.id);

		Intent intent = new Intent(IntroActivity.this, EvneDorActivity.class);
		// No-animation flag plus overridePendingTransition(0, 0) make the switch to the main
		// screen instant, and finish removes the intro from the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Bound in onCreate and unbound in onDestroy; the raw binder is wrapped into the billing
	 * interface, and the field is cleared again when the service disconnects.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			System.out.println("E10Subs - on service disconn");
			mBillingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			System.out.println("E10Subs - on service conn");
			mBillingService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	

}
