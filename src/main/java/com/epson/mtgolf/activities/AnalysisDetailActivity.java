/*
 * Displays one recorded golf swing, or a source and a target swing side by side, on four ViewPager
 * pages: face angles, speed, shaft rotation and tempo. onCreate loads the swings and up to three
 * other swings from the same day through the DAO, builds each page, and then restores seekbar
 * positions, frame indices and auto-play flags from a StateList in the intent when its swing ids
 * and focus match. On the speed and rotation pages, dragging the seekbar maps an x position to a
 * frame index. AutoReplayManager runs on a thread started in onResume and shut down in onPause; it
 * advances the current page's frame with elapsed time and moves the seekbar to match.
 * mCurrentViewIndex and mCurrentFocus are shared by the listeners and decide which page's controls
 * they act on, and a back press packs the current state into the result intent.
 */
package com.epson.mtgolf.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.CommonParameter.DBHandle;
import com.epson.mtgolflib.commons.CommonParameter.FOCUS_SWING;
import com.epson.mtgolflib.commons.CommonParameter.VIEW_POINT_FACE;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingLibraryViewInfo;
import com.epson.mtgolflib.dto.SwingListItem;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.OpenGLFatalException;
import com.epson.mtgolflib.opengl.AnalysisDetailFaceGLSurfaceView;
import com.epson.mtgolflib.opengl.AnalysisDetailRotationGLSurfaceView;
import com.epson.mtgolflib.opengl.AnalysisDetailSpeedGLSurfaceView;
import com.epson.mtgolflib.opengl.MTGolfBaseGLSurfaceView;
import com.epson.mtgolflib.opengl.MTGolfBaseSurfaceRenderer;
import com.epson.mtgolflib.widget.ChartRhythmGraphView;
import com.epson.mtgolflib.widget.ChartTempoGraphView;
import com.epson.mtgolflib.widget.DetailSwingValueView;
import com.epson.mtgolflib.widget.DragFrameLayout;
import com.epson.mtgolflib.widget.FaceMarkerView;
import com.epson.mtgolflib.widget.GraphBaseView;
import com.epson.mtgolflib.widget.RotationAnimBackView;
import com.epson.mtgolflib.widget.RotationAnimClubView;
import com.epson.mtgolflib.widget.RotationAnimFrontView;
import com.epson.mtgolflib.widget.RotationGraphView;
import com.epson.mtgolflib.widget.SpeedGraphView;
import com.epson.mtgolflib.widget.ViewPagerAdapter;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Create graph and animation.
 *
 */
public class AnalysisDetailActivity extends AnalysisBaseActivity {

    /** View Index : Detail Face. */
    public static final int DETAIL_FACE_VIEW_INDEX = 0;
    /** View Index : Detail Speed. */
    public static final int DETAIL_SPEED_VIEW_INDEX = 1;
    /** View Index : Detail Rotation. */
    public static final int DETAIL_ROTATION_VIEW_INDEX = 2;
    /** View Index : Detail Tempo. */
    public static final int DETAIL_TEMPO_VIEW_INDEX = 3;
    /** Number of detail views. */
    public static final int DETAIL_VIEW_NUM = 4;

    /** Source user Id. */
    public static final String KEY_SRC_USER_ID = "com.epson.mtgolf.extras.SRC_USER_ID";
    /** Target user Id. */
    public static final String KEY_TARGET_USER_ID = "com.epson.mtgolf.extras.TARGET_USER_ID";
    /** Key for Source swing Id information. */
    public static final String KEY_SRC_SWING_ID_INFO = "com.epson.mtgolf.extras.SRC_SWING_ID_INFO";
    /** Key for target swing Id information. */
    public static final String KEY_TARGET_SWING_ID_INFO = "com.epson.mtgolf.extras.TARGET_SWING_ID_INFO";
    /** Key for compare detail current analysis focus. */
    public static final String KEY_COMPARE_DETAIL_FOCUS = "com.epson.mtgolf.extras.COMPARE_DETAIL_FOCUS";
    /** Key for input current analysis focus. */
    public static final String KEY_CURRENT_FOCUS = "com.epson.mtgolf.extras.CURRENT_FOCUS";
    /** Key for compare detail view mode. */
    public static final String KEY_ANALYSIS_DETAIL_VIEW_MODE = "com.epson.mtgolf.extras.ANALYSIS_DETAIL_VIEW_MODE";
    /** Key for the View index display first time. */
    public static final String KEY_FIRST_VIEW_INDEX = "com.epson.mtgolf.extras.FIRST_VIEW_INDEX";
    /** Key for input if instance save state. */
    public static final String KEY_COMPARE_SAVE_STATE = "com.epson.mtgolf.extras.COMPARE_SAVE_STATE";
    /** Key for input if instance save state. */
    public static final String KEY_ANALYSIS_SAVE_STATE = "com.epson.mtgolf.extras.ANALYSIS_SAVE_STATE";
    /** Max number of the past. */
    private static final int MAX_PAST_SWING_NUM = 3;
    /** 
     * Max value of seek bar. <br>
     *  (Actual range's max value is get from GL view's SwingIndex. <br>
     *   Real value is calculated SEEK_BAR_MAX_VALUE * rate.) <br>
     */
    private static final int SEEK_BAR_MAX_VALUE = 300;
    /** Minimum face to path. */
    private static final int MIN_FACE_ANGLE = -15;
    /** Maximum face to path. */
    private static final int MAX_FACE_ANGLE = 15;
    /** Minimum club path. */
    private static final int MIN_CLUB_PATH = -15;
    /** Maximum club path. */
    private static final int MAX_CLUB_PATH = 15;
    /** ViewPager. */
    private ViewPager mViewPager;
    /** Face View. */
    private View mFaceView;
    /** Speed View. */
    private View mSpeedView;
    /** Rotation View. */
    private View mRotationView;
    /** Tempo View. */
    private View mTempoView;
    /** Src swing analysis information in "saved date". */
    private SwingDisplayInfo mSrcSwing;
    /** Target swing analysis information in "saved date". */
    private SwingDisplayInfo mTargetSwing;
    /** Decides whether src and target swing analysis is compared. */
    private boolean mCompared;
    /** Src or target Focus. */
    private CommonParameter.FOCUS_SWING mCurrentFocus;
    /**  Detail Face Display Value. */
    private DetailSwingValueView mDetailFaceView;
    /**  Detail Clubpath Display Value. */
    private DetailSwingValueView mDetailClubPathView;
    /**  Detail Attack Display Value. */
    private DetailSwingValueView mDetailAttackView;
    /**  Detail Top Rot Display Value. */
    private DetailSwingValueView mDetailTopRotView;
    /**  Detail Halfwayback Display Value. */
    private DetailSwingValueView mDetailHalfwaybackView;
    /**  Detail Head Speed Display Value. */
    private DetailSwingValueView mDetailHeadSpeedView;
    /**  Detail Natural Uncock Display Value. */
    private DetailSwingValueView mDetailNaturalUncockView;
    /**  Detail Rhythm Display Value. */
    private DetailSwingValueView mDetailRhythmView;
    /**  Detail Back Swing Display Value. */
    private DetailSwingValueView mDetailBackswingView;
    /**  Detail Down Swing Display Value. */
    private DetailSwingValueView mDetailDownswingView;
    /**  FaceMarker View. */
    private FaceMarkerView mFaceMakerView;
    /** GL View array. */
    private MTGolfBaseGLSurfaceView[] mSurfaceView = new MTGolfBaseGLSurfaceView[DETAIL_VIEW_NUM];
    /** Graph View array. */
    private GraphBaseView[] mGraphView = new GraphBaseView[DETAIL_VIEW_NUM];
    /** DragFrameLayout Array. */
    private DragFrameLayout[] mLayoutSeekbar = new DragFrameLayout[DETAIL_VIEW_NUM];
    /** Player : Play/stop button. */
    private ToggleButton[] mBtnPlayer = new ToggleButton[DETAIL_VIEW_NUM];
    /** Button: Set source swing focus. */
    private ToggleButton[] mBtnFocusSrc = new ToggleButton[DETAIL_VIEW_NUM];
    /** Button: Set target swing focus. */
    private ToggleButton[] mBtnFocusTarget = new ToggleButton[DETAIL_VIEW_NUM];
    /** Rhythm Graph. */
    private ChartRhythmGraphView mRhythmGraph;
    /** Tempo graph. */
    private ChartTempoGraphView mTempoGraph;
    /** Rotation Anim Back View. */
    private RotationAnimBackView mAnimationBackView;
    /** Rotation Anim Club View. */
    private RotationAnimClubView mAnimationClubView;
    /** Rotation Anim Front View. */
    private RotationAnimFrontView mAnimationFrontView;
    /** Current displayed view index. */
    private int mCurrentViewIndex;
    /** Cover view for the back key event. */
    private View mCoverView;
    /** Enables back key event. */
    private boolean mBackKeyEnabled;
    /** Seekbar drags flag. */
    private boolean mIsSeeking;
    /** Manager of auto replay thread. */
    private AutoReplayManager mAutoReplayManager;
    /** Thread of auto replay. */
    private Thread mThread;

    /** ViewPager Change Listener. */
    private OnPageChangeListener mOnViewPagerListener = new OnPageChangeListener() {
        /**
         * When new page focused, call method.
         *
         * @param position Index of new page.
         */
        @Override
        public void onPageSelected(int position) {
            // The old index is captured before mCurrentViewIndex is overwritten, because
            // changeSwingDetailView needs it to stop the previous page's replay while it syncs the
            // new page.
            int prevViewIndex = mCurrentViewIndex;
            mCurrentViewIndex = position;

            //When the pages changed, does decides whether auto replay or not.
            changeSwingDetailView(prevViewIndex);
        }

        /**
         * Right after the page scroll.
         * 
         * @param position Old position index which scrolled.
         * @param positionOffset Moving rate.
         * @param positionOffsetPixels Move.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            // Nothing to do.
        }

        /**
         * Change page scroll.
         * 
         * @param state Scroll state. <br>
         * SCROLL_STATE_IDLE(0): Stop. <br>
         * SCROLL_STATE_DRAGGING(1): Touching screen. <br>
         * SCROLL_STATE_SETTLING(2): Auto scrolling <br>
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            // Nothing to do.
        }
    };

    /** Player : Handle playing button controls. [Play] -> [Stop] -> [Play] */
    private OnCheckedChangeListener mAutoPlayerListener = new OnCheckedChangeListener() {
        // Acts only on the current page's play button, so checking another page's button, as
        // onCreate does, only marks that page to play once it is shown. Checking rewinds a
        // finished animation to frame 0, disables both focus buttons and resets the replay start
        // so AutoReplayManager measures elapsed time from now. Unchecking re-enables one focus
        // button.
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            if (buttonView == mBtnPlayer[mCurrentViewIndex]) {
                if (isChecked) {
                    if (mSurfaceView[mCurrentViewIndex] != null
                            && mSurfaceView[mCurrentViewIndex].isDrawFinish()) {
                        // The rewind happens only when drawing has finished, so a replay stopped
                        // midway resumes from its current frame: clearStartReplayTime takes its
                        // start index from the surface.
                        mSurfaceView[mCurrentViewIndex].setSwingIndex(0);
                    }
                    //The src button becomes disable because the seek bar moves automatically.
                    mBtnFocusSrc[mCurrentViewIndex].setEnabled(false);
                    //The target button becomes disable because the seek bar moves automatically.
                    mBtnFocusTarget[mCurrentViewIndex].setEnabled(false);

                    // This sets mStartTime to -1 so that the next autoPlay call stamps the clock.
                    // The start index is read after the possible rewind above, so these two steps
                    // must stay in this order.
                    mAutoReplayManager.clearStartReplayTime();

                } else {
                    // Only the button of the swing that is not in focus is re-enabled; the focused
                    // one keeps the disabled state it already had.
                    if (mCurrentFocus == FOCUS_SWING.SOURCE) {
                        mBtnFocusTarget[mCurrentViewIndex].setEnabled(true);
                    } else {
                        mBtnFocusSrc[mCurrentViewIndex].setEnabled(true);
                    }
                }
            }
        }
    };

    /** Selection Focus: Handle select focus targets.. */
    private OnCheckedChangeListener mFocusChangedListener = new OnCheckedChangeListener() {
        // Handles both focus buttons of the current page. Checking one sets mCurrentFocus and
        // unchecks the other. CompoundButton notifies listeners only when the checked state really
        // changes, so that uncheck re-enters this method with isChecked false and reaches only
        // updateFocusControlsEnable. For a check, each view of the current page is pointed at the
        // new focus and rewound to its start, and the page's value texts are restyled.
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // At first, handle focus of source.
            if (isChecked && buttonView == mBtnFocusSrc[mCurrentViewIndex]) {
                mCurrentFocus = FOCUS_SWING.SOURCE;
                // Unchecking the partner keeps the pair mutually exclusive; the re-entry it causes
                // carries isChecked false, so the redraw block below runs once per focus change.
                mBtnFocusTarget[mCurrentViewIndex].setChecked(false);
            } else if (isChecked
                    && buttonView == mBtnFocusTarget[mCurrentViewIndex]) {
                // Handle focus of target.
                mCurrentFocus = FOCUS_SWING.TARGET;
                mBtnFocusSrc[mCurrentViewIndex].setChecked(false);
            }

            if (isChecked) {

                // Face, speed and rotation have a GL surface, while the tempo slot is null.
                // Resetting to frame 0 makes the newly focused swing start from its beginning.
                if (mSurfaceView[mCurrentViewIndex] != null) {
                    mSurfaceView[mCurrentViewIndex].setFocus(mCurrentFocus);
                    mSurfaceView[mCurrentViewIndex].setSwingIndex(0);
                    mSurfaceView[mCurrentViewIndex].requestRender();
                }

                // Only speed and rotation have a graph view; the face and tempo slots were set to
                // null in their init methods.
                if (mGraphView[mCurrentViewIndex] != null) {
                    mGraphView[mCurrentViewIndex].setFocus(mCurrentFocus);
                    mGraphView[mCurrentViewIndex].invalidate();
                }
                // The seekbar slot is null for exactly the same pages as the graph slot, so
                // reading the graph below finds a view. Moving the knob to the left limit matches
                // the surface rewind to frame 0.
                if (mLayoutSeekbar[mCurrentViewIndex] != null) {
                    float seekLeftLimit = mGraphView[mCurrentViewIndex]
                            .getSeekLeftLimit();
                    mLayoutSeekbar[mCurrentViewIndex].setCenterX(seekLeftLimit);
                }
                // Only the current page is restyled here; other pages keep their old style until
                // changeSwingDetailView refreshes them on display.
                if (mCurrentViewIndex == DETAIL_FACE_VIEW_INDEX) {
                    mFaceMakerView.setFocus(mCurrentFocus);
                    mFaceMakerView.invalidate();
                    refreshFaceTextStyle();
                } else if (mCurrentViewIndex == DETAIL_SPEED_VIEW_INDEX) {
                    // The golfer image depends on whether the speed surface has finished drawing,
                    // and the rewind above changes that.
                    updateSpeedViewGolferImg();
                    refreshSpeedTextStyle();
                } else if (mCurrentViewIndex == DETAIL_ROTATION_VIEW_INDEX) {
                    mAnimationBackView.setFocus(mCurrentFocus);
                    mAnimationFrontView.setFocus(mCurrentFocus);
                    mAnimationClubView.setFocus(mCurrentFocus);
                    // The club image is reloaded for the new focus, since source and target each
                    // carry their own club type. The back view's club rotation data is reset
                    // before frame 0 is drawn.
                    mAnimationClubView.loadClubImage(mCurrentFocus);
                    mAnimationBackView.resetClubRotationInfo();
                    invalidateRotation2DView(0);
                    mAnimationFrontView.invalidate();
                    refreshRotationTextStyle();
                } else if (mCurrentViewIndex == DETAIL_TEMPO_VIEW_INDEX) {
                    refreshTempoTextStyle();
                }
            }
            // This runs for checks and unchecks alike, so the enabled state of the pair reflects
            // the final focus and play state.
            updateFocusControlsEnable();
        }
    };

    /**  Handling event for value text click events. */
    private DetailSwingValueView.OnValueTextClickListener mValueTextClickListener = new DetailSwingValueView.OnValueTextClickListener() {
        // Tapping a source or target value text acts like pressing that focus button, except
        // during replay, when the tap is ignored. The tempo page has no play button, so there a
        // tap is never treated as playing. Checking a button that is already checked fires
        // nothing.
        @Override
        public void onClick(FOCUS_SWING focus) {
            boolean isPlaying = false;
            if (mBtnPlayer[mCurrentViewIndex] != null) {
                isPlaying = mBtnPlayer[mCurrentViewIndex].isChecked();
            }
            if (!isPlaying) {
                if (focus == FOCUS_SWING.SOURCE) {
                    mBtnFocusSrc[mCurrentViewIndex].setChecked(true);
                } else if (focus == FOCUS_SWING.TARGET) {
                    mBtnFocusTarget[mCurrentViewIndex].setChecked(true);
                }
            }
        }
    };

    /** Gesture handling event for the SeekBar. */
    private OnTouchListener mSeekBarListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // event is not processed in this method.
            boolean ret = false;
            // Returning true for DOWN and MOVE keeps the gesture coming to this listener; UP and
            // other actions return false. ACTION_DOWN stops auto replay so that the replay no
            // longer moves the seekbar while it is dragged, and each MOVE maps the raw screen x to
            // a frame.
            switch (event.getAction()) {
            // Turns off auto replay when touch the seekbar.
            case MotionEvent.ACTION_DOWN:
                if (mBtnPlayer[mCurrentViewIndex] != null) {
                    mBtnPlayer[mCurrentViewIndex].setChecked(false);
                }
                ret = true;
                break;
            case MotionEvent.ACTION_MOVE:
                onSeekBarDrag(event);
                ret = true;
                break;
            case MotionEvent.ACTION_UP:
            default:
                break;
            }
            return ret;
        }
    };

    /** OpenGL error catch interface. */
    private MTGolfBaseSurfaceRenderer.INotifyProcessState mNotifyInterface = new MTGolfBaseSurfaceRenderer.INotifyProcessState() {
        @Override
        public void notifyRecreatedDrawObject() {
            // Nothing to do.
        }

        @Override
        public void notifyError(OpenGLFatalException e) {
            // OpenGL failures are only logged here; nothing else in the activity reacts to them.
            LogUtil.e("M-Tracer", e.getMessage(), e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.analysis_detail_main);
        // The replay manager is created before the pages and the start page, because the play
        // listener and changeSwingDetailView call into it during the rest of onCreate.
        mAutoReplayManager = new AutoReplayManager();

        mViewPager = (ViewPager) findViewById(R.id.analysis_detail_viewpager);
        ViewGroup rootLayout = (ViewGroup) mViewPager.getRootView();

        // The cover view is attached to the window's root view. It is made clickable in onResume
        // and unclickable again in the replay manager's preprocess, and the back key is ignored
        // until that same point.
        mCoverView = createCoverView();
        rootLayout.addView(mCoverView);
        
        // Missing int extras read as 0, and a missing view mode reads as false, which selects the
        // single-swing layout.
        Bundle bundle = getIntent().getExtras();
        String srcUserId = bundle.getString(KEY_SRC_USER_ID);
        String targetUserId = bundle.getString(KEY_TARGET_USER_ID);
        int srcSwingId = bundle.getInt(KEY_SRC_SWING_ID_INFO);
        int targetSwingId = bundle.getInt(KEY_TARGET_SWING_ID_INFO);

        mCompared = bundle.getBoolean(KEY_ANALYSIS_DETAIL_VIEW_MODE, false);

        // In single mode mTargetSwing stays null, so each target access below sits behind
        // mCompared or a TARGET focus.
        mSrcSwing = loadSwingDisplayInfo(srcUserId, srcSwingId);

        if (mCompared) {
            mTargetSwing = loadSwingDisplayInfo(targetUserId, targetSwingId);
            // In compare mode the caller passes the starting focus; if it is absent, mCurrentFocus
            // is null and initFocusButton checks neither button.
            mCurrentFocus = (FOCUS_SWING) bundle
                    .getSerializable(KEY_COMPARE_DETAIL_FOCUS);
        } else {
            mCurrentFocus = FOCUS_SWING.NONE;
        }

        // Without this extra the pager opens on the face page.
        mCurrentViewIndex = bundle.getInt(KEY_FIRST_VIEW_INDEX, DETAIL_FACE_VIEW_INDEX);

        ArrayList<View> pages = new ArrayList<View>();

        // The face and speed pages compare against swings with the same club type and target ball
        // flight, while the tempo page uses any swing of that day. Each list holds at most
        // MAX_PAST_SWING_NUM (3) entries.
        SwingAnalysisResultInfo[] forFaceSpeedPastSwingDataInfos = loadPastSwingDataInfos(
                srcUserId, srcSwingId, true, MAX_PAST_SWING_NUM);
        SwingAnalysisResultInfo[] forTempoPastSwingDataInfos = loadPastSwingDataInfos(
                srcUserId, srcSwingId, false, MAX_PAST_SWING_NUM);

        // The four init methods fill the shared per-page arrays and value-view fields, so they
        // must run before setDispUnitText and initFocusButton, which dereference them. Pages are
        // added in index order, so each pager position equals its DETAIL_*_VIEW_INDEX constant.
        initFaceView(mCompared, forFaceSpeedPastSwingDataInfos);
        pages.add(mFaceView);

        initSpeedView(mCompared, forFaceSpeedPastSwingDataInfos);
        pages.add(mSpeedView);

        initRotationView(mCompared);
        pages.add(mRotationView);

        initTempoView(mCompared, forTempoPastSwingDataInfos);
        pages.add(mTempoView);

        setDispUnitText();
        initFocusButton();

        ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
        mViewPager.setAdapter(adapter);
        // The listener is attached before the pager moves to the start page, so that move can run
        // changeSwingDetailView.
        mViewPager.setOnPageChangeListener(mOnViewPagerListener);

        // first display the current view.
        mViewPager.setCurrentItem(mCurrentViewIndex);

        // The focus saved with the state is compared with the focus requested now. If they differ,
        // the saved positions belong to the other swing and are not restored.
        FOCUS_SWING focus = (FOCUS_SWING) bundle.getSerializable(KEY_CURRENT_FOCUS);
        StateList state = null;
        boolean sameFocus;
        if (mCompared) {
            state = (StateList) bundle.getSerializable(KEY_COMPARE_SAVE_STATE);
            sameFocus = (focus == mCurrentFocus);
        } else {
            // Single mode uses the analysis state, and focus always counts as matching because
            // there is only one swing.
            state = (StateList) bundle.getSerializable(KEY_ANALYSIS_SAVE_STATE);
            sameFocus = true;
        }
        // try restore instance state.
        if (state != null && sameFocus && sameSwingId(state)) {
            // Restore face data.
            AnalysisDetailFaceGLSurfaceView faceSurfaceView = (AnalysisDetailFaceGLSurfaceView)this.mSurfaceView[AnalysisDetailActivity.DETAIL_FACE_VIEW_INDEX];
            // The face page has no seekbar, so it restores only its view point and frame. Speed
            // and rotation restore the seekbar translation and then redraw at the saved frame, and
            // the rotation back view's own saved state is put back before its redraw.
            faceSurfaceView.setViewPoint(state.mFaceViewPoint);
            faceSurfaceView.setSwingIndex(state.mFaceDrawSwingIndex);
            // Restore speed data.
            mLayoutSeekbar[DETAIL_SPEED_VIEW_INDEX].setTranslationX(
                    state.mSpeedSeekBarTransX);
            invalidateSpeed(state.mSpeedDrawSwingIndex);
            // Restore rotation data.
            mLayoutSeekbar[DETAIL_ROTATION_VIEW_INDEX].setTranslationX(
                    state.mRotationSeekBarTransX);
            mAnimationBackView.restoreInstanceState(state.mAnimBackState);
            invalidateRotation(state.mRotationDrawSwingIndex);
        }

        // The guide screen is started through an implicit action and receives the index of the
        // page now showing.
        Button mBtnGuide = (Button) findViewById(R.id.analysis_detail_btn_guide);
        mBtnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display guide screen.
                Intent intent = new Intent();
                intent.setAction("com.epson.mtgolf.intent.action.GUIDE");
                intent.putExtra("com.epson.mtgolf.extras.GUIDE_CURRENT_VIEW_INDEX",
                        AnalysisDetailActivity.this.mCurrentViewIndex);
                startActivity(intent);
            }
        });

        // register which screen auto play.
        for (int viewIndex = 0; viewIndex < DETAIL_VIEW_NUM - 1; viewIndex++) {
            // Indices 0 to 2 are face, speed and rotation; tempo is left out because it has no
            // play button. Without a matching saved state each of these starts checked, so it
            // auto-plays when shown. With a matching state only pages whose saved flag is true do.
            // Checking the current page's button also runs the play listener.
            if (state != null && sameSwingId(state)) {
                if (!state.mAutoPlayFlag.get(viewIndex)) {
                    continue;
                }
            }
            mBtnPlayer[viewIndex].setChecked(true);
        }
        // This runs after the play buttons are set, because enablement depends on whether the
        // current page is playing.
        updateFocusControlsEnable();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with preprocess in the replay manager, which clears this again once the replay
        // thread runs.
        mCoverView.setClickable(true);
        // Surfaces are resumed on each activity resume; the null tempo slot is skipped.
        for (int i = 0; i < DETAIL_VIEW_NUM; i++) {
            if (mSurfaceView[i] != null) {
                mSurfaceView[i].onResume();
                mSurfaceView[i].requestRender();
            }
        }

        // start replay thread.
        mThread = new Thread(mAutoReplayManager);
        // A Thread cannot be started twice, and onPause drops the reference, so each resume wraps
        // the manager in a new Thread.
        mThread.start();

        // A second render request for each surface is posted 300 ms later, repeating the requests
        // made just above.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < DETAIL_VIEW_NUM; i++) {
                    if (mSurfaceView[i] != null) {
                        mSurfaceView[i].requestRender();
                    }
                }
            }
        }, 300);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unchecking the current play button ends replay and runs the play listener before the
        // thread is shut down.
        if (mBtnPlayer[mCurrentViewIndex] != null) {
            mBtnPlayer[mCurrentViewIndex].setChecked(false);
        }

        for (int i = 0; i < DETAIL_VIEW_NUM; i++) {
            if (mSurfaceView[i] != null) {
                mSurfaceView[i].onPause();
            }
        }

        mAutoReplayManager.shutdown();
        // Dropping the reference lets onResume build a fresh thread.
        mThread = null;
    }

    @Override
    protected void onDestroy() {
        // Release the stored club image.
        mAnimationClubView.releaseClubImage();

        // Release image view.
        for (int i = 0; i < DETAIL_VIEW_NUM; i++) {
            // Moving the pager through each page fires onPageSelected for each change, so
            // changeSwingDetailView unchecks the play button of each page left behind.
            mViewPager.setCurrentItem(i);
        }

        super.onDestroy();
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs when the garbage collector finalizes the activity.
        LogUtil.d("M-Tracer", "AnalysisDetailActivity: finalized");
        super.finalize();
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public void onBackPressed() {
        // Back presses are ignored until the replay manager's preprocess has run.
        if (!mBackKeyEnabled) {
            return;
        }

        // create state information.
        StateList state = new StateList();

        if (mCompared) {
            state.mSrcSwingId = mSrcSwing.getSwingId();
            state.mTargetSwingId = mTargetSwing.getSwingId();
        } else {
            // mTargetSwingId is default value = 0.
            state.mSrcSwingId = mSrcSwing.getSwingId();
        }
        // Flags are keyed by page index. The page showing now is always saved as false, and so is
        // tempo, whose play button is null, so the next onCreate with this state does not
        // auto-play the page that was last shown.
        state.mAutoPlayFlag = new HashMap<Integer, Boolean>();
        for (int viewIndex = 0; viewIndex < mBtnPlayer.length; viewIndex++) {
            if (mBtnPlayer[viewIndex] != null && viewIndex != mCurrentViewIndex) {
                // set auto play flag.
                state.mAutoPlayFlag.put(viewIndex, mBtnPlayer[viewIndex].isChecked());
            } else {
                // not auto play if btnPlay is null.
                state.mAutoPlayFlag.put(viewIndex, false);
            }
        }

        // The cast relies on slot 0 holding the face surface, as initFaceView ensures.
        AnalysisDetailFaceGLSurfaceView faceSurfaceView = (AnalysisDetailFaceGLSurfaceView)this.mSurfaceView[AnalysisDetailActivity.DETAIL_FACE_VIEW_INDEX];

        state.mFaceDrawSwingIndex = faceSurfaceView.getSwingIndex();
        state.mFaceViewPoint = faceSurfaceView.getViewPoint();
        // Speed and rotation store both the seekbar translation and the frame index, because
        // restoring needs the knob position as well as the drawn frame.
        state.mSpeedSeekBarTransX = mLayoutSeekbar[DETAIL_SPEED_VIEW_INDEX].getTranslationX();
        state.mSpeedDrawSwingIndex = mSurfaceView[DETAIL_SPEED_VIEW_INDEX].getSwingIndex();
        state.mRotationSeekBarTransX = mLayoutSeekbar[DETAIL_ROTATION_VIEW_INDEX].getTranslationX();
        state.mRotationDrawSwingIndex = mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].getSwingIndex();
        state.mAnimBackState = mAnimationBackView.savedInstanceState();

        Intent data = new Intent();
        // The focus is returned separately so that the next launch can compare it with its
        // requested focus before restoring.
        data.putExtra(KEY_CURRENT_FOCUS, mCurrentFocus);
        if (mCompared) {
            data.putExtra(KEY_COMPARE_SAVE_STATE, state);
            // In compare mode the single-swing state received in the launching intent is passed
            // back unchanged, so the result carries both saved states.
            data.putExtra(KEY_ANALYSIS_SAVE_STATE,
                    getIntent().getExtras().getSerializable(KEY_ANALYSIS_SAVE_STATE));
        } else {
            data.putExtra(KEY_ANALYSIS_SAVE_STATE, state);
        }
        
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    /**
     * Routes touches so that the play button and the seekbar take precedence over the pager's
     * swipe. It first reads the pager's private mIsBeingDragged flag by reflection; if the field
     * is missing or unreadable, the error is logged and the pager is treated as not dragging.
     * While the pager is not swiping, a gesture that starts inside the seekbar is sent straight to
     * the seekbar layout until the finger lifts. Anything not consumed falls back to normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // ViewPagerがフリック中か否か。
        boolean isBeginDragged = false;
        try {
            // The field name must match the private field of the ViewPager class in use, and it is
            // looked up again on every touch event.
            Field field = ViewPager.class.getDeclaredField("mIsBeingDragged");
            field.setAccessible(true);
            isBeginDragged = field.getBoolean(this.mViewPager);
        } catch (NoSuchFieldException e) {
            LogUtil.e("M-Tracer", e.getLocalizedMessage(), e);
        } catch (IllegalAccessException e) {
            LogUtil.e("M-Tracer", e.getLocalizedMessage(), e);
        } catch (IllegalArgumentException e) {
            LogUtil.e("M-Tracer", e.getLocalizedMessage(), e);
        }
        
        // During a swipe nothing is redirected, so a swipe that passes over the seekbar still
        // changes pages.
        if (!isBeginDragged) {
            if (!ret && this.mBtnPlayer[this.mCurrentViewIndex] != null) {
                // flag: 再生ボタンの矩形内をタッチしているか否か。
                Rect globalVisibleRect = new Rect();
                this.mBtnPlayer[this.mCurrentViewIndex].getGlobalVisibleRect(globalVisibleRect);
                // Raw screen coordinates of the touch are tested against the play button's global
                // visible rectangle; a hit goes through normal dispatch first.
                if (globalVisibleRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    ret = super.dispatchTouchEvent(ev);
                }
            }
            // Face and tempo have no seekbar, so their touches skip this block.
            if (!ret && this.mLayoutSeekbar[this.mCurrentViewIndex] != null) {
                LogUtil.d("M-Tracer", String.format("SeekBar action:%d, rowX:%f",ev.getAction(),ev.getRawX()));
                switch (MotionEventCompat.getActionMasked(ev)) {
                case MotionEvent.ACTION_DOWN:
                {
                    // flag: Seekbarの矩形内をタッチしているか否か。
                    Rect globalVisibleRect = new Rect();
                    this.mLayoutSeekbar[this.mCurrentViewIndex].getGlobalVisibleRect(globalVisibleRect);
                    // Only a press inside the seekbar starts seeking; later events are forwarded
                    // while mIsSeeking is set, even if the finger leaves the rectangle.
                    if (globalVisibleRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                        this.mIsSeeking = true;
                        // Dispatching to the layout directly bypasses the ViewPager, so the drag
                        // moves the knob instead of the page; the layout's touch listener then
                        // stops replay and maps MOVE events.
                        ret = this.mLayoutSeekbar[this.mCurrentViewIndex].dispatchTouchEvent(ev);
                    }
                }
                    break;
                case MotionEvent.ACTION_UP:
                // A pointer-up ends seeking too, so lifting any finger stops the drag.
                case MotionEvent.ACTION_POINTER_UP:
                    if (this.mIsSeeking) {
                        ret = this.mLayoutSeekbar[this.mCurrentViewIndex].dispatchTouchEvent(ev);
                        this.mIsSeeking = false;
                    }
                    break;
                default:
                    if (this.mIsSeeking) {
                        ret = this.mLayoutSeekbar[this.mCurrentViewIndex].dispatchTouchEvent(ev);
                    }
                    break;
                }
            }
        }
        
        // Events that the button or seekbar did not consume, and every event during a pager swipe,
        // take the normal path.
        if (!ret) {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret; 
    }
    /**
     * Create MTGolfPagerView.
     * 
     * @param isCompare Compared.
     * @param pastSwingDataInfos Past date Information of the swing data.
     */
    private void initFaceView(boolean isCompare,
            SwingAnalysisResultInfo[] pastSwingDataInfos) {

        // Inflates the face page and wires its value views, ball-flight map, face marker and GL
        // surface to the source swing; compare mode also feeds them the target swing. The face
        // page has no seekbar or graph, so both slots are set to null, and other code checks them
        // before use. Each value view gets the shared click listener, so tapping a value changes
        // focus.
        mFaceView = getLayoutInflater().inflate(
                R.layout.analysis_detail_sub_face, null, false);

        // Nothing to do.
        mLayoutSeekbar[DETAIL_FACE_VIEW_INDEX] = null;
        mGraphView[DETAIL_FACE_VIEW_INDEX] = null;

        mDetailFaceView = (DetailSwingValueView) mFaceView
                .findViewById(R.id.analysis_detail_sub_face_detail_face_view);
        mDetailClubPathView = (DetailSwingValueView) mFaceView
                .findViewById(R.id.analysis_detail_sub_face_detail_clubpath_view);
        mDetailAttackView = (DetailSwingValueView) mFaceView
                .findViewById(R.id.analysis_detail_sub_face_detail_attack_view);

        // AddHandler for click event.
        mDetailFaceView.setListener(this.mValueTextClickListener);
        mDetailClubPathView.setListener(this.mValueTextClickListener);
        mDetailAttackView.setListener(this.mValueTextClickListener);

        // Displays the map.
        ImageView imgFlightMap = (ImageView) mFaceView.findViewById(R.id.analysis_detail_sub_face_ballfilight_map);
        // Decides which map showed.
        if (this.mSrcSwing.isRightHand()) {
            // The map image is chosen from the source swing's hand only.
            imgFlightMap.setImageResource(R.drawable.ballflight_map_right);
        } else {
            imgFlightMap.setImageResource(R.drawable.ballflight_map_left);
        }

        mFaceMakerView = (FaceMarkerView) mFaceView
                .findViewById(R.id.analysis_detail_sub_face_makerview);

        // The marker view also receives the past swings that were filtered by club type and target
        // ball flight.
        mFaceMakerView.setSwingDataInfo(mSrcSwing.getSwingDataInfo());
        mFaceMakerView.setPastSwingDataInfos(pastSwingDataInfos);
        mFaceMakerView.setFocus(mCurrentFocus);

        mSurfaceView[DETAIL_FACE_VIEW_INDEX] = (AnalysisDetailFaceGLSurfaceView) mFaceView
                .findViewById(R.id.analysis_detail_sub_face_surfaceview);

        // Initialize SurfaceView.
        mSurfaceView[DETAIL_FACE_VIEW_INDEX]
                .setSwingDataInfo(mSrcSwing.getSwingDataInfo());
        mSurfaceView[DETAIL_FACE_VIEW_INDEX].setSwingHand(mSrcSwing
                .isRightHand());
        mSurfaceView[DETAIL_FACE_VIEW_INDEX].setClubType(mSrcSwing
                .getClubType());
        mSurfaceView[DETAIL_FACE_VIEW_INDEX].setShaftType(mSrcSwing
                .getShaftType());
        mSurfaceView[DETAIL_FACE_VIEW_INDEX].setClubLength(mSrcSwing
                .getClubLength());
        // The face surface starts from the TOP view point; the view button and a restored state
        // can change it.
        mSurfaceView[DETAIL_FACE_VIEW_INDEX].setFocus(mCurrentFocus);
        (mSurfaceView[DETAIL_FACE_VIEW_INDEX])
                .setINotifyProcessState(mNotifyInterface);
        ((AnalysisDetailFaceGLSurfaceView) mSurfaceView[DETAIL_FACE_VIEW_INDEX])
                .setViewPoint(CommonParameter.VIEW_POINT_FACE.TOP);

        mBtnPlayer[DETAIL_FACE_VIEW_INDEX] = (ToggleButton) mFaceView
                .findViewById(R.id.analysis_detail_sub_face_btn_replay);
        mBtnPlayer[DETAIL_FACE_VIEW_INDEX]
                .setOnCheckedChangeListener(mAutoPlayerListener);

        Button btnView = (Button) mFaceView
                .findViewById(R.id.analysis_detail_sub_face_btn_view);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view button toggles between TOP and USER_SIDE and then redraws once.
                AnalysisDetailFaceGLSurfaceView surfaceView = (AnalysisDetailFaceGLSurfaceView) mSurfaceView[DETAIL_FACE_VIEW_INDEX];
                if (surfaceView.getViewPoint() == CommonParameter.VIEW_POINT_FACE.TOP) {
                    surfaceView
                            .setViewPoint(CommonParameter.VIEW_POINT_FACE.USER_SIDE);
                } else {
                    surfaceView
                            .setViewPoint(CommonParameter.VIEW_POINT_FACE.TOP);
                }
                surfaceView.requestRender();
            }
        });

        if (isCompare) {
            View layoutButtonFocus = mFaceView
                    .findViewById(R.id.analysis_detail_sub_focus_button_layout);
            // Focus buttons are made visible only in compare mode; in single mode
            // updateFocusControlsEnable disables them.
            layoutButtonFocus.setVisibility(View.VISIBLE);

            // Sets flag value of whether src and target analysis is pair.
            mDetailFaceView.setCompared(true);
            mDetailClubPathView.setCompared(true);
            mDetailAttackView.setCompared(true);

            // Sets src and target swing analysis value to pair of viewets.
            // Set compare value to Face, Clubpth and Attack.
            mDetailFaceView.setSwingValueToOneDecimal(mSrcSwing
                    .getSwingDataInfo().getImpactFaceAngle(), mTargetSwing
                    .getSwingDataInfo().getImpactFaceAngle());
            // Set label value to face angle.
            mDetailFaceView.setSubLabelText(
                    getFaceType(mSrcSwing.getSwingDataInfo()),
                    getFaceType(mTargetSwing.getSwingDataInfo()));
            // Set compare value to Clubpath.
            mDetailClubPathView.setSwingValueToOneDecimal(mSrcSwing
                    .getSwingDataInfo().getImpactClubPath(), mTargetSwing
                    .getSwingDataInfo().getImpactClubPath());
            // Set label value to club path.
            mDetailClubPathView.setSubLabelText(
                    getClubPathType(mSrcSwing.getSwingDataInfo()),
                    getClubPathType(mTargetSwing.getSwingDataInfo()));
            // Set compare value to Attack.
            mDetailAttackView.setSwingValueToOneDecimal(mSrcSwing
                    .getSwingDataInfo().getImpactAttackAngle(), mTargetSwing
                    .getSwingDataInfo().getImpactAttackAngle());
            // Set label value to attack angle.
            mDetailAttackView.setSubLabelText(
                    getAttackType(mSrcSwing.getSwingDataInfo()),
                    getAttackType(mTargetSwing.getSwingDataInfo()));

            ((AnalysisDetailFaceGLSurfaceView) mSurfaceView[DETAIL_FACE_VIEW_INDEX])
                    .setCompared(isCompare);
            mSurfaceView[DETAIL_FACE_VIEW_INDEX]
                    .setTargetSwingDataInfo(mTargetSwing.getSwingDataInfo());
            mSurfaceView[DETAIL_FACE_VIEW_INDEX]
                    .setTargetClubType(mTargetSwing.getClubType());
            mSurfaceView[DETAIL_FACE_VIEW_INDEX]
                    .setTargetShaftType(mTargetSwing.getShaftType());
            mSurfaceView[DETAIL_FACE_VIEW_INDEX]
                    .setTargetClubLength(mTargetSwing.getClubLength());
            mFaceMakerView.setCompared(isCompare);
            mFaceMakerView.setTargetSwingDataInfo(mTargetSwing
                    .getSwingDataInfo());
        } else {
            // Set single values and labels to Face, Clubpath and Attack.
            mDetailFaceView.setSwingValueToOneDecimal(mSrcSwing
                    .getSwingDataInfo().getImpactFaceAngle());
            // Single mode shows only the source values, with each label picked by the same
            // thresholds as in compare mode.
            mDetailFaceView.setSubLabelText(getFaceType(mSrcSwing.getSwingDataInfo()));
            mDetailClubPathView.setSwingValueToOneDecimal(mSrcSwing
                    .getSwingDataInfo().getImpactClubPath());
            mDetailClubPathView.setSubLabelText(getClubPathType(mSrcSwing.getSwingDataInfo()));
            mDetailAttackView.setSwingValueToOneDecimal(mSrcSwing
                    .getSwingDataInfo().getImpactAttackAngle());
            mDetailAttackView.setSubLabelText(getAttackType(mSrcSwing.getSwingDataInfo()));
        }

        TextView faceToPathAxisTop = (TextView) mFaceView.findViewById(R.id.analysis_detail_sub_face_txt_summary_face_to_path_axis_scale_top);
        TextView faceToPathAxisSecond = (TextView) mFaceView.findViewById(R.id.analysis_detail_sub_face_txt_summary_face_to_path_axis_scale_second);
        TextView faceToPathAxisThird = (TextView) mFaceView.findViewById(R.id.analysis_detail_sub_face_txt_summary_face_to_path_axis_scale_third);
        TextView faceToPathAxisBottom = (TextView) mFaceView.findViewById(R.id.analysis_detail_sub_face_txt_summary_face_to_path_axis_scale_bottom);

        TextView clubPathAxisTop = (TextView) mFaceView.findViewById(R.id.analysis_detail_sub_face_txt_summary_club_path_axis_scale_top);
        TextView clubPathAxisSecond = (TextView) mFaceView.findViewById(R.id.analysis_detail_sub_face_txt_summary_club_path_axis_scale_second);
        TextView clubPathAxisThird = (TextView) mFaceView.findViewById(R.id.analysis_detail_sub_face_txt_summary_club_path_axis_scale_third);
        TextView clubPathAxisBottom = (TextView) mFaceView.findViewById(R.id.analysis_detail_sub_face_txt_summary_club_path_axis_scale_bottom);

        // Both ranges are 15 + 15 = 30 and both intervals are 30 / 3 = 10. Each axis therefore
        // reads 15, 5, -5 and -15 from top to bottom: second = 10 * 2 - 15, third = 10 - 15.
        int rangeX = Math.abs(MIN_FACE_ANGLE) + Math.abs(MAX_FACE_ANGLE);
        int rangeY = Math.abs(MIN_CLUB_PATH) + Math.abs(MAX_CLUB_PATH);

        int intervalX = rangeX / 3;
        int intervalY = rangeY / 3;

        faceToPathAxisTop.setText(Integer.toString(MAX_FACE_ANGLE));
        faceToPathAxisSecond.setText(Integer.toString(intervalY * 2 + MIN_FACE_ANGLE));
        faceToPathAxisThird.setText(Integer.toString(intervalY + MIN_FACE_ANGLE));
        faceToPathAxisBottom.setText(Integer.toString(MIN_FACE_ANGLE));

        clubPathAxisTop.setText(Integer.toString(MAX_CLUB_PATH));
        clubPathAxisSecond.setText(Integer.toString(intervalX * 2 + MIN_CLUB_PATH));
        clubPathAxisThird.setText(Integer.toString(intervalX + MIN_CLUB_PATH));
        clubPathAxisBottom.setText(Integer.toString(MIN_CLUB_PATH));

        // Applies the starting focus styling to the three value views.
        refreshFaceTextStyle();
    }

    /**
     * Gets FaceToPath string type from value.
     * 
     * @param 
     * swingDataInfo Swing analysis information.
     * 
     * @return FaceToPath string type.
     */
    private String getFaceType(SwingAnalysisResultInfo swingDataInfo) {
        // Bands are split at -5 and 5: -5 or less is closed, strictly between is square, 5 or more
        // is open. For example, -5.0 gives closed, 4.9 gives square and 5.0 gives open.
        float faceAngle = swingDataInfo.getImpactFaceAngle();
        String strFaceType;
        if (faceAngle <= -5) {
            strFaceType = getString(R.string.analysis_detail_face_face_type_closed);
        } else if (faceAngle < 5) {
            strFaceType = getString(R.string.analysis_detail_face_face_type_square);
        } else {
            strFaceType = getString(R.string.analysis_detail_face_face_type_open);
        }
        return strFaceType;
    }

    /**
     *  Gets ClubPath string type from a value.
     * 
     * @param 
     * swingDataInfo Swing analysis information.
     * 
     * @return ClubPath string type.
     */
    private String getClubPathType(SwingAnalysisResultInfo swingDataInfo) {
        // -5 or less gives the outside-in string, strictly between -5 and 5 gives inside-in, and 5
        // or more gives inside-out. For example, -7.2 gives outside-in and 0 gives inside-in.
        float clubPath = swingDataInfo.getImpactClubPath();
        String strClubPathType;
        if (clubPath <= -5) {
            strClubPathType = getString(R.string.analysis_detail_face_clubpath_type_outside_in);
        } else if (clubPath < 5) {
            strClubPathType = getString(R.string.analysis_detail_face_clubpath_type_inside_in);
        } else {
            strClubPathType = getString(R.string.analysis_detail_face_clubpath_type_inside_out);
        }
        return strClubPathType;
    }

    /**
     *  Gets Attack string type from a value.
     * 
     * @param 
     * swingDataInfo Swing analysis information.
     * 
     * @return Attack string type.
     */
    private String getAttackType(SwingAnalysisResultInfo swingDataInfo) {

        // Below -2 is downward, -2 through 2 inclusive is level, and above 2 is upward. For
        // example, -2.0 gives level, -2.1 gives downward and 2.0 gives level.
        float attack = swingDataInfo.getImpactAttackAngle();
        String strAttackType;
        if (attack < -2) {
            strAttackType = getString(R.string.analysis_detail_face_attack_type_downward);
        } else if (attack <= 2) {
            strAttackType = getString(R.string.analysis_detail_face_attack_type_level);
        } else {
            strAttackType = getString(R.string.analysis_detail_face_attack_type_upward);
        }
        return strAttackType;
    }

    /**
     * Refres text style of face view.
     */
    private void refreshFaceTextStyle() {
        // Each value view styles itself from mCurrentFocus; this is called on focus changes and
        // when the face page is shown.
        mDetailFaceView.setFocus(mCurrentFocus);
        mDetailClubPathView.setFocus(mCurrentFocus);
        mDetailAttackView.setFocus(mCurrentFocus);
    }

    /**
     * Create speed view.
     * 
     * @param isCompare Compared.
     * @param pastSwingDataInfos Past swinging information.
     */
    private void initSpeedView(boolean isCompare,
            SwingAnalysisResultInfo[] pastSwingDataInfos) {
        // Builds the speed page: the golfer image for the source hand, a draggable seekbar over
        // the speed graph, head speed and natural uncock values, and the speed GL surface, which
        // also receives the filtered past swings. Compare mode hides the estimated carry block and
        // adds the target swing to the surface and graph. Single mode shows carry in yards with
        // meters in brackets.
        mSpeedView = getLayoutInflater().inflate(
                R.layout.analysis_detail_sub_speed, null, false);

        // Judges some image to use from handness.
        ImageView imgRGolfer = (ImageView) mSpeedView
                .findViewById(R.id.analysis_detail_sub_speed_img_r_golfer);
        ImageView imgLGolfer = (ImageView) mSpeedView
                .findViewById(R.id.analysis_detail_sub_speed_img_l_golfer);
        // Only one of the two golfer images is visible; updateSpeedViewGolferImg later swaps the
        // drawable of that same view.
        if (mSrcSwing.isRightHand()) {
            imgRGolfer.setVisibility(View.VISIBLE);
            imgLGolfer.setVisibility(View.GONE);
        } else {
            imgRGolfer.setVisibility(View.GONE);
            imgLGolfer.setVisibility(View.VISIBLE);
        }

        mLayoutSeekbar[DETAIL_SPEED_VIEW_INDEX] = (DragFrameLayout) mSpeedView
                .findViewById(R.id.analysis_detail_sub_speed_layout_graph_seekbar);
        // This touch listener receives the gestures that dispatchTouchEvent forwards directly to
        // the layout.
        mLayoutSeekbar[DETAIL_SPEED_VIEW_INDEX]
                .setOnTouchListener(this.mSeekBarListener);

        mGraphView[DETAIL_SPEED_VIEW_INDEX] = (SpeedGraphView) mSpeedView
                .findViewById(R.id.analysis_detail_sub_speed_graph_view);
        mGraphView[DETAIL_SPEED_VIEW_INDEX].setSwingDataInfo(mSrcSwing.getSwingDataInfo());
        mGraphView[DETAIL_SPEED_VIEW_INDEX].setFocus(mCurrentFocus);

        mDetailHeadSpeedView = (DetailSwingValueView) mSpeedView
                .findViewById(R.id.analysis_detail_sub_speed_detail_head_view);
        mDetailNaturalUncockView = (DetailSwingValueView) mSpeedView
                .findViewById(R.id.analysis_detail_sub_speed_detail_natural_view);
        mDetailHeadSpeedView.setListener(mValueTextClickListener);
        mDetailNaturalUncockView.setListener(mValueTextClickListener);

        mSurfaceView[DETAIL_SPEED_VIEW_INDEX] = (AnalysisDetailSpeedGLSurfaceView) mSpeedView
                .findViewById(R.id.analysis_detail_sub_speed_surfaceview);

        // Initialize our SurfaceView.
        mSurfaceView[DETAIL_SPEED_VIEW_INDEX].setSwingDataInfo(mSrcSwing
                .getSwingDataInfo());
        mSurfaceView[DETAIL_SPEED_VIEW_INDEX].setSwingHand(mSrcSwing
                .isRightHand());
        mSurfaceView[DETAIL_SPEED_VIEW_INDEX].setClubType(mSrcSwing
                .getClubType());
        mSurfaceView[DETAIL_SPEED_VIEW_INDEX].setShaftType(mSrcSwing
                .getShaftType());
        mSurfaceView[DETAIL_SPEED_VIEW_INDEX].setClubLength(mSrcSwing
                .getClubLength());
        mSurfaceView[DETAIL_SPEED_VIEW_INDEX].setFocus(mCurrentFocus);
        (mSurfaceView[DETAIL_SPEED_VIEW_INDEX])
                .setINotifyProcessState(this.mNotifyInterface);
        // Set past swing information data
        ((AnalysisDetailSpeedGLSurfaceView) mSurfaceView[DETAIL_SPEED_VIEW_INDEX])
                .setPastSwingDataInfos(pastSwingDataInfos);

        mBtnPlayer[DETAIL_SPEED_VIEW_INDEX] = (ToggleButton) mSpeedView
                .findViewById(R.id.analysis_detail_sub_speed_btn_replay);
        mBtnPlayer[DETAIL_SPEED_VIEW_INDEX]
                .setOnCheckedChangeListener(mAutoPlayerListener);

        if (isCompare) {
            View layoutEsCarry = mSpeedView
                    .findViewById(R.id.analysis_detail_sub_speed_layout_estimated_carry);
            // INVISIBLE rather than GONE keeps the carry block's space, so the layout does not
            // shift in compare mode.
            layoutEsCarry.setVisibility(View.INVISIBLE);
            View layoutButtonFocus = mSpeedView
                    .findViewById(R.id.analysis_detail_sub_focus_button_layout);
            layoutButtonFocus.setVisibility(View.VISIBLE);

            // View to make a pair is set in a flag whether it's pair.
            mDetailHeadSpeedView.setCompared(true);
            mDetailNaturalUncockView.setCompared(true);

            // Set compare values to src and target swing of each pair.
            // Head Speed.
            mDetailHeadSpeedView.setSwingValueToOneDecimal(
                    getDispUnitImpactHeadSpeed(this.mSrcSwing.getSwingDataInfo()),
                    getDispUnitImpactHeadSpeed(this.mTargetSwing.getSwingDataInfo()));
            // Natural Uncock.
            mDetailNaturalUncockView.setSwingValueToOneDecimal(
                    UnitConverterUtil.toPercentage(this.mSrcSwing.getSwingDataInfo()
                            .getGripRatio()),
                    UnitConverterUtil.toPercentage(this.mTargetSwing.getSwingDataInfo()
                            .getGripRatio()));

            mSurfaceView[DETAIL_SPEED_VIEW_INDEX].setCompared(isCompare);
            mSurfaceView[DETAIL_SPEED_VIEW_INDEX]
                    .setTargetSwingDataInfo(mTargetSwing.getSwingDataInfo());
            mSurfaceView[DETAIL_SPEED_VIEW_INDEX]
                    .setTargetClubType(mTargetSwing.getClubType());
            mSurfaceView[DETAIL_SPEED_VIEW_INDEX]
                    .setTargetShaftType(mTargetSwing.getShaftType());
            mSurfaceView[DETAIL_SPEED_VIEW_INDEX]
                    .setTargetClubLength(mTargetSwing.getClubLength());

            ((SpeedGraphView) mGraphView[DETAIL_SPEED_VIEW_INDEX])
                    .setCompared(isCompare);
            ((SpeedGraphView) mGraphView[DETAIL_SPEED_VIEW_INDEX])
                    .setTargetSwingDataInfo(mTargetSwing.getSwingDataInfo());

            refreshSpeedTextStyle();
        } else {
            // only single analysis change values.
            TextView textCarry = (TextView) mSpeedView.findViewById(R.id.analysis_detail_sub_speed_txt_estimatedcarry);
            TextView textUnit = (TextView) mSpeedView.findViewById(R.id.analysis_detail_sub_speed_txt_unit);
            TextView textCarrySub = (TextView) mSpeedView.findViewById(R.id.analysis_detail_sub_speed_txt_estimatedcarry_sub);
            TextView textUnitSubStart = (TextView) mSpeedView.findViewById(R.id.analysis_detail_sub_speed_txt_unit_sub_start);
            TextView textUnitSubEnd = (TextView) mSpeedView.findViewById(R.id.analysis_detail_sub_speed_txt_unit_sub_end);

            // Estimated Carry/Yds.
            String carry = String.format(Locale.getDefault(), "%d",
                    (int) this.mSrcSwing.getSwingDataInfo().getEstimatedCarry());
            String unit = getString(R.string.general_yards);
            // Estimated Carry/M.
            String unitSubStart = "(";
            float meter = UnitConverterUtil.convertYardToMeter(this.mSrcSwing
                    .getSwingDataInfo().getEstimatedCarry());
            String carrysub = String.format(Locale.getDefault(), "%d",
                    (int) meter);
            // The bracket is closed after the meter unit, so the line reads carry, yard unit, then
            // the meter value in brackets.
            String unitSubEnd = new StringBuilder(String.valueOf(
                    getString(R.string.general_meter))).append(")").toString();

            textCarry.setText(carry);
            textUnit.setText(unit);
            textUnitSubStart.setText(unitSubStart);
            textCarrySub.setText(carrysub);
            textUnitSubEnd.setText(unitSubEnd);

            // Head Speed.
            mDetailHeadSpeedView.setSwingValueToOneDecimal(
                    getDispUnitImpactHeadSpeed(this.mSrcSwing.getSwingDataInfo()));
            // Set value of detail natural uncock.
            float gripRatio = this.mSrcSwing.getSwingDataInfo().getGripRatio();
            // The grip ratio goes through the same percentage conversion that compare mode applies
            // to both swings.
            gripRatio = UnitConverterUtil.toPercentage(gripRatio);
            mDetailNaturalUncockView.setSwingValueToOneDecimal(gripRatio);
        }
    }

    /**
     * Refresh text style of speed view.
     */
    private void refreshSpeedTextStyle() {
        // Called on focus changes and when the speed page is shown.
        mDetailHeadSpeedView.setFocus(mCurrentFocus);
        mDetailNaturalUncockView.setFocus(mCurrentFocus);
    }


    /** 
     * Create rotation view. 
     * 
     * @param isCompare Compared. 
     */
    private void initRotationView(boolean isCompare) {
        // Builds the rotation page: three stacked 2D animation views (back, club, front), a
        // rotation graph with a seekbar and a rotation GL surface. All of them get the source
        // swing, and in compare mode also the target. The club image is loaded last, after the
        // compare flag and target club type are set, so it matches the starting focus.
        mRotationView = getLayoutInflater().inflate(R.layout.analysis_detail_sub_rotation, null, false);
        
        mLayoutSeekbar[DETAIL_ROTATION_VIEW_INDEX] = (DragFrameLayout) mRotationView
                .findViewById(R.id.analysis_detail_sub_rotation_layout_graph_seekbar);
        mLayoutSeekbar[DETAIL_ROTATION_VIEW_INDEX].setOnTouchListener(mSeekBarListener);

        mAnimationBackView = (RotationAnimBackView) mRotationView
                .findViewById(R.id.analysis_detail_sub_rotation_animation_back_view);
        mAnimationBackView.setSwingDataInfo(mSrcSwing.getSwingDataInfo());
        mAnimationBackView.setSwingHand(mSrcSwing.isRightHand());
        mAnimationBackView.setFocus(mCurrentFocus);

        mAnimationClubView = (RotationAnimClubView) mRotationView
                .findViewById(R.id.analysis_detail_sub_rotation_animation_club_view);
        mAnimationClubView.setSwingDataInfo(mSrcSwing.getSwingDataInfo());
        mAnimationClubView.setSwingHand(mSrcSwing.isRightHand());
        mAnimationClubView.setClubType(mSrcSwing.getClubType());

        mAnimationFrontView = (RotationAnimFrontView) mRotationView
                .findViewById(R.id.analysis_detail_sub_rotation_animation_front_view);
        mAnimationFrontView.setSwingDataInfo(mSrcSwing.getSwingDataInfo());
        mAnimationFrontView.setSwingHand(mSrcSwing.isRightHand());
        mAnimationFrontView.setFocus(mCurrentFocus);

        mGraphView[DETAIL_ROTATION_VIEW_INDEX] = (RotationGraphView) mRotationView
                .findViewById(R.id.analysis_detail_sub_rotation_graph_view);
        mGraphView[DETAIL_ROTATION_VIEW_INDEX].setSwingDataInfo(mSrcSwing.getSwingDataInfo());
        mGraphView[DETAIL_ROTATION_VIEW_INDEX].setFocus(mCurrentFocus);

        mDetailTopRotView = (DetailSwingValueView) mRotationView
                .findViewById(R.id.analysis_detail_sub_rotation_detail_top_view);
        mDetailHalfwaybackView = (DetailSwingValueView) mRotationView
                .findViewById(R.id.analysis_detail_sub_rotation_detail_halfwayback_view);

        // Addition click event handling.
        mDetailTopRotView.setListener(mValueTextClickListener);
        mDetailHalfwaybackView.setListener(mValueTextClickListener);

        mSurfaceView[DETAIL_ROTATION_VIEW_INDEX] = (AnalysisDetailRotationGLSurfaceView) mRotationView
                .findViewById(R.id.analysis_detail_sub_rotation_surfaceview);

        // Initialize SurfaceView.
        mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].setSwingDataInfo(mSrcSwing.getSwingDataInfo());
        mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].setSwingHand(mSrcSwing.isRightHand());
        mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].setClubType(mSrcSwing.getClubType());
        mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].setShaftType(mSrcSwing.getShaftType());
        mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].setClubLength(mSrcSwing.getClubLength());
        mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].setFocus(mCurrentFocus);
        mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].setINotifyProcessState(this.mNotifyInterface);

        mBtnPlayer[DETAIL_ROTATION_VIEW_INDEX] = (ToggleButton) mRotationView
                .findViewById(R.id.analysis_detail_sub_rotation_btn_replay);
        mBtnPlayer[DETAIL_ROTATION_VIEW_INDEX].setOnCheckedChangeListener(mAutoPlayerListener);

        if (isCompare) {
            // createas compare analysis.
            // Hides 3D view object fro compare mode.
            mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].setVisibility(View.INVISIBLE);

            View focusButtonLayout = mRotationView.findViewById(R.id.analysis_detail_sub_focus_button_layout);
            focusButtonLayout.setVisibility(View.VISIBLE);

            // Sets the flag for compare mode (target exists)/
            mDetailTopRotView.setCompared(true);
            mDetailHalfwaybackView.setCompared(true);

            // Sets compare values to top and halfway rotation.
            mDetailTopRotView.setSwingValueToOneDecimal(
                    mSrcSwing.getSwingDataInfo().getTopShaftRotation(),
                    mTargetSwing.getSwingDataInfo().getTopShaftRotation());
            mDetailHalfwaybackView.setSwingValueToOneDecimal(
                    mSrcSwing.getSwingDataInfo().getHalfwayShaftRotation(),
                    mTargetSwing.getSwingDataInfo().getHalfwayShaftRotation());

            // sets the flag for view rotation data as comparison status.
            mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].setCompared(isCompare);
            mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].setTargetSwingDataInfo(mTargetSwing.getSwingDataInfo());
            mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].setTargetClubType(mTargetSwing.getClubType());
            mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].setTargetShaftType(mTargetSwing.getShaftType());
            // The graph draws the target curve too, and getSeekLeftLimit and getSeekRightLimit on
            // it drive the seekbar mapping.
            mGraphView[DETAIL_ROTATION_VIEW_INDEX].setCompared(isCompare);
            mGraphView[DETAIL_ROTATION_VIEW_INDEX].setTargetSwingDataInfo(mTargetSwing.getSwingDataInfo());

            mAnimationBackView.setCompared(isCompare);
            mAnimationClubView.setCompared(isCompare);
            mAnimationFrontView.setCompared(isCompare);

            mAnimationBackView.setTargetSwingDataInfo(mTargetSwing.getSwingDataInfo());
            mAnimationClubView.setTargetSwingDataInfo(mTargetSwing.getSwingDataInfo());
            mAnimationFrontView.setTargetSwingDataInfo(mTargetSwing.getSwingDataInfo());

            mAnimationClubView.setTargetClubType(mTargetSwing.getClubType());

            refreshRotationTextStyle();
        } else {
            mDetailTopRotView.setSwingValueToOneDecimal(
                    mSrcSwing.getSwingDataInfo().getTopShaftRotation());
            mDetailHalfwaybackView.setSwingValueToOneDecimal(
                    mSrcSwing.getSwingDataInfo().getHalfwayShaftRotation());
        }
        // Loads clubs image to be shown. used in animclubview.
        mAnimationClubView.loadClubImage(mCurrentFocus);
        // The back view's club rotation data is reset after the image load, and the focus listener
        // repeats this pair whenever focus changes.
        mAnimationBackView.resetClubRotationInfo();
    }

    /**
     * Refreshes text style used in rotation view.
     */
    private void refreshRotationTextStyle() {
        mDetailTopRotView.setFocus(mCurrentFocus);
        mDetailHalfwaybackView.setFocus(mCurrentFocus);
    }

    /**
     * Create tempo view.
     * 
     * @param isCompare Compared.
     * @param pastSwingDataInfos Now the swing information data.
     */
    private void initTempoView(boolean isCompare,
            SwingAnalysisResultInfo[] pastSwingDataInfos) {

        // Builds the tempo page. It has no GL surface, seekbar, graph slot or play button, so it
        // never replays or seeks. The rhythm and tempo charts get the source swing and that day's
        // past swings regardless of club, and back and down swing times are converted from
        // milliseconds to seconds before display.
        mTempoView = getLayoutInflater().inflate(
                R.layout.analysis_detail_sub_tempo, null, false);

        // These null slots mark the page as having no seekbar and no graph for the shared
        // listeners.
        mLayoutSeekbar[DETAIL_TEMPO_VIEW_INDEX] = null;
        mGraphView[DETAIL_TEMPO_VIEW_INDEX] = null;

        mRhythmGraph = (ChartRhythmGraphView) mTempoView
                .findViewById(R.id.analysis_detail_sub_tempo_rhythmgraph);
        mRhythmGraph.setSwingDataInfo(mSrcSwing.getSwingDataInfo());
        mRhythmGraph.setPastSwingDataInfos(pastSwingDataInfos);

        mTempoGraph = (ChartTempoGraphView) mTempoView
                .findViewById(R.id.analysis_detail_sub_tempo_tempograph);
        mTempoGraph.setSwingDataInfo(mSrcSwing.getSwingDataInfo());
        mTempoGraph.setPastSwingDataInfos(pastSwingDataInfos);

        mDetailRhythmView = (DetailSwingValueView) mTempoView
                .findViewById(R.id.analysis_detail_sub_tempo_detail_rhythm_view);
        mDetailBackswingView = (DetailSwingValueView) mTempoView
                .findViewById(R.id.analysis_detail_sub_tempo_detail_backswing_view);
        mDetailDownswingView = (DetailSwingValueView) mTempoView
                .findViewById(R.id.analysis_detail_sub_tempo_detail_downswing_view);

        // Additional action handdler for click event.
        mDetailRhythmView.setListener(this.mValueTextClickListener);
        mDetailBackswingView.setListener(this.mValueTextClickListener);
        mDetailDownswingView.setListener(this.mValueTextClickListener);

        if (isCompare) {
            View focusButtonLayout = mTempoView.findViewById(R.id.analysis_detail_sub_focus_button_layout);
            focusButtonLayout.setVisibility(View.VISIBLE);

            // Present flag sets compare situation.
            mRhythmGraph.setCompared(true);
            mTempoGraph.setCompared(true);
            mRhythmGraph.setTargetSwingDataInfo(mTargetSwing.getSwingDataInfo());
            mTempoGraph.setTargetSwingDataInfo(mTargetSwing.getSwingDataInfo());

            mDetailRhythmView.setCompared(true);
            mDetailBackswingView.setCompared(true);
            mDetailDownswingView.setCompared(true);

            // Sets compare value to Tempo,Back Swing, Down Swing.
            mDetailRhythmView.setSwingValueToOneDecimal(
                    mSrcSwing.getSwingDataInfo().getTempoRatio(),
                    mTargetSwing.getSwingDataInfo().getTempoRatio());
            mDetailBackswingView.setSwingValueToSecondDecimal(
                    UnitConverterUtil.milliSec2Sec(mSrcSwing.getSwingDataInfo().getBackSwingTime()),
                    UnitConverterUtil.milliSec2Sec(mTargetSwing.getSwingDataInfo().getBackSwingTime()));
            mDetailDownswingView.setSwingValueToSecondDecimal(
                    UnitConverterUtil.milliSec2Sec(mSrcSwing.getSwingDataInfo().getDownSwingTime()),
                    UnitConverterUtil.milliSec2Sec(mTargetSwing.getSwingDataInfo().getDownSwingTime()));

            refreshTempoTextStyle();
        } else {
            mDetailRhythmView.setSwingValueToOneDecimal(mSrcSwing.getSwingDataInfo().getTempoRatio());
            mDetailBackswingView.setSwingValueToSecondDecimal(
                    UnitConverterUtil.milliSec2Sec(mSrcSwing.getSwingDataInfo().getBackSwingTime()));
            mDetailDownswingView.setSwingValueToSecondDecimal(
                    UnitConverterUtil.milliSec2Sec(mSrcSwing.getSwingDataInfo().getDownSwingTime()));
        }
    }

    /**
     * Set text of unit of given measurement.
     */
    private void setDispUnitText() {
        // This must run after all four init methods, because each value view and the speed graph
        // it touches is created there.
        int dispUnit = super.getDispUnit();
        this.mDetailFaceView.setDispUnit(dispUnit);
        this.mDetailClubPathView.setDispUnit(dispUnit);
        this.mDetailAttackView.setDispUnit(dispUnit);
        this.mDetailTopRotView.setDispUnit(dispUnit);
        this.mDetailHalfwaybackView.setDispUnit(dispUnit);
        this.mDetailHeadSpeedView.setDispUnit(dispUnit);
        this.mDetailNaturalUncockView.setDispUnit(dispUnit);
        this.mDetailRhythmView.setDispUnit(dispUnit);
        this.mDetailBackswingView.setDispUnit(dispUnit);
        this.mDetailDownswingView.setDispUnit(dispUnit);
        ((SpeedGraphView)mGraphView[DETAIL_SPEED_VIEW_INDEX]).setDispUnit(dispUnit);
    }
    
    /**
     * Refreshes text style of tempo view.
     */
    private void refreshTempoTextStyle() {
        mDetailRhythmView.setFocus(mCurrentFocus);
        mDetailBackswingView.setFocus(mCurrentFocus);
        mDetailDownswingView.setFocus(mCurrentFocus);
    }

    /** 
     * The button event that put Focus to the animation is initialized. <br> 
     */
    private void initFocusButton() {
        // Each page layout has its own pair of focus buttons under the same ids, so each is looked
        // up inside its page view. The initial focus is checked before the listener is attached,
        // so setup does not run the focus handler; with a NONE or null focus neither button starts
        // checked.
        View[] views = {mFaceView, mSpeedView, mRotationView, mTempoView};
        for (int i = 0; i < DETAIL_VIEW_NUM; i++) {
            mBtnFocusSrc[i] = (ToggleButton)views[i].findViewById(R.id.analysis_detail_sub_focus_button_src);
            mBtnFocusTarget[i] = (ToggleButton)views[i].findViewById(R.id.analysis_detail_sub_focus_button_target);

            if (mCurrentFocus == FOCUS_SWING.SOURCE) {
                mBtnFocusSrc[i].setChecked(true);
            } else if (mCurrentFocus == FOCUS_SWING.TARGET) {
                mBtnFocusTarget[i].setChecked(true);
            }

            mBtnFocusSrc[i].setOnCheckedChangeListener(mFocusChangedListener);
            mBtnFocusTarget[i].setOnCheckedChangeListener(mFocusChangedListener);
        }
    }
    /**
     * Handlinng focus cotrol enable state.
     */
    private void updateFocusControlsEnable() {
        // In compare mode a focus button is enabled only if its swing is not focused and the
        // current page is not replaying; for example, focus SOURCE while stopped disables source
        // and enables target. Single mode disables both. Only the current page's pair is updated;
        // other pages are updated when shown.
        if (mCompared) {
            boolean isPlaying = false;
            if (mBtnPlayer[mCurrentViewIndex] != null) {
                isPlaying = mBtnPlayer[mCurrentViewIndex].isChecked();
            }
            boolean srcEnabled = (mCurrentFocus != FOCUS_SWING.SOURCE && !isPlaying);
            boolean targetEnabled = (mCurrentFocus != FOCUS_SWING.TARGET && !isPlaying);
            mBtnFocusSrc[mCurrentViewIndex].setEnabled(srcEnabled);
            mBtnFocusTarget[mCurrentViewIndex].setEnabled(targetEnabled);
        } else {
            mBtnFocusSrc[mCurrentViewIndex].setEnabled(false);
            mBtnFocusTarget[mCurrentViewIndex].setEnabled(false);
        }
    }

    /**
     * Change screen. Call after view pager change.
     *
     * @param prevViewIndex index of previous view
     */
    private void changeSwingDetailView(int prevViewIndex) {

        // Stop auto replay on prev screen.
        if (mBtnPlayer[prevViewIndex] != null) {
            // mCurrentViewIndex already points at the new page, so the play listener ignores this
            // uncheck and only the button state changes. doAutoPlay looks at the current page
            // only, so the old page stops advancing anyway.
            mBtnPlayer[prevViewIndex].setChecked(false);
        }

        // request for redraw text style or invalidate graph or etc.
        if (mSurfaceView[mCurrentViewIndex] != null) {
            mSurfaceView[mCurrentViewIndex].requestRender();
        }
        // Each page keeps its own focus buttons, so the new page's button is checked to match
        // mCurrentFocus. If it was not already checked, the focus listener runs and rewinds this
        // page to the new focus.
        if (mCurrentFocus == FOCUS_SWING.SOURCE) {
            mBtnFocusSrc[mCurrentViewIndex].setChecked(true);
        } else if (mCurrentFocus == FOCUS_SWING.TARGET) {
            mBtnFocusTarget[mCurrentViewIndex].setChecked(true);
        }
        // The title follows the page. Tempo's charts are invalidated here because that page has no
        // surface to render.
        switch (mCurrentViewIndex) {
        case DETAIL_FACE_VIEW_INDEX:
            setCustomTitle(R.string.analysis_detail_face_title);
            refreshFaceTextStyle();
            break;
        case DETAIL_SPEED_VIEW_INDEX:
            setCustomTitle(R.string.analysis_detail_speed_title);
            refreshSpeedTextStyle();
            break;
        case DETAIL_ROTATION_VIEW_INDEX:
            setCustomTitle(R.string.analysis_detail_rotation_title);
            refreshRotationTextStyle();
            break;
        case DETAIL_TEMPO_VIEW_INDEX:
            setCustomTitle(R.string.analysis_detail_tempo_title);
            mRhythmGraph.invalidate();
            mTempoGraph.invalidate();
            refreshTempoTextStyle();
            break;
        default:
            break;
        }

        // If this page was left playing, the start time and index are reset so the replay
        // continues from the frame where it stopped, instead of jumping ahead by the time spent on
        // other pages.
        if (mBtnPlayer[mCurrentViewIndex] != null && mBtnPlayer[mCurrentViewIndex].isChecked()) {
            this.mAutoReplayManager.clearStartReplayTime();
        }
        updateFocusControlsEnable();
    }

    /**
     * Move seekbar.
     *
     * @param event seekbar event
     */
    private void onSeekBarDrag(MotionEvent event) {
        // Control animation by moving seekbar.
        invalidateMain(event.getRawX());
    }
    
    /**
     * Call when the seekbar was dragged to the x position.
     * 
     * @param currentX Current data.
     */
    private void invalidateMain(float currentX) {
        // Clamps x to the graph's seek limits, centers the knob there and turns the position into
        // a progress of 0 to 300: progress = (x - left) * 300 / (right - left). With left 100 and
        // right 700, x = 400 gives 150. Speed maps progress linearly onto 0..drawFinishIndex.
        // Rotation splits the bar in halves: the left half covers frames 0..top and the right half
        // top..impact - 1.
        float seekLeftLimit = mGraphView[mCurrentViewIndex].getSeekLeftLimit();
        float seekRightLimit = mGraphView[mCurrentViewIndex]
                .getSeekRightLimit();
        float newX = currentX;
        if (currentX < seekLeftLimit) {
            newX = seekLeftLimit;
        } else if (currentX > seekRightLimit) {
            newX = seekRightLimit;
            // Past the right limit on the rotation page, the back view is set to the frame before
            // impact. That is also the index computed below at full progress, so
            // invalidateRotation sets the same value again.
            if (mCurrentViewIndex == DETAIL_ROTATION_VIEW_INDEX) {
                mAnimationBackView
                        .setDrawIndex(getActiveSwingDataInfo()
                                .getImpactIndex() - 1);
            }
        }
        mLayoutSeekbar[mCurrentViewIndex].setCenterX(newX);
        
        // Gets seek guage value.
        float wholeRate = SEEK_BAR_MAX_VALUE
                / ((seekRightLimit) - (seekLeftLimit));
        int progress = (int) ((newX - seekLeftLimit) * wholeRate);
        if (mCurrentViewIndex == DETAIL_SPEED_VIEW_INDEX) {
            // Call for speed view.
            float rate = (float) progress / SEEK_BAR_MAX_VALUE;

            // For example, progress 150 gives rate 0.5, and with drawFinishIndex 400 the frame is
            // 200.
            int index = (int) (mSurfaceView[DETAIL_SPEED_VIEW_INDEX]
                    .drawFinishIndex() * rate);
            invalidateSpeed(index);
        } else if (mCurrentViewIndex == DETAIL_ROTATION_VIEW_INDEX) {

            int topIndex = getActiveSwingDataInfo().getTopIndex();
            int impactIndex = getActiveSwingDataInfo().getImpactIndex() - 1;

            int index = 0;
            // SEEK_BAR_MAX_VALUE / 2 is the integer 150. With topIndex 200 and getImpactIndex()
            // 301 (impactIndex 300): progress 75 gives 200 * 0.5 = 100, progress 225 gives 200 +
            // 100 * 0.5 = 250, and progress 300 gives 300.
            if (progress < (SEEK_BAR_MAX_VALUE / 2)) {
                // Calculate backswing time.
                float rate = (float) progress / (SEEK_BAR_MAX_VALUE / 2);
                index = (int) (topIndex * rate);
            } else {
                // Calculate down swing time.
                float rate = (float) (progress - (SEEK_BAR_MAX_VALUE / 2))
                        / (SEEK_BAR_MAX_VALUE / 2);
                index = topIndex + (int) ((impactIndex - topIndex) * rate);
            }
            invalidateRotation(index);
        }
    }
    
    /**
     * Call when drawing speed view in seekbar.
     * 
     * @param index Present Frame number.
     */
    private void invalidateSpeed(int index) {
        // Used both by dragging and by state restore. The golfer image is refreshed because it
        // depends on whether drawing has finished.
        mSurfaceView[DETAIL_SPEED_VIEW_INDEX].setSwingIndex(index);
        mSurfaceView[DETAIL_SPEED_VIEW_INDEX].requestRender();
        updateSpeedViewGolferImg();
    }

    /**
     * Loads correct Image to use.
     */
    private void updateSpeedViewGolferImg() {
        // Loads image to use from handness.
        ImageView imgGolfer;
        int[] imgIds;
        // The image view is the one made visible for this hand in initSpeedView. The first id is
        // shown until the speed surface reports drawing finished, and the second after that.
        if (mSrcSwing.isRightHand()) {
            imgGolfer = (ImageView) mSpeedView
                    .findViewById(R.id.analysis_detail_sub_speed_img_r_golfer);
            imgIds = new int[] { R.drawable.golfer_view1_stage3_right,
                    R.drawable.golfer_view1_stage4_right };
        } else {
            imgGolfer = (ImageView) mSpeedView
                    .findViewById(R.id.analysis_detail_sub_speed_img_l_golfer);
            imgIds = new int[] { R.drawable.golfer_view1_stage3_left,
                    R.drawable.golfer_view1_stage4_left };
        }
        // check for drawing finish then change the image.
        if (mSurfaceView[DETAIL_SPEED_VIEW_INDEX].isDrawFinish()) {
            imgGolfer.setImageResource(imgIds[1]);
        } else {
            imgGolfer.setImageResource(imgIds[0]);
        }
    }

    /**
     * Call when drawing rotation view in seekbar.
     * 
     * @param index Present Frame number.
     */
    private void invalidateRotation(int index) {
        // The 2D views are updated before the 3D surface. In compare mode the surface is invisible
        // but still receives the index.
        invalidateRotation2DView(index);
        mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].setSwingIndex(index);
        mSurfaceView[DETAIL_ROTATION_VIEW_INDEX].requestRender();
    }
    /**
     * Call when the rotation view which is 2d type is drawn.
     * 
     * @param index Present Frame number.
     */
    private void invalidateRotation2DView(int index) {
        // The club angle comes from the focused swing's rotation at this frame, so it follows a
        // focus change with no other setup.
        mAnimationBackView.setDrawIndex(index);
        mAnimationBackView.invalidate();
        mAnimationClubView.setClubDegree(getActiveSwingDataInfo()
                .getClubRotation4Index(index));
        mAnimationClubView.invalidate();
    }

    /**
     * Gets now swing data information.
     * 
     * @return Now swing data information.
     */
    private SwingAnalysisResultInfo getActiveSwingDataInfo() {
        // Only TARGET focus selects the target. SOURCE and NONE both give the source, which keeps
        // single mode away from the null target.
        SwingAnalysisResultInfo ret = mSrcSwing.getSwingDataInfo();
        if (mCurrentFocus == FOCUS_SWING.TARGET) {
            ret = mTargetSwing.getSwingDataInfo();
        }
        return ret;
    }

    /**
     * Loads past data information of the user.
     * 
     * @param userId Present user ID.
     * @param swingId Swing Number ID.
     * @param doFilterClubAndTarget Is it measured by same club and same target?
     * @param count Number of the loaded count.
     * 
     * @return Past swing data information.
     */
    private SwingAnalysisResultInfo[] loadPastSwingDataInfos(final String userId, 
            final int swingId, final boolean doFilterClubAndTarget,
            final int count) {

        // Lists the user's swings measured from midnight of the swing's day up to the swing's
        // time. Within each list group it collects the swings that follow the given swing, up to
        // count; for example, a group listing ids 9, 7, 5, 4, 2 with swingId 7 and count 3 gives
        // 5, 4 and 2. A DB failure goes to handleDBAccessFatalException, and whatever was
        // collected so far is returned, possibly an empty array but never null.
        ArrayList<SwingAnalysisResultInfo> pastSwingDataInfo = new ArrayList<SwingAnalysisResultInfo>();
        try {
            // Gets designated swing information retrieved from the DB.
            SwingInfo swingInfo = getDao().getSwingInfo(swingId);

            // Gets date of designated swing information.
            Calendar srcMeasuredAt = Calendar.getInstance();
            srcMeasuredAt.setTime(swingInfo.getMeasuredAt());

            // Sets the time by 0:0 AM.
            Calendar fromMeasuredAt = Calendar.getInstance();
            // Calling clear() before set(year, month, date) leaves hour, minute, second and
            // millisecond at zero, so the range starts at 00:00:00.000 of that day in the default
            // time zone.
            fromMeasuredAt.clear();
            fromMeasuredAt.set(srcMeasuredAt.get(Calendar.YEAR),
                    srcMeasuredAt.get(Calendar.MONTH),
                    srcMeasuredAt.get(Calendar.DATE));

            SwingFilterInfo filter = new SwingFilterInfo();
            // End time is now specified time.
            filter.setToMeasuredAt(swingInfo.getMeasuredAt());
            // Start time is 0:0 AM of the date used in now specified time.
            filter.setFromMeasuredAt(fromMeasuredAt.getTime());

            // With filtering on, only swings with the same club type and the same target ball
            // flight are listed.
            if (doFilterClubAndTarget) {
                // Only use club and target used in current specified time.
                // use clubtype.
                ArrayList<Integer> filterClubType = new ArrayList<Integer>();
                filterClubType.add(swingInfo.getClub().getClubType());
                filter.setClubType(filterClubType);
                // Use target ballFlight.
                filter.setTargetBallFlight(swingInfo.getTraining().getTargetBallFlight());
            } // end if.

            // Search past data information of the swing data.
            List<SwingLibraryViewInfo> lists = getDao().getSwingInfoList(userId, filter);

            // Creates browseing list to find the past information.
            l1: for (int i = 0; i < lists.size(); i++) {
                SwingLibraryViewInfo info = lists.get(i);
                List<SwingListItem> items = info.getSwingList();
                // isPastSwing restarts for every group, so swings are taken only from groups that
                // contain the given swing, starting after it.
                boolean isPastSwing = false;
                for (int j = 0; j < items.size(); j++) {
                    SwingListItem item = items.get(j);
                    if (isPastSwing) {
                        // Each collected swing is loaded in full through loadSwingDisplayInfo, so
                        // count also bounds the number of extra loads.
                        SwingDisplayInfo swing = loadSwingDisplayInfo(userId,
                                item.getSwingId());
                        pastSwingDataInfo.add(swing.getSwingDataInfo());
                        if (pastSwingDataInfo.size() == count) {
                            // The labeled break leaves both loops as soon as count entries have
                            // been collected.
                            break l1;
                        }
                    } else if (item.getSwingId() == swingInfo.getSwingId()) {
                        isPastSwing = true;
                    }
                }
            }
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, DBHandle.GET);
        }

        return pastSwingDataInfo
                .toArray(new SwingAnalysisResultInfo[pastSwingDataInfo.size()]);
    }

    @Override
    protected int getCustomTitle() {
        // The starting title is the face page's; changeSwingDetailView replaces it as pages
        // change.
        return R.string.analysis_detail_face_title;
    }

    @Override
    protected int getCustomTitleLayout() {
        return R.layout.title_analysis_detail;
    }

    /**
     * Is the target state compared the same as saved swing ID.
     *
     * @param state target state
     * @return true if states have the same target
     */
    private boolean sameSwingId(StateList state) {
        // In single mode the saved target id, which stays at its default 0, is ignored.
        boolean sameId = false;
        if (mCompared) {
            sameId = (state.mSrcSwingId == mSrcSwing.getSwingId())
                    && (state.mTargetSwingId == mTargetSwing.getSwingId());
        } else {
            sameId = (state.mSrcSwingId == mSrcSwing.getSwingId());
        }
        return sameId;
    }

    /**
     * States of current saved.
     */
    private final static class StateList implements Serializable {
        /**
         * A StateList travels in the result intent and is read back from a later launch intent;
         * because it is Serializable, each field type, including the maps, must stay serializable.
         */
        private static final long serialVersionUID = 1L;
        /** saved source swing Id. */
        private int mSrcSwingId;
        /** saved target swing Id. */
        private int mTargetSwingId;
        /** play state of each view. */
        private HashMap<Integer, Boolean> mAutoPlayFlag;
        /** draw swing index of face detail view. */
        private int mFaceDrawSwingIndex;
        /** view point of face detail view. */
        private VIEW_POINT_FACE mFaceViewPoint;
        /** seek bar translation value of speed detail view. */
        private float mSpeedSeekBarTransX;
        /** draw swing index of speed detail view. */
        private int mSpeedDrawSwingIndex;
        /** seek bar translation value of rotation detail view. */
        private float mRotationSeekBarTransX;
        /** draw swing index of rotation detail view. */
        private int mRotationDrawSwingIndex;
        /** back state of rotation detail view. */
        private HashMap<String, Serializable> mAnimBackState;
    }
    /**
     * Manage thread for auto replay.
     */
    private final class AutoReplayManager extends AbsAutoReplayManager {
        /** Draw step for face view. */
        private static final int DRAW_FACE_DIVISOR = 100;
        /** Draw step for speed view. */
        private static final int DRAW_SPEED_DIVISOR = 4;
        /** Draw step for rotation view. */
        private static final int DRAW_ROTATION_DIVISOR = 2;

        /** replay start time. */
        private long mStartTime;
        /** replay start draw index.*/
        private int mStartIndex;

        /** 
         * Clear replay start time, then get start draw index. <br>
         * declare auto replay from now time. <br>
         */
        private void clearStartReplayTime() {
            // -1 marks the start time as unset, so the next autoPlay call stamps it. The start
            // index is the frame the current surface shows now.
            mStartTime = -1;
            mStartIndex = mSurfaceView[mCurrentViewIndex].getSwingIndex();
        }

        @Override
        protected void preprocess() {
            // Releases the cover view and enables the back key before replay begins.
            mCoverView.setClickable(false);
            mBackKeyEnabled = true;
        }

        @Override
        protected boolean doAutoPlay() {
            // Replay advances only the current page, and only while its play button is checked;
            // tempo has no button, so it never replays.
            return mBtnPlayer[mCurrentViewIndex] != null
                    && mBtnPlayer[mCurrentViewIndex].isChecked();
        }

        @Override
        protected void autoPlay() {
            // The frame comes from elapsed time, not from a step per call, so replay speed does
            // not depend on how often this runs: nextIndex = mStartIndex + elapsed ms / divisor.
            // For example, 1000 ms after starting at frame 0, face reaches 10 (divisor 100), speed
            // 250 (divisor 4) and rotation 500 (divisor 2).
            if (mStartTime == -1) {
                mStartTime = System.currentTimeMillis();
            }
            int nextIndex = mStartIndex;
            long currentTime = System.currentTimeMillis();
            // Adds next frame number.
            if (mCurrentViewIndex == DETAIL_FACE_VIEW_INDEX) {
                nextIndex += (currentTime - mStartTime) / DRAW_FACE_DIVISOR;
            } else if (mCurrentViewIndex == DETAIL_SPEED_VIEW_INDEX) {
                nextIndex += (currentTime - mStartTime) / DRAW_SPEED_DIVISOR;
            } else if (mCurrentViewIndex == DETAIL_ROTATION_VIEW_INDEX) {
                nextIndex += (currentTime - mStartTime) / DRAW_ROTATION_DIVISOR;
            }

            // View and index settings of next screen.
            mSurfaceView[mCurrentViewIndex].setSwingIndex(nextIndex);
            // The index is read back from the surface after setting it, and that value drives the
            // seekbar and the 2D views.
            nextIndex = mSurfaceView[mCurrentViewIndex].getSwingIndex();
            mSurfaceView[mCurrentViewIndex].requestRender();
            // Does auto replay on itself : changes seek different screen.
            if (mCurrentViewIndex == DETAIL_SPEED_VIEW_INDEX) {
                // SpeedView: seekbar place settings of scren.
                float seekLeftLimit = mGraphView[DETAIL_SPEED_VIEW_INDEX]
                        .getSeekLeftLimit();
                float seekRightLimit = mGraphView[DETAIL_SPEED_VIEW_INDEX]
                        .getSeekRightLimit();
                int drawFinishIndex = mSurfaceView[DETAIL_SPEED_VIEW_INDEX]
                        .drawFinishIndex();

                // This is the inverse of invalidateMain: newX = left + nextIndex / drawFinishIndex
                // * (right - left). With left 100, right 700, drawFinishIndex 400 and frame 200,
                // rate is 150, wholeRate is 0.5 and newX is 400.
                float rate = ((float) SEEK_BAR_MAX_VALUE)
                        * ((float) nextIndex / (float) drawFinishIndex);
                float wholeRate = SEEK_BAR_MAX_VALUE
                        / ((seekRightLimit) - (seekLeftLimit));
                float newX = (rate / wholeRate) + seekLeftLimit;
                // Changes position of the seekbar.
                mLayoutSeekbar[DETAIL_SPEED_VIEW_INDEX].setCenterX(newX);
                updateSpeedViewGolferImg();
            } else if (mCurrentViewIndex == DETAIL_ROTATION_VIEW_INDEX) {
                // RotationView: Seekbar place settings of screen.
                int topIndex = getActiveSwingDataInfo().getTopIndex();
                int impactIndex = getActiveSwingDataInfo().getImpactIndex() - 1;

                float seekLeftLimit = mGraphView[DETAIL_ROTATION_VIEW_INDEX]
                        .getSeekLeftLimit();
                float seekRightLimit = mGraphView[DETAIL_ROTATION_VIEW_INDEX]
                        .getSeekRightLimit();

                float rate = 0;
                // This is the inverse of the rotation mapping in invalidateMain. With topIndex 200
                // and impactIndex 300, frame 100 gives 75, and frame 250 gives 150 + 0.5 * 150 =
                // 225, which with left 100 and right 700 is x = 100 + 225 / 0.5 = 550.
                if (nextIndex <= topIndex) {
                    // Calculates backswing time.
                    rate = ((float) SEEK_BAR_MAX_VALUE / 2)
                            * ((float) nextIndex / (float) topIndex);
                } else {
                    // Calculates down swing time.
                    rate = ((float) SEEK_BAR_MAX_VALUE / 2)
                            + ((float) (nextIndex - topIndex) / (float) (impactIndex - topIndex))
                            * ((float) SEEK_BAR_MAX_VALUE / 2);
                }
                float wholeRate = SEEK_BAR_MAX_VALUE
                        / ((seekRightLimit) - (seekLeftLimit));
                float newX = (rate / wholeRate) + seekLeftLimit;
                // Changes position of the seekbar.
                mLayoutSeekbar[DETAIL_ROTATION_VIEW_INDEX].setCenterX(newX);

                // Only the 2D rotation views are refreshed here; the 3D surface was already set
                // and asked to render above.
                invalidateRotation2DView(nextIndex);
            }

            // Replay end.
            if (mSurfaceView[mCurrentViewIndex].isDrawFinish()) {
                // Unchecking at the end runs the play listener on the current page, which
                // re-enables a focus button.
                mBtnPlayer[mCurrentViewIndex].setChecked(false);
            }
        }
    }

}
