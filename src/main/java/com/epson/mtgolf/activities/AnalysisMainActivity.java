/*
 * Runs the analysis screen shown after a measurement: it loads one swing, or a source and a target
 * swing in compare mode, and feeds their body, club and frame data to the OpenGL surface view, the
 * seek bar, the parameter buttons and the labels. mSrcSwing, mTargetSwing and mCompared are the
 * shared state, and updateDisplayInfo is the refresh that every load path ends in. Other screens
 * are started with the clicked view ID as request code, and onActivityResult reloads according to
 * that ID. Auto replay runs on its own thread over AutoReplayManager, started in onResume once the
 * daily migration check allows it and stopped in onPause.
 */
package com.epson.mtgolf.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.CommonParameter.CHECK_POINT;
import com.epson.mtgolflib.commons.CommonParameter.DBHandle;
import com.epson.mtgolflib.commons.CommonParameter.FOCUS_SWING;
import com.epson.mtgolflib.commons.CommonParameter.SIDE_VIEW_POINT;
import com.epson.mtgolflib.commons.CommonParameter.VIEW_POINT;
import com.epson.mtgolflib.commons.CommonStrings;
import com.epson.mtgolflib.commons.util.DialogUtil;
import com.epson.mtgolflib.commons.util.FormatterUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.SensorUtil;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingLibraryViewInfo;
import com.epson.mtgolflib.dto.SwingListItem;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.OpenGLFatalException;
import com.epson.mtgolflib.opengl.AnalysisMainGLSurfaceView;
import com.epson.mtgolflib.opengl.AnalysisMainSurfaceRenderer;
import com.epson.mtgolflib.widget.GolfParamButton;
import com.epson.mtgolflib.widget.SwingProgressSeekBar;
import com.epson.mtgolflib.widget.SwingProgressSeekBar.SwingIndex;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <pre>
 * 計測後のバイオメカ解析トップ画面に関わる処理をまとめたactivity。
 * 解析表示、ライブラリへの遷移などが含まれる。
 * また、この機能では表示だけでなくバイオメカの比較も受け持っている。
 * 
 * メインレイアウトに表示するバイオメカ情報の取得もこのactivityで行っている。
 * </pre>
 */
public class AnalysisMainActivity extends AnalysisBaseActivity {

    /**
     * 解析メイン画面の表示モード受け渡し用キー
     */
    public static final String KEY_ANALYSIS_MAIN_VIEW_MODE_EXTRAS = "com.epson.mtgolf.extras.ANALYSIS_MAIN_VIEW_MODE";
    
    /** 計測日時の表示形式を定義したDateFormat */
    static final SimpleDateFormat MEASURED_AT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd KK:mm:ss a", Locale.getDefault());
    
    /** スイング診断ページのURI */
    private static final Uri URI_SWING_DIAGNOSIS = Uri.parse("http://www.maker.example/golf/view.htm");
    
    /**
     * 計測者名＆日時表示部分のビュー・ホルダクラス。
     * 
     */
    static class SwingMeasureInfo {
        
        /** Viewオブジェクト保持用コンテナ */
        private ViewGroup mParent;
        
        /** 選手名を表示しているTextView */
        private TextView mNameTextView;
        
        /** 日時を表示しているTextView */
        TextView mMeasuredAtTextView;

        /** アニメーションすべきかどうかを保持するフラグ */
        private boolean mNeedsAnimate = false;
        
        /**
         * コンストラクタ。Viewの配置などを行う。
         * @param parent 表示に登場するViewを内包しているコンテナ
         * @param textColorId 使用するテキストカラーのID
         */
        public SwingMeasureInfo(ViewGroup parent, int textColorId) {
            // Looks up the name and date labels inside the given container and colours both with
            // the same colour resource. The container is kept so its on-screen rectangle can be
            // read later for tap hit-testing.
            mParent = parent;
            mNameTextView = (TextView) parent.findViewById(R.id.swing_measure_info_name_text);
            mMeasuredAtTextView = (TextView) parent.findViewById(R.id.swing_measure_info_measured_at_text);
            mNameTextView.setTextColor(mParent.getResources().getColor(textColorId));
            mMeasuredAtTextView.setTextColor(mParent.getResources().getColor(textColorId));
        }
        
        /**
         * 指定されたスイングの計測情報をTextViewに設定。
         * @param name 表示させたい選手名
         * @param measuredAt 表示させたい計測日時
         */
        private void setSwingMeasureInfo(String name, Date measuredAt) {
            // A null date leaves both labels untouched, so the previous name and date stay on
            // screen. The AM/PM strings are forced to "AM" and "PM" on the static formatter shared
            // by every instance, so the KK (0-11 hour) pattern prints the same markers in any
            // default locale; e.g. 15:05 prints as "03:05:00 PM".
            if (measuredAt != null) {
                mNameTextView.setText(name);
                final DateFormatSymbols symbols = MEASURED_AT_DATE_FORMAT.getDateFormatSymbols();
                symbols.setAmPmStrings(new String[]{"AM", "PM"});
                MEASURED_AT_DATE_FORMAT.setDateFormatSymbols(symbols);
                // When an animation was requested, the date text is not set here; the date is
                // handed to the listener attached to the zoom-in animation instead. The flag is
                // cleared after one start, so later refreshes set the text directly.
                if (mNeedsAnimate) {
                    // Viewをアニメーションさせる場合の処理
                    final Animation anim = AnimationUtils.loadAnimation(mParent.getContext(), R.anim.measure_info_zoom_in);
                    anim.setAnimationListener(new SwingMeasureInfoAnimationListener(this, measuredAt));
                    // 現在アニメーション中だったらキャンセルをかける
                    if(mMeasuredAtTextView.getAnimation() != null) {
                        mMeasuredAtTextView.getAnimation().cancel();
                    }
                    mMeasuredAtTextView.startAnimation(anim);
                    mNeedsAnimate = false;
                } else {
                    // アニメーションさせない場合はここで設定
                    mMeasuredAtTextView.setText(MEASURED_AT_DATE_FORMAT.format(measuredAt));
                }
            }
        }
        
        /**
         * Viewに設定したテキストをクリアする。
         */
        private void clear() {
            // Used when the source swing has no analysis data; unlike setSwingMeasureInfo, this
            // blanks both labels.
            mNameTextView.setText("");
            mMeasuredAtTextView.setText("");
        }
        
        /**
         * セットであるSwingMeasureInfoをアニメーションさせるかどうかのフラグをセットする。
         * @param needsAnimate 1回だけアニメーションさせるか
         */
        private void setNeedsAnimateOneTime(boolean needsAnimate) {
            // Only arms the next setSwingMeasureInfo call; the flag is consumed there once the
            // animation starts.
            mNeedsAnimate = needsAnimate;
        }
        
        /**
         * レイアウトのglobalVisibleRectを取得する。
         * @param r 結果を返すRect
         */
        public void getGlobalVisibleRect(Rect r) {
            // Fills r with the container's visible area; onTouchEvent uses its bottom edge as the
            // top of the tap area.
            mParent.getGlobalVisibleRect(r);
        }
        
    } /* end of SwingMeasureInfo  inner-class */
    
    /**
     * ゴルファー画像のレベル基準値
     */
    private static final int GOLFER_STATE1_LEFT = 10;
    /**
     * ゴルファー画像のレベル基準値
     */
    private static final int GOLFER_STATE1_RIGHT = 0;
    /**
     * ゴルファー画像のレベル基準値
     */
    private static final int GOLFER_STATE2_LEFT = 15;
    /**
     * ゴルファー画像のレベル基準値
     */
    private static final int GOLFER_STATE2_RIGHT = 5;
    
    /** 詳細解析画面との状態保持用キー */
    private static final String KEY_SAVE_DETAIL_ACTIVITY_STATE = "com.epson.mtgolf.extras.SAVE_DETAIL_ACTIVITY_STATE";
    
    /** 比較ONOFF状態保持用キー */
    private static final String KEY_SAVE_COMPARED_FLAG  = "com.epson.mtgolf.extras.SAVE_COMPARED_FLAG";
    
    /** 比較元選手ID保持用キー */
    private static final String KEY_SAVE_SRC_USER_ID  = "com.epson.mtgolf.extras.SAVE_SRC_USER_ID";
    
    /** 比較先選手ID保持用キー */
    private static final String KEY_SAVE_TARGET_USER_ID  = "com.epson.mtgolf.extras.SAVE_TARGET_USER_ID";
    
    
    /** 比較元スイングID保持用キー */
    private static final String KEY_SAVE_SRC_SWING_ID = "com.epson.mtgolf.extras.SAVE_SRC_SWING_ID";
    
    /** 比較先スイングID保持用キー */
    private static final String KEY_SAVE_TARGET_SWING_ID = "com.epson.mtgolf.extras.SAVE_TARGET_SWING_ID";
    
    /** 切り替えボタン非表示までのMSEC */
    private static final int SWITCH_BUTTON_HIDE_DELAY = 1000 * 5;
    
    /** チェックポイント保持用キー */
    private static final String KEY_SAVE_CURRENT_CHECK_POINT = "com.epson.mtgolf.extras.SAVE_CURRENT_CHECK_POINT";
    
    /** モーション表示切替ボタン */
    private ToggleButton mBtnReplay;
    
    /** 基準選手スイングに表示を合わせるボタン */
    private ToggleButton mBtnFocusSrc;
    
    /** 比較選手スイングに表示を合わせるボタン */
    private ToggleButton mBtnFocusTarget;
    
    /** Swing切り替えボタンウィジェット(前) */
    private Button mBtnPrevSwing;
    
    /** Swing切り替えボタンウィジェット(次) */
    private Button mBtnNextSwing;
    
    /** 比較モード切替ボタンウィジットオブジェクトを保持する変数 */
    private Button mBtnCompare;
    
    /** 見る位置切替ボタンウィジットオブジェクトを保持する変数 */
    private Button mBtnViewPoint;
    
    /** チェックポイント表示切替ボタン */
    private Button mBtnCheckPoint;
    
    /** 「Swingプロパティ」ボタン */
    private Button mBtnProperty;
    
    /** ゴルファーイメージ */
    private ImageView mImgGolfer;
    
    /** 詳細パラメータボタン(スイングスピード) */
    private GolfParamButton mDetailSpeed;
    
    /** 詳細パラメータボタン(フェース角) */
    private GolfParamButton mDetailFace;
    
    /** 詳細パラメータボタン(シャフト回転角) */
    private GolfParamButton mDetailRotation;
    
    /** 詳細パラメータボタン(テンポ) */
    private GolfParamButton mDetailTempo;
    
    /**
     * Labels for the source swing, in the primary colour; its container is the source focus
     * layout, which also receives mFocusButtonParentClickListener.
     */
    private SwingMeasureInfo mSrcMeasureInfo;
    /**
     * Labels for the target swing, used in compare mode; its colour matches the one
     * setSwingResultValue uses when the target is focused.
     */
    private SwingMeasureInfo mTargetMeasureInfo;
    
    /** 詳細解析画面から受け取ったBundle。該当アクティビティへの連続に利用する */
    private Bundle mDetailActivityState;
    
    /** スイング変更時やライブラリ遷移から戻ってきたときに必要な、選手のスイングリスト */
    private List<SwingListItem> mPlayerSwingList;
    
    /** 比較フラグ */
    private boolean mCompared;
    /** 現在の比較元スイング情報 */
    private SwingDisplayInfo mSrcSwing;
    /** 現在の比較先スイング情報 */
    private SwingDisplayInfo mTargetSwing;
    
    /** スイングの解析結果をOpenGL描画するサーフェスビュークラス */
    private AnalysisMainGLSurfaceView mSurfaceView;
    
    /** ゴルファーイメージの状態 */
    private int mCurrentGolferState;
    
    /** パン操作用ジェスチャーディテクタクラス */
    private GestureDetector mFlingGestureDetector;
    
    /** ピンチ操作用ジェスチャーディテクタクラス */
    private ScaleGestureDetector mPinchGestureDetector;
    
    /** シークバー */
    private SwingProgressSeekBar mSeekBar;

    /** プログレスダイアログ */
    private Dialog mProgressDialog;

    /** 操作を遮るカバービュー */
    private View mCoverView;

    /** 移行確認ダイアログの表示判定が完了したかどうか */
    private boolean mMigrationDialog;

    /** AutoReplayManagerクラスのインスタンス保持用 */
    private AutoReplayManager mAutoReplayManager;

    /** Threadクラスのインスタンス保持用 */
    private Thread mThread;

    /**
     * <pre>
     * MainActivityが終了状態から開始したときの処理。
     * </pre>
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.analysis_main);
        // The helpers are built before any view work: an empty detail-state bundle, an empty list
        // for prev/next switching, the replay runnable and the progress dialog. mMigrationDialog
        // starts false so onResume does not start replay until verifiedMigration allows it.
        mDetailActivityState = new Bundle();
        mPlayerSwingList = new ArrayList<SwingListItem>();
        mAutoReplayManager = new AutoReplayManager();
        mProgressDialog = DialogUtil.createProgressDialog(this);
        mMigrationDialog = false;

        // 基本的な画面のパーツを取得する処理
        mSeekBar = (SwingProgressSeekBar) findViewById(R.id.analysis_main_seekbar);
        mSurfaceView = (AnalysisMainGLSurfaceView) findViewById(R.id.analysis_main_rendersurface);
        Button btnOpenMenu = (Button) findViewById(R.id.analysis_main_btn_open_menu);
        Button btnNewSwing = (Button) findViewById(R.id.analysis_main_btn_new_swing);
        Button btnLibrary = (Button) findViewById(R.id.analysis_main_btn_library);
        mBtnCompare = (Button) findViewById(R.id.analysis_main_btn_compare);
        mBtnViewPoint = (Button) findViewById(R.id.analysis_main_btn_view);
        mBtnCheckPoint = (Button) findViewById(R.id.analysis_main_btn_checkpoint);
        Button btnGuide = (Button) findViewById(R.id.analysis_main_btn_guide);
        mBtnProperty = (Button) findViewById(R.id.analysis_main_btn_property);
 
        mDetailSpeed = (GolfParamButton) findViewById(R.id.analysis_main_golf_param_button_speed);
        mDetailFace = (GolfParamButton) findViewById(R.id.analysis_main_golf_param_button_face);
        mDetailRotation = (GolfParamButton) findViewById(R.id.analysis_main_golf_param_button_rotation);
        mDetailTempo = (GolfParamButton) findViewById(R.id.analysis_main_golf_param_button_tempo);
        mBtnReplay = (ToggleButton) findViewById(R.id.analysis_main_btn_replay);
        mBtnFocusSrc = (ToggleButton) findViewById(R.id.analysis_main_btn_focus_src);
        mBtnFocusTarget = (ToggleButton) findViewById(R.id.analysis_main_btn_focus_target);
        LinearLayout layoutSrc = (LinearLayout) findViewById(R.id.analysis_main_layout_focus_src);
        LinearLayout layoutTarget = (LinearLayout) findViewById(R.id.analysis_main_layout_focus_target);
        mBtnPrevSwing = (Button) findViewById(R.id.analysis_main_btn_prev_swing);
        mBtnNextSwing = (Button) findViewById(R.id.analysis_main_btn_next_swing);
        
        mSrcMeasureInfo = new SwingMeasureInfo(layoutSrc, R.color.primarya);
        mTargetMeasureInfo = new SwingMeasureInfo(layoutTarget, R.color.secondarya_03);
        
        // The display unit from the base class is pushed into each parameter button before any
        // value is set; onActivityResult repeats this after the settings screen returns.
        int dispUnit = super.getDispUnit();
        mDetailSpeed.setDispUnit(dispUnit);
        mDetailFace.setDispUnit(dispUnit);
        mDetailRotation.setDispUnit(dispUnit);
        mDetailTempo.setDispUnit(dispUnit);
        
        
        // イベントリスナの設定処理
        ViewGroup rootLayout = (ViewGroup) mSeekBar.getRootView();
        
        // プログレスダイアログの処理と同じ要領で、カバーレイヤをWindowに追加する。
        mCoverView = createCoverView();
        // The cover view is added to the root layout after the content, so it is drawn over the
        // other views. AutoReplayManager.preprocess makes it non-clickable and onResume makes it
        // clickable again.
        rootLayout.addView(mCoverView);

        // Navigation buttons, the property button and the four parameter buttons share
        // mOnClickListener, which uses the view ID both to pick the target screen and as the
        // request code.
        btnNewSwing.setOnClickListener(mOnClickListener);
        btnLibrary.setOnClickListener(mOnClickListener);
        mBtnCompare.setOnClickListener(mOnClickListener);
        mBtnViewPoint.setOnClickListener(mBtnViewClickListener);
        mBtnCheckPoint.setOnClickListener(mBtnCheckPointClickListener);
        btnOpenMenu.setOnClickListener(mBtnOpenMenuClickListener);
        btnGuide.setOnClickListener(mOnClickListener);
        mBtnProperty.setOnClickListener(mOnClickListener);
        mDetailSpeed.setOnClickListener(mOnClickListener);
        mDetailFace.setOnClickListener(mOnClickListener);
        mDetailRotation.setOnClickListener(mOnClickListener);
        mDetailTempo.setOnClickListener(mOnClickListener);
        mBtnPrevSwing.setOnClickListener(mBtnSwitchSwingClickListener);
        mBtnNextSwing.setOnClickListener(mBtnSwitchSwingClickListener);
        mBtnReplay.setOnCheckedChangeListener(mBtnReplayChangedChangeListener);
        mSeekBar.setOnSeekBarChangeListener(mSwingSeekBarChangedListener);
        
        // Only the five bottom-bar buttons get a widened touch area; each call posts its work, so
        // the rectangles are measured after layout.
        expandsHitRect(btnNewSwing);
        expandsHitRect(btnLibrary);
        expandsHitRect(mBtnCompare);
        expandsHitRect(mBtnViewPoint);
        expandsHitRect(mBtnCheckPoint);
        
        // Tapping either a focus toggle or its surrounding layout reaches the same logic: the
        // layout listener checks the toggle, which then fires mFocusChangedListener.
        mBtnFocusSrc.setOnCheckedChangeListener(mFocusChangedListener);
        mBtnFocusTarget.setOnCheckedChangeListener(mFocusChangedListener);
        layoutSrc.setOnClickListener(mFocusButtonParentClickListener);
        layoutTarget.setOnClickListener(mFocusButtonParentClickListener);
        // パン操作とピンチイン/ピンチアウト用のジェスチャーディテクタを生成する処理
        mFlingGestureDetector = new GestureDetector(this, mPanListener);
        mPinchGestureDetector = new ScaleGestureDetector(this, mPinchListener);

        // The surface view reports GL errors, rebuilt draw objects and view-point changes through
        // mINotifyInterface.
        mSurfaceView.setINotifyAnalysisMainProcessState(mINotifyInterface);

        // Starts on the latest swing with auto replay requested; the switch buttons are shown only
        // when that swing has data, since without data onTouchEvent ignores every touch.
        mSrcSwing = loadLatestSwingDisplayInfo();
        updateDisplayInfo(false, true);
        if (mSrcSwing.existsData()) {
            showSwitchSwingButton();
        }
    }

    /**
     * Activityの復帰時に呼び出される処理。
     * SurfaceViewクラスのonResumeを呼び出しレンダラの復帰処理を行い、
     * 通知表示やスイング表示の更新、自動再生スレッドの開始を行う。
     */
    public void onResume() {
        // The surface view resumes right after super so rendering restarts before the display
        // refresh below; the cover is made clickable again because the replay manager's preprocess
        // disables it.
        super.onResume();
        mSurfaceView.onResume();
        mCoverView.setClickable(true);
        updatePlayerName();
        
        TextView tvNotice = (TextView) findViewById(R.id.analysis_main_tv_new);
        TextView tvIcon = (TextView)findViewById(R.id.analysis_main_icon_exclamation);
        // At most one of the two badges is shown, and the unread-notice badge wins over the
        // firmware-update icon; the visible badge opens the menu when tapped.
        if(PreferenceAccessor.getSettingsNoticeFlag(this,
                PreferenceAccessor.getLoginUserId(this), super.getCountry())) {
            tvNotice.setOnClickListener(mBtnOpenMenuClickListener);
            tvNotice.setVisibility(View.VISIBLE);
            tvIcon.setVisibility(View.GONE);
        } else if (SensorUtil.isNeedFirmwareUpdate(this)) {
            tvIcon.setOnClickListener(mBtnOpenMenuClickListener);
            tvIcon.setVisibility(View.VISIBLE);
            tvNotice.setVisibility(View.GONE);
        }else{
            tvNotice.setVisibility(View.GONE);
            tvIcon.setVisibility(View.GONE);
        }
        
        // The menu dialog exists only after openMenuDialog has run once; its notice and firmware
        // badges are re-evaluated here because openMenuDialog sets them only when it first builds
        // the dialog.
        if (mMenuDialog != null
                && !PreferenceAccessor.getSettingsNoticeFlag(this, PreferenceAccessor.getLoginUserId(this), super.getCountry())) {
            TextView icon = (TextView) mMenuDialog.findViewById(R.id.analysis_main_dialog_tv_notice);
            icon.setVisibility(View.GONE);
        }
        
        if (mMenuDialog != null) {
            TextView icon =  (TextView) mMenuDialog.findViewById(R.id.analysis_main_icon_exclamation);
            if (SensorUtil.isNeedFirmwareUpdate(this)) {
                icon.setVisibility(View.VISIBLE);
            }
            else {
                icon.setVisibility(View.GONE);
            }
        } 
        // メニューダイアログ表示中の場合は診断ボタンの表示を更新する
        if(mMenuDialog != null && mMenuDialog.isShowing()) {
            // The diagnosis entry is only offered when the country code is "jp"; openMenuDialog
            // applies the same rule each time it shows the dialog.
            FrameLayout frameDiagnosis = (FrameLayout) (mMenuDialog.findViewById(R.id.analysis_main_dialog_frame_diagnosis));
            if (getCountry().equals("jp")) {
                frameDiagnosis.setVisibility(View.VISIBLE);
            } else {
                frameDiagnosis.setVisibility(View.GONE);
            }
        }
        
        // 表示中スイングのユーザが表示対象か確認する
        changeShowSwing();
        // 移行確認ダイアログの表示判定
        verifiedMigration();
        // Replay starts here only once verifiedMigration has decided no migration dialog is
        // pending; otherwise the dialog's cancel button, or the error dialog's button, starts it.
        // Each start wraps the same AutoReplayManager in a new Thread, since onPause shut the
        // previous run down.
        if(mMigrationDialog) {
            mThread = new Thread(mAutoReplayManager);
            mThread.start();
        }
        
        // レジュームしたときにチェックポイントのズーム設定値をSurfaceViewに設定する
        final float halfwayBackZoom = PreferenceAccessor.getCPHalfwayBackZoom(this);
        // The check-point zoom levels are read back from preferences, matching what onPause saved.
        final float topZoom = PreferenceAccessor.getCPTopZoom(this);
        mSurfaceView.setCPZoom(halfwayBackZoom, topZoom);
        
    }
    
    /**
     * Activityの一時停止時に呼び出される処理。
     * 自動再生を停止し、SurfaceViewクラスのonPause()メソッドを呼び出してレンダラのスリープ処理を行う。
     */
    public void onPause(){
        // Replay is shut down and the thread reference dropped before the surface pauses; a new
        // thread is made on the next resume. Unchecking the replay toggle also runs its listener,
        // which re-enables the focus and switch controls.
        super.onPause();
        mAutoReplayManager.shutdown();
        mThread = null;
        if (mBtnReplay.isChecked()) {
            mBtnReplay.setChecked(false);
        }
        mSurfaceView.onPause();
        
        // ポーズした時にチェックポイントのズーム設定値をアプリ設定に保存する
        PreferenceAccessor.setCPHalfwayBackZoom(this, mSurfaceView.getCPHalfwayBackZoom());
        // Saved here and read back in onResume, so the check-point zoom of the surface view
        // survives leaving the screen.
        PreferenceAccessor.setCPTopZoom(this, mSurfaceView.getCPTopZoom());
    }
    
    /* (非 Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Cancels the pending auto-hide and hides the switch buttons at once, without the
        // slide-out animation, so they are hidden when the screen comes back.
        super.onStop();
        cancelSwitchButtonHideAction();
        mBtnNextSwing.setVisibility(View.GONE);
        mBtnPrevSwing.setVisibility(View.GONE);
    }
    
    /**
     * <pre>
     * アプリ側でのバックキー対応処理。
     * </pre>
     * @see android.app.Activity#onBackPressed()
     */
    public void onBackPressed(){
        // If the screen is already unclickable, the back key does nothing. Otherwise the guard is
        // dropped while the exit dialog is up; confirming starts the startup screen with CLEAR_TOP
        // and an exit flag, and cancelling restores clickability.
        if(isClickable()) {
            setClickable(false);
            String dialogTitle = getResources().getString(CommonStrings.GENERAL_APP_EXIT_CONFIRMATION_TITLE);
            String dialogMSG = getResources().getString(CommonStrings.GENERAL_APP_EXIT_CONFIRMATION_MSG);
            String dialogPositiveBtn = getResources().getString(CommonStrings.GENERAL_APP_EXIT_CONFIRMATION_POSITIVE_BUTTON);
            String dialogCancelBtn = getResources().getString(CommonStrings.GENERAL_APP_EXIT_CONFIRMATION_CANCEL_BUTTON);
            
            showSimpleDialog(dialogTitle, dialogMSG, 
                    dialogPositiveBtn, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction("com.epson.mtgolf.intent.action.STARTUP_MAIN");
                            intent.putExtra("com.epson.mtgolf.extras.APP_EXIT" , true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }, 
                    dialogCancelBtn, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            setClickable(true);
                        }
                    },
                    null);
        }
    }
    
    protected void setClickable(boolean flag) {
        // The replay toggle is switched along with the base class state, so it is also blocked
        // while a dialog or another screen holds the guard.
        super.setClickable(flag);
        mBtnReplay.setClickable(flag);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 状態を復帰
        mCompared = savedInstanceState.getBoolean(KEY_SAVE_COMPARED_FLAG);
        // Swings are rebuilt from the saved user and swing IDs rather than from saved objects; the
        // target is loaded only when compare mode was saved, matching onSaveInstanceState.
        String srcUserId = savedInstanceState.getString(KEY_SAVE_SRC_USER_ID);
        mSrcSwing = loadSwingDisplayInfo(srcUserId, savedInstanceState.getInt(KEY_SAVE_SRC_SWING_ID));
        if (mCompared) {
            String targetUserId = savedInstanceState.getString(KEY_SAVE_TARGET_USER_ID);
            mTargetSwing = loadSwingDisplayInfo(targetUserId, savedInstanceState.getInt(KEY_SAVE_TARGET_SWING_ID));
        }
        // The check point is read now but applied only after the display refresh, because
        // updateDisplayInfo with save3DState false resets it to NONE.
        CHECK_POINT checkPoint = (CommonParameter.CHECK_POINT) savedInstanceState.getSerializable(KEY_SAVE_CURRENT_CHECK_POINT);
        mDetailActivityState = savedInstanceState.getBundle(KEY_SAVE_DETAIL_ACTIVITY_STATE);
        
        // 情報を更新し、現在のポイントとシークバーの更新を行う
        updateDisplayInfo(mCompared, false);
        
        // Called after the refresh so the view state the framework restores is applied last; the
        // surface index below is then taken from the seek bar.
        super.onRestoreInstanceState(savedInstanceState);
       
        // In compare mode the view point is forced back to FRONT after setCheckPoint.
        if (mSrcSwing.existsData()) {
            mSurfaceView.setSwingIndex(mSeekBar.getProgress());
            setCheckPoint(checkPoint);
            if (mCompared) {
                mSurfaceView.setViewPoint(VIEW_POINT.FRONT);
            }
            mSurfaceView.requestRender();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only IDs, the compare flag, the check point and the detail bundle are saved, and
        // onRestoreInstanceState reloads the swings from these IDs. Target keys are written only
        // in compare mode.
        outState.putBoolean(KEY_SAVE_COMPARED_FLAG, mCompared);
        outState.putString(KEY_SAVE_SRC_USER_ID, mSrcSwing.getUserId());
        outState.putInt(KEY_SAVE_SRC_SWING_ID, mSrcSwing.getSwingId());
        if (mCompared) {
            outState.putString(KEY_SAVE_TARGET_USER_ID, mTargetSwing.getUserId());
            outState.putInt(KEY_SAVE_TARGET_SWING_ID, mTargetSwing.getSwingId());
        }
        outState.putSerializable(KEY_SAVE_CURRENT_CHECK_POINT, mSurfaceView.getCurrentCheckPoint());
        outState.putBundle(KEY_SAVE_DETAIL_ACTIVITY_STATE, mDetailActivityState);
    }
    
    /**
     * ボタンの当たり判定を拡大するための処理。<br>
     * 横方向は親レイアウト幅の1/6ずつ広げ、縦方向は親レイアウトに合わせる。
     * 
     * @param view 展開する対象のView
     */
    private void expandsHitRect(View view) {
        // Runs after layout by posting to the parent, since hit rectangles are empty before that.
        // Top and bottom are copied from the parent's hit rectangle, while left and right grow by
        // a sixth of the parent width each; e.g. a 600-pixel-wide parent widens the button 100
        // pixels on each side. A parent keeps one TouchDelegate, so a later call for a sibling
        // replaces this one.
        final ViewGroup parentView = (ViewGroup) view.getParent();
        parentView.post(new Runnable() {
            @Override
            public void run() {
                final Rect parentHitRect = new Rect();
                parentView.getHitRect(parentHitRect);
                final Rect hitRect = new Rect();
                view.getHitRect(hitRect);
                int expand = parentHitRect.width() / 6;
                hitRect.left -= expand;
                hitRect.right += expand;
                hitRect.top = parentHitRect.top;
                hitRect.bottom = parentHitRect.bottom;
                
                TouchDelegate delegate = new TouchDelegate(hitRect, view);
                parentView.setTouchDelegate(delegate);
            }
        });
        
    }

    
    /**
     * インスタンス中のスイング情報と比較フラグを表示に反映する。
     * @param compared 比較モードかどうか
     * @param needsAutoPlay モーション表示を自動再生するかどうか
     */
    private void updateDisplayInfo(boolean compared, boolean needsAutoPlay) {
        // Plain refresh: the view point and check point are reset and the seek bar starts at its
        // maximum.
        updateDisplayInfo(compared, needsAutoPlay, false, 0);
    }
    
    /**
     * インスタンス中のスイング情報と比較フラグを表示に反映する。
     * @param compared 比較モードかどうか
     * @param needsAutoPlay モーション表示を自動再生するかどうか
     * @param save3DState 3D表示の状態（見る位置）を変更しないかどうか
     * @param initIndex スイングインデックスの初期位置。-1の場合はシークバーの最大値とする。
     */
    private void updateDisplayInfo(boolean compared, boolean needsAutoPlay, boolean save3DState, int initIndex) {
        // mCompared is assigned from the argument before anything else, so passing false also
        // leaves compare mode, and every later read of mCompared sees the new value.
        mCompared = compared;
        if (compared) {
            setCustomTitle(R.string.compare_main_title);
        } else {
            setCustomTitle(R.string.analysis_main_title);
        }
        
        // 利き手に応じたゴルファー画像設定
        ImageView imgRGolfer = (ImageView) findViewById(R.id.analysis_main_img_r_golfer);
        ImageView imgLGolfer = (ImageView) findViewById(R.id.analysis_main_img_l_golfer);
        
        // The source swing's hand picks the golfer image; the other one is hidden and mImgGolfer
        // points to the chosen one, which updateGolferImg and evalGolferScene then change. The
        // chosen image is not made visible here.
        if (mSrcSwing.isRightHand()) {
            mImgGolfer = imgRGolfer;
            imgLGolfer.setVisibility(View.GONE);
        }else{
            mImgGolfer = imgLGolfer;
            imgRGolfer.setVisibility(View.GONE);
        }
        
        // 基本的なSurfaceのセット部分
        mSurfaceView.setSwingHand(mSrcSwing.isRightHand());
        // Body and club values always come from the source swing, even in compare mode; target
        // values are set separately below.
        mSurfaceView.setClubType(mSrcSwing.getClubType());
        mSurfaceView.setShaftType(mSrcSwing.getShaftType());
        mSurfaceView.setClubLength(mSrcSwing.getClubLength());
        mSurfaceView.setHeight(mSrcSwing.getHeight());
        mSurfaceView.setSex(mSrcSwing.getSex());
        
        // The layout is switched before values are written; the buttons first show source values
        // with FOCUS_SWING.NONE, which uses the primary colour.
        refreshLayout(compared);
        setSwingResultValue(mSrcSwing.getSwingDataInfo(), CommonParameter.FOCUS_SWING.NONE);
        
        if (compared) {
            final SwingAnalysisResultInfo info1 = mSrcSwing.getSwingDataInfo();
            final SwingAnalysisResultInfo info2 = mTargetSwing.getSwingDataInfo();
            
            mSurfaceView.setCompared(true);
            mSurfaceView.setSwingDataInfo(info1);
            mSurfaceView.setTargetSwingDataInfo(info2);
            mSurfaceView.setTargetClubType(mTargetSwing.getClubType());
            mSurfaceView.setTargetClubLength(mTargetSwing.getClubLength());
            mSurfaceView.setTargetShaftType(mTargetSwing.getShaftType());
            mSurfaceView.setTargetHeight(mTargetSwing.getHeight());
            mSurfaceView.setTargetSex(mTargetSwing.getSex());
            
            // With save3DState the current view point and side point are kept and only the golfer
            // image is recomputed; otherwise the view resets to FRONT and the check point to NONE.
            if (save3DState) {
                final VIEW_POINT viewPoint = mSurfaceView.getCurrentViewPoint();
                final SIDE_VIEW_POINT sideViewPoint = mSurfaceView.getCurrentSideViewPoint();
                
                evalGolferScene(viewPoint, sideViewPoint);
            } else {
                mSurfaceView.setViewPoint(VIEW_POINT.FRONT);
                setCheckPoint(CHECK_POINT.NONE);
            }
            
            mSeekBar.setCmpSwingIndex(
                    new SwingIndex(info1.getAddressIndex(), info1.getTopIndex(), info1.getImpactIndex(), info1.getFinishIndex()),
                    new SwingIndex(info2.getAddressIndex(), info2.getTopIndex(), info2.getImpactIndex(), info2.getFinishIndex()));
            
            // initIndex -1 means the last frame: the seek bar moves to its maximum and that value
            // is given to the surface. Any other value, such as a check point frame from
            // getInitSwingIndex, is used as is for both.
            if (initIndex == -1) {
                mSeekBar.setProgress(mSeekBar.getMax());
                mSurfaceView.setSwingIndex(mSeekBar.getProgress());
            } else {
                mSeekBar.setProgress(initIndex);
                mSurfaceView.setSwingIndex(initIndex);
            }
            
            mSrcMeasureInfo.setSwingMeasureInfo(mSrcSwing.getName(), mSrcSwing.getMeasuredAt());
            mTargetMeasureInfo.setSwingMeasureInfo(mTargetSwing.getName(), mTargetSwing.getMeasuredAt());
            
            // In compare mode the prev/next list is built for the target user, because the switch
            // buttons then change the target swing.
            refreshSwingIdList(mTargetSwing.getUserId());
            updateControlEnablingState(true);
        } else {
            final SwingAnalysisResultInfo info = mSrcSwing.getSwingDataInfo();
            // A null result means the source swing has no analysis data: the surface is cleared
            // and redrawn, the seek bar gets all-zero phase indices and progress 0, the labels are
            // blanked and every data control is disabled.
            if (info != null) {
                mSurfaceView.setCompared(false);
                mSurfaceView.setSwingDataInfo(info);
                if (save3DState) {
                    final CommonParameter.VIEW_POINT viewPoint = mSurfaceView.getCurrentViewPoint();
                    final CommonParameter.SIDE_VIEW_POINT sideViewPoint = mSurfaceView.getCurrentSideViewPoint();
                    
                    evalGolferScene(viewPoint, sideViewPoint);
                } else {
                    mSurfaceView.setViewPoint(VIEW_POINT.FRONT);
                    setCheckPoint(CHECK_POINT.NONE);
                }
                
                mSeekBar.setSwingIndex(
                        new SwingIndex(info.getAddressIndex(), info.getTopIndex(), info.getImpactIndex(), info.getFinishIndex()));
                
                if (initIndex == -1) {
                    mSeekBar.setProgress(mSeekBar.getMax());
                    mSurfaceView.setSwingIndex(mSeekBar.getProgress());
                } else {
                    mSeekBar.setProgress(initIndex);
                    mSurfaceView.setSwingIndex(initIndex);
                }
                mSrcMeasureInfo.setSwingMeasureInfo(mSrcSwing.getName(), mSrcSwing.getMeasuredAt());
                
                refreshSwingIdList(mSrcSwing.getUserId());
                updateControlEnablingState(true);
            } else {
                mSurfaceView.setCompared(false);
                mSurfaceView.setSwingDataInfo(null);
                mSurfaceView.requestRender();
                
                mSurfaceView.setViewPoint(VIEW_POINT.FRONT);
                setCheckPoint(CHECK_POINT.NONE);
                
                mSeekBar.setSwingIndex(new SwingIndex(0, 0, 0, 0));
                mSeekBar.setProgress(0);
                
                mSrcMeasureInfo.clear();
                
                updateControlEnablingState(false);
                // mImgGolfer was assigned above, so this hides whichever hand's image was chosen.
                mImgGolfer.setVisibility(View.INVISIBLE);
            }
        }
        
        // Focus controls are refreshed after mCompared and the toggles settle, since their enabled
        // state depends on both.
        updateFocusControlsEnable();
        
        // Checking the replay toggle fires mBtnReplayChangedChangeListener, which restarts from
        // frame 0 if drawing had reached the end and resets the replay start time.
        if (needsAutoPlay && mSrcSwing.existsData()) {
            mBtnReplay.setChecked(true);
        }
    }
    
    /**
     * チェックポイントごとの初期インデックスを取得する。<br>
     * 比較モードの場合は、インパクト位置を合わせたオフセットを考慮する。
     * @param cp チェックポイント
     * @return チェックポイントに対応するモーション表示位置のインデックス
     */
    private int getInitSwingIndex(CHECK_POINT cp) {
        // Computes the frame for a check point. In compare mode the swing whose impact comes
        // earlier gets an offset equal to the impact gap, so both impacts fall on one shared
        // index; e.g. source impact 120 and target impact 100 give a target offset of 20, and a
        // target halfway-back index of 60 becomes 80. A focused source uses its own index plus
        // srcOffset; anything else, including no focus, uses the target. Other check points return
        // 0.
        int halfwayBackIndex = 0;
        int topIndex = 0;
        
        if (mCompared) {
            int srcAddressIndex = mSrcSwing.getSwingDataInfo().getAddressIndex();
            int srcImpactIndex = mSrcSwing.getSwingDataInfo().getImpactIndex();
            int targetAddressIndex = mTargetSwing.getSwingDataInfo().getAddressIndex();
            int targetImpactIndex = mTargetSwing.getSwingDataInfo().getImpactIndex();
            
            srcImpactIndex = srcAddressIndex + (srcImpactIndex - srcAddressIndex);   // アドレスにアドレスからインパクトまでの長さを加えたインデックス値
            targetImpactIndex = targetAddressIndex + (targetImpactIndex - targetAddressIndex);
            
            int srcOffset = 0;
            int targetOffset = 0;
            
            if (srcImpactIndex > targetImpactIndex) {
                targetOffset = srcImpactIndex - targetImpactIndex;
            } else {
                srcOffset = targetImpactIndex - srcImpactIndex;
            }
            
            
            if (mBtnFocusSrc.isChecked()) {
                halfwayBackIndex = mSrcSwing.getSwingDataInfo().getHalfwayBackIndex() + srcOffset;
                topIndex = mSrcSwing.getSwingDataInfo().getTopIndex() + srcOffset;
            } else {
                halfwayBackIndex = mTargetSwing.getSwingDataInfo().getHalfwayBackIndex() + targetOffset;
                topIndex = mTargetSwing.getSwingDataInfo().getTopIndex() + targetOffset;
            }
            
        } else {
            halfwayBackIndex = mSrcSwing.getSwingDataInfo().getHalfwayBackIndex();
            topIndex = mSrcSwing.getSwingDataInfo().getTopIndex();
        }
        
        int index;
        
        switch (cp) {
        case HALFWAY_BACK:
            index = halfwayBackIndex;
            break;
        case TOP:
            index = topIndex;
            break;
        default:
            index = 0;
            break;
        }
        
        return index;
    }
    
    /**
     * One switch for every control that needs swing data; it is called with false when the source
     * swing has no analysis result. The focus toggles and switch buttons are handled elsewhere.
     */
    private void updateControlEnablingState(boolean enabled) {
        mBtnCompare.setEnabled(enabled);
        mBtnReplay.setEnabled(enabled);
        mBtnViewPoint.setEnabled(enabled);
        mBtnCheckPoint.setEnabled(enabled);
        mBtnProperty.setEnabled(enabled);
        mDetailFace.setEnabled(enabled);
        mDetailSpeed.setEnabled(enabled);
        mDetailRotation.setEnabled(enabled);
        mDetailTempo.setEnabled(enabled);
        mSeekBar.setEnabled(enabled);
    }
    
    /**
     * 比較モードのオンオフで操作系のレイアウトを変更する。
     * @param compared 比較モードかそうでないか
     */
    private void refreshLayout(boolean compared) {
        // The property button shows only outside compare mode; the source focus toggle and the
        // target layout show only inside it. INVISIBLE rather than GONE keeps their space, so
        // surrounding views keep their positions when the mode changes.
        int visibility1;
        int visibility2;
        
        if (compared) {
            visibility1 = View.INVISIBLE;
            visibility2 = View.VISIBLE;
        } else {
            visibility1 = View.VISIBLE;
            visibility2 = View.INVISIBLE;
        }
        
        mBtnProperty.setVisibility(visibility1);
        
        mBtnFocusSrc.setVisibility(visibility2);
        LinearLayout layoutFocusTarget = (LinearLayout) findViewById(R.id.analysis_main_layout_focus_target);
        layoutFocusTarget.setVisibility(visibility2);
        
        // 比較ボタンの状態に合わせて表示を変化
        Button btnCompareButton = (Button) findViewById(R.id.analysis_main_btn_compare);
        TextView compareTextView = (TextView) findViewById(R.id.analysis_main_text_compare);
        // The compare button's background and caption flip between starting and ending a
        // comparison.
        if (compared) {
            btnCompareButton.setBackgroundResource(R.drawable.btn_compare_02);
            compareTextView.setText(R.string.general_exit_comparison);
        } else {
            btnCompareButton.setBackgroundResource(R.drawable.btn_compare_01);
            compareTextView.setText(R.string.general_compare);
        }
        
        // Leaving compare mode unchecks both focus toggles; callers that enter compare mode check
        // the source toggle themselves. The unchecking fires mFocusChangedListener with false,
        // which it ignores.
        if (!compared) {
            mBtnFocusSrc.setChecked(false);
            mBtnFocusTarget.setChecked(false);
        }
    }
    
    /**
     * バイオメカ解析結果を各ボタンに設定し文字列を表示
     * @param swingDataInfo バイオメカ解析結果
     * @param focus フォーカスしているスイング基準
     */
    private void setSwingResultValue(final SwingAnalysisResultInfo swingDataInfo, final FOCUS_SWING focus) {
        
        // With no result every button shows NaN. Head speed goes through
        // getDispUnitImpactHeadSpeed so it follows the chosen unit and is passed with the grip
        // ratio; the club rotation at the top index is passed as both arguments of the rotation
        // button.
        if (swingDataInfo != null) {
            mDetailFace.setValue(swingDataInfo.getImpactFaceAngle());
            float headSpeed = getDispUnitImpactHeadSpeed(swingDataInfo);
            mDetailSpeed.setValue(headSpeed, swingDataInfo.getGripRatio());
            float topRotaion = swingDataInfo.getClubRotation4Index(swingDataInfo.getTopIndex());
            mDetailRotation.setValue(topRotaion, topRotaion);
            mDetailTempo.setValue(swingDataInfo.getTempoRatio());
        } else {
            mDetailFace.setValue(Float.NaN);
            mDetailSpeed.setValue(Float.NaN);
            mDetailRotation.setValue(Float.NaN);
            mDetailTempo.setValue(Float.NaN);
        }
        
       
        // Values use the primary colour unless the target is focused, matching the colours of the
        // two name/date label blocks.
        int color = getResources().getColor(R.color.primarya);
        if (focus == FOCUS_SWING.TARGET) {
            color = getResources().getColor(R.color.secondarya_03);
        }
        mDetailFace.setValueTextColor(color);
        mDetailSpeed.setValueTextColor(color);
        mDetailRotation.setValueTextColor(color);
        mDetailTempo.setValueTextColor(color);
        
    }
    
    
    /**
     * 画面内でのタッチイベント発生時の最初に呼び出されるメソッドで<br>
     * このActivityでは画面内の矩形上でのタッチイベントで<br>
     * スイング切り替えボタンの表示・非表示を切り替えるために利用する。<br>
     * 
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        
        // タッチ座標の矩形が切り替えボタンに含まれるかどうかを判定するためのRectのインスタンス
        final Rect btnNextSwingRect = new Rect();
        // Runs before any child sees the event, so a press anywhere outside both switch buttons
        // hides them, including presses on other buttons.
        final Rect btnPrevSwingRect = new Rect();
        
        // 切り替えボタンの矩形情報を取得
        mBtnNextSwing.getGlobalVisibleRect(btnNextSwingRect);
        mBtnPrevSwing.getGlobalVisibleRect(btnPrevSwingRect);
        
        // タッチ座標を変数に保持
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();
        
        // タッチ座標が切り替えボタンの矩形に含まれない場合は非表示にする
        if (ev.getAction() == MotionEvent.ACTION_DOWN && 
            !btnNextSwingRect.contains(x, y) && !btnPrevSwingRect.contains(x, y)) {
            hideSwitchSwingButton();
        }
        
        // The event is always passed on, so hiding the buttons never consumes the touch.
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * 画面へのタッチでスイング切り替えボタンを表示させるための処理 <br>
     * ここではピンチイン/ピンチアウトやパン操作の処理についても<br>
     * ジェスチャーディテクタへイベントを渡す。
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached only for touches no child view consumed. With no swing data every touch is
        // ignored, so gestures and the switch buttons stay inactive.
        if (!mSrcSwing.existsData()) {
            return false;
        }

        // タップ判定処理
        final Rect reactRect = new Rect();
        final Rect measureInfoRect = new Rect();
        final Rect seekBarRect = new Rect();

        // The tap area is the surface view's rectangle cut down vertically to the band between the
        // bottom of the visible name/date block (target in compare mode, source otherwise) and the
        // top of the seek bar.
        mSurfaceView.getGlobalVisibleRect(reactRect);
        if (mCompared) {
            mTargetMeasureInfo.getGlobalVisibleRect(measureInfoRect);
        } else {
            mSrcMeasureInfo.getGlobalVisibleRect(measureInfoRect);
        }
        mSeekBar.getGlobalVisibleRect(seekBarRect);
        reactRect.top = measureInfoRect.bottom;
        reactRect.bottom = seekBarRect.top;
        
        // A touch counts as a tap when it lifts within 150 ms of going down; e.g. down at 1000 ms
        // and up at 1120 ms is a tap, up at 1200 ms is not.
        final long tapDuration = ev.getEventTime() - ev.getDownTime();
        if (tapDuration <= 150 && ev.getAction() == MotionEvent.ACTION_UP) {
            // シングルタップ相当の処理
            if (reactRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                // タップした座標が描画領域内の場合はボタンを表示する
                showSwitchSwingButton();
            }
        }
        
        // ピンチイン、ピンチアウトの処理
        mPinchGestureDetector.onTouchEvent(ev);
        
        // ピンチ操作中でない場合のみパン操作の処理を行う
        if (!mPinchGestureDetector.isInProgress()) {
            // Down and up also reach the surface view with zero deltas, so it learns where each
            // pan starts and ends; the moves in between come from onScroll in mPanListener.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mSurfaceView.handlePan(ev, 0f, 0f);
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                mSurfaceView.handlePan(ev, 0f, 0f);
            }
            mFlingGestureDetector.onTouchEvent(ev);
        }
        return true;
    }
    
    /**
     * メニューキーが押された場合にメニューダイアログを開く
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The menu key is consumed on both down and up, but only the up opens the menu; every
        // other key goes to the default handling.
        boolean ret = true;
        switch(event.getKeyCode()){
        case KeyEvent.KEYCODE_MENU:
            if(event.getAction() == KeyEvent.ACTION_UP){
                openMenuDialog();
            }
            break;
        default:
            ret = super.dispatchKeyEvent(event);
            break;
        }
        return ret;
    }

    @Override
    protected int getCustomTitle() {
        // Single-swing title; updateDisplayInfo swaps in the compare title while compared.
        return R.string.analysis_main_title;
    }
    
    @Override
    protected int getCustomTitleLayout() {
        return R.layout.title_analysis_main;
    }
    
    /**
     * 進度状況からゴルファー画像のレベルを切り替える。
     * 
     * @param currentProgress 進度状況
     */
    private void updateGolferImg(int currentProgress) {
        // Picks one of five image levels, the base from evalGolferScene plus a phase 0 to 4, by
        // comparing progress minus the focused swing's offset with its halfway-back, top, impact
        // and finish indices. E.g. base 5, halfway 40, top 80, impact 120, finish 200 and progress
        // 100 give 100 < 120, so level 7; the last phase starts one frame before finish, at 199.
        // In compare mode without source focus, the target swing and its offset are used.
        if (mSrcSwing.existsData()) {
            SwingAnalysisResultInfo swingDataInfo = mSrcSwing.getSwingDataInfo();
            int offset = 0;

            // 比較モード時はフォーカス中のスイングとそのオフセットを利用する
            if (mCompared) {
                if (mBtnFocusSrc.isChecked()) {
                    swingDataInfo = mSrcSwing.getSwingDataInfo();
                    offset = mSurfaceView.getSrcOffset();
                } else {
                    swingDataInfo = mTargetSwing.getSwingDataInfo();
                    offset = mSurfaceView.getTargetOffset();
                }
            }
            if (currentProgress - offset < swingDataInfo.getHalfwayBackIndex()) {
                mImgGolfer.setImageLevel(mCurrentGolferState + 0);
            } else if (currentProgress - offset < swingDataInfo.getTopIndex()) {
                mImgGolfer.setImageLevel(mCurrentGolferState + 1);
            } else if (currentProgress - offset < swingDataInfo.getImpactIndex()) {
                mImgGolfer.setImageLevel(mCurrentGolferState + 2);
            } else if (currentProgress - offset < swingDataInfo.getFinishIndex() - 1) {
                mImgGolfer.setImageLevel(mCurrentGolferState + 3);
            } else {
                mImgGolfer.setImageLevel(mCurrentGolferState + 4);
            }
        }
    }

    /**
     * 見る位置の情報をもとにゴルファー画像の状態を切り替える
     * 
     * @param viewPoint
     *            現在の見る位置
     * @param sidePoint
     *            現在の側面表示の視点値
     */
    private void evalGolferScene(CommonParameter.VIEW_POINT viewPoint, CommonParameter.SIDE_VIEW_POINT sidePoint) {
        // Sets the base level from the side view point and hand. The base values 0, 5, 10 and 15
        // are five apart, so each base plus the phase 0 to 4 of updateGolferImg falls in its own
        // band. POINT1 and POINT3 depend on the hand in opposite ways; POINT2 and any other point
        // give one base for both hands. Without data nothing changes.
        if (mSrcSwing.existsData()) {
            if (sidePoint == CommonParameter.SIDE_VIEW_POINT.POINT1) {
                if (mSrcSwing.isRightHand()) {
                    mCurrentGolferState = GOLFER_STATE1_RIGHT;
                } else {
                    mCurrentGolferState = GOLFER_STATE1_LEFT;
                }
            } else if (sidePoint == CommonParameter.SIDE_VIEW_POINT.POINT2) {
                if (mSrcSwing.isRightHand()) {
                    mCurrentGolferState = GOLFER_STATE2_RIGHT;
                } else {
                    mCurrentGolferState = GOLFER_STATE2_RIGHT;
                }
            } else if (sidePoint == CommonParameter.SIDE_VIEW_POINT.POINT3) {
                if (mSrcSwing.isRightHand()) {
                    mCurrentGolferState = GOLFER_STATE1_LEFT;
                } else {
                    mCurrentGolferState = GOLFER_STATE1_RIGHT;
                }
            } else {
                if (mSrcSwing.isRightHand()) {
                    mCurrentGolferState = GOLFER_STATE2_LEFT;
                } else {
                    mCurrentGolferState = GOLFER_STATE2_LEFT;
                }
            }
            // The golfer image is hidden for the TOP view point, then its level is recomputed for
            // the current seek bar position.
            if (viewPoint == VIEW_POINT.TOP) {
                mImgGolfer.setVisibility(View.INVISIBLE);
            } else {
                mImgGolfer.setVisibility(View.VISIBLE);
            }
            updateGolferImg(mSeekBar.getProgress());
        }
    }
    
    /**
     * 比較モードの際にフォーカスボタンの可否を設定する。<br>
     * 比較モードでなければフォーカスボタンは無効に、<br>
     * 比較モードであれば選択されていない側を再生中以外は有効化
     */
    private void updateFocusControlsEnable() {
        // In compare mode a checked side is disabled so tapping it again cannot uncheck it and
        // leave no focus, and both sides are disabled while replay runs. Outside compare mode all
        // four views are disabled. Each layout is enabled together with its toggle since either
        // can be tapped.
        LinearLayout layoutSrc = (LinearLayout) findViewById(R.id.analysis_main_layout_focus_src);
        LinearLayout layoutTarget = (LinearLayout) findViewById(R.id.analysis_main_layout_focus_target);
        if (mCompared) {
            boolean srcEnabled = mBtnFocusSrc.isChecked() || mBtnReplay.isChecked() ? false : true;
            boolean tarEnabled = mBtnFocusTarget.isChecked() || mBtnReplay.isChecked() ? false : true;
            mBtnFocusSrc.setEnabled(srcEnabled);
            mBtnFocusTarget.setEnabled(tarEnabled);
            layoutSrc.setEnabled(srcEnabled);
            layoutTarget.setEnabled(tarEnabled);
        } else {
            mBtnFocusSrc.setEnabled(false);
            mBtnFocusTarget.setEnabled(false);
            layoutSrc.setEnabled(false);
            layoutTarget.setEnabled(false);
        }
    }
    
    /**
     * メニューダイアログを開く。初回は生成して各ボタンのリスナを設定する。
     */
    private void openMenuDialog() {
        // The dialog is built once and reused; the later badge updates in onResume and
        // onActivityResult work on this same instance.
        if (mMenuDialog == null) {
            mMenuDialog = new Dialog(this, R.style.Theme_AnimAnalysisMainDialog);
            mMenuDialog.setContentView(R.layout.dilaog_menu_analysis_main);
            
            // ダイアログを画面全体の大きさにする
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = mMenuDialog.getWindow().getAttributes();
            lp.width = metrics.widthPixels;
            lp.height = metrics.heightPixels;
            
            Button btnSettings = (Button) mMenuDialog.findViewById(R.id.analysis_main_dialog_btn_settings);
            btnSettings.setOnClickListener(mOnClickListener);
            Button btnHelp = (Button) mMenuDialog.findViewById(R.id.analysis_main_dialog_btn_help);
            btnHelp.setOnClickListener(mOnClickListener);
            Button btnDiagnosis = (Button) mMenuDialog.findViewById(R.id.analysis_main_dialog_btn_diagnosis);
            btnDiagnosis.setOnClickListener(mOnClickListener);
            
            TextView tvNotice = (TextView) mMenuDialog.findViewById(R.id.analysis_main_dialog_tv_notice);
            // The notice entry gets a click handler only when there is an unread notice; otherwise
            // it is hidden.
            if (!PreferenceAccessor.getSettingsNoticeFlag(this, PreferenceAccessor.getLoginUserId(this),
                    super.getCountry())) {
                tvNotice.setVisibility(View.GONE);
            } else {
                tvNotice.setOnClickListener(mOnClickListener);
            }
            
            TextView icon = (TextView) mMenuDialog.findViewById(R.id.analysis_main_icon_exclamation);
            if (SensorUtil.isNeedFirmwareUpdate(this)) {
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            
            // ダイアログの外側を押した場合は閉じる
            LinearLayout parent = (LinearLayout) mMenuDialog.findViewById(R.id.analysis_main_dialog_layout);
            // Taps on the root layout outside the buttons close the menu and restore clickability,
            // which mBtnOpenMenuClickListener had turned off.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setClickable(true);
                    mMenuDialog.dismiss();
                }
            });
            // Clickability is restored once the dialog shows, so the menu's own buttons pass the
            // isClickable guard in mOnClickListener.
            mMenuDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    setClickable(true);
                }
            });
        }
        
        // If the menu is already showing, only clickability is restored, so a second open request
        // never leaves the screen locked.
        if (!mMenuDialog.isShowing()) {
            mMenuDialog.show();
            FrameLayout frameDiagnosis = (FrameLayout) (mMenuDialog.findViewById(R.id.analysis_main_dialog_frame_diagnosis));
            if (getCountry().equals("jp")) {
                frameDiagnosis.setVisibility(View.VISIBLE);
            } else {
                frameDiagnosis.setVisibility(View.GONE);
            }
        } else {
            setClickable(true);
        }
    }
    
    /** フォーカスボタンの親レイアウト押下時の処理 */
    private OnClickListener mFocusButtonParentClickListener = new View.OnClickListener() {
        // Only checks, never unchecks: tapping the layout of the side already focused changes
        // nothing, and a new check fires mFocusChangedListener.
        public void onClick(View v) {
            if(v.getId() == R.id.analysis_main_layout_focus_src) {
                mBtnFocusSrc.setChecked(true);
            } else
            if(v.getId() == R.id.analysis_main_layout_focus_target) {
                mBtnFocusTarget.setChecked(true);
            }
        }
    };
    
    /** フォーカスボタンの状態変更時に利用するリスナ。 */
    private CompoundButton.OnCheckedChangeListener mFocusChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a side becoming checked is handled; unchecking the other side below fires this
            // listener again with false, which is ignored.
            if (isChecked) {
                // 選択された側と反対のフォーカスボタンを解除する
                if (isChecked && buttonView == mBtnFocusSrc) {
                    mBtnFocusTarget.setChecked(false);
                } else if (isChecked && buttonView == mBtnFocusTarget) {
                    mBtnFocusSrc.setChecked(false);
                }

                // The focused swing's values and colour go to the parameter buttons, and the
                // surface is told which swing is focused.
                int offset = 0;
                SwingAnalysisResultInfo infoForFocus = null;
                if (mBtnFocusSrc.isChecked()) {
                    infoForFocus = mSrcSwing.getSwingDataInfo();
                    offset = mSurfaceView.getSrcOffset();
                    mSurfaceView.setFocus(CommonParameter.FOCUS_SWING.SOURCE);
                    setSwingResultValue(infoForFocus, CommonParameter.FOCUS_SWING.SOURCE);
                } else if (mBtnFocusTarget.isChecked()) {
                    infoForFocus = mTargetSwing.getSwingDataInfo();
                    offset = mSurfaceView.getTargetOffset();
                    mSurfaceView.setFocus(CommonParameter.FOCUS_SWING.TARGET);
                    setSwingResultValue(infoForFocus, CommonParameter.FOCUS_SWING.TARGET);
                }
                
                // The seek bar and surface move to the focused swing's frame for the current check
                // point plus its offset from the surface view, while NONE and VZONE go to frame 0.
                // E.g. target focused, top index 90 and target offset 15 give frame 105.
                int index = 0;
                switch (mSurfaceView.getCurrentCheckPoint()) {
                case NONE:
                    index = 0;
                    break;
                case VZONE:
                    index = 0;
                    break;
                case HALFWAY_BACK:
                    if (infoForFocus != null) {
                        index = infoForFocus.getHalfwayBackIndex() + offset;
                    }
                    break;
                case TOP:
                    if (infoForFocus != null) {
                        index = infoForFocus.getTopIndex() + offset;
                    }
                    break;
                default:
                    break;
                }
                mSeekBar.setProgress(index);
                mSurfaceView.setSwingIndex(index);
                mSurfaceView.requestRender();

                // Refreshed last, after both toggles have their final state.
                updateFocusControlsEnable();
            }
        }
    };
    
    /** メニューを開くためのクリックリスナ*/
    private OnClickListener mBtnOpenMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The guard is cleared here and restored by the menu dialog's show, outside-tap or
            // already-showing paths.
            if(isClickable()) {
                setClickable(false);
                openMenuDialog();
            }
        }
    };
    
    /** シークバー操作時のリスナ */
    private SeekBar.OnSeekBarChangeListener mSwingSeekBarChangedListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags stop replay and move the surface; progress set by code, such as by
            // AutoReplayManager, has already set the surface. The golfer image follows every
            // change.
            if (fromUser) {
                // ユーザ操作の場合は再生を止めて表示位置を合わせる
                mBtnReplay.setChecked(false);
                mSurfaceView.setSwingIndex(progress);
                mSurfaceView.requestRender();
            }
            updateGolferImg(progress);
        }
    };
    
    /** モーション表示切替ボタンの状態変更時のリスナ */
    private CompoundButton.OnCheckedChangeListener mBtnReplayChangedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Switching swings is blocked while replay runs, and focus controls are refreshed
            // because replay disables them.
            updateFocusControlsEnable();
            mBtnNextSwing.setEnabled(!isChecked);
            mBtnPrevSwing.setEnabled(!isChecked);
            if (isChecked) {
                // 描画が最後まで進んでいる場合は先頭から再生する
                if (mSurfaceView.isDrawFinish()) {
                    mSurfaceView.setSwingIndex(0);
                    mSeekBar.setProgress(0);
                }
                mAutoReplayManager.clearStartReplayTime();
            }
        }
    };
    
    /** メニューダイアログ */
    private Dialog mMenuDialog;
    
    /** 共通に利用されるクリックリスナ */
    private OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The guard blocks double taps; within this listener only the compare-exit path turns
            // it back on.
            if(isClickable()) {
                setClickable(false);
                Intent intent = new Intent();
                // 別アクティビティを開く際のリクエストコードをViewIDで指定

                FOCUS_SWING focus = CommonParameter.FOCUS_SWING.SOURCE;
                // The detail screen is told the target is focused only when its toggle is checked;
                // with no focus it receives SOURCE.
                if (mBtnFocusTarget.isChecked()) {
                    focus = CommonParameter.FOCUS_SWING.TARGET;
                }
                // The view ID doubles as the request code, so onActivityResult can tell which
                // button started each screen.
                int requestCode = v.getId();

                switch (v.getId()) {
                case R.id.analysis_main_btn_new_swing:
                    intent.setAction("com.epson.mtgolf.intent.action.MEASUREMENT_MAIN");
                    // ストラップ使用のダイアログを表示した場合はダイアログから遷移する
                    if(showStrapMessage(intent, requestCode)) {
                        // When showStrapMessage returns true, the measurement screen is started
                        // from the strap dialog's button, or not at all after a DB error, so
                        // nothing more happens here.
                        return;
                    }
                    break;
                case R.id.analysis_main_btn_library:
                    intent.setAction("com.epson.mtgolf.intent.action.LIBRARY_MAIN");
                    
                    // The library is told the current mode and the source swing, plus the target
                    // swing in compare mode; its choice comes back under mode-specific keys read
                    // in onActivityResult.
                    intent.putExtra("com.epson.mtgolf.extras.LIBRARY_COMPARE_MODE", mCompared);
                    intent.putExtra("com.epson.mtgolf.extras.LIBRARY_SOURCE_SWING_ID", mSrcSwing.getSwingId());
                    intent.putExtra("com.epson.mtgolf.extras.KEY_LIBRARY_SOURCE_SWING_USER_ID", mSrcSwing.getUserId());
                    if (mCompared) {
                        intent.putExtra("com.epson.mtgolf.extras.LIBRARY_TARGET_SWING_ID", mTargetSwing.getSwingId());
                        intent.putExtra("com.epson.mtgolf.extras.KEY_LIBRARY_TARGET_SWING_USER_ID", mTargetSwing.getUserId());
                    }
                    break;
                case R.id.analysis_main_btn_compare:
                    // Leaving compare mode needs no other screen: replay stops, the display is
                    // rebuilt for the source swing alone with the 3D view kept, and the detail
                    // screen's saved compare state is dropped. mCompared is cleared before
                    // getInitSwingIndex runs, so the check point frame is the source swing's own,
                    // without offsets.
                    if(mCompared) {
                        // メイン画面での表示も消す
                        mBtnReplay.setChecked(false);
                        mCompared = false;
                        final CHECK_POINT checkPoint = mSurfaceView.getCurrentCheckPoint();
                        updateDisplayInfo(false, false, true, getInitSwingIndex(checkPoint));
                        mSurfaceView.requestRender();
                        // 詳細画面の比較状態を破棄する。
                        mDetailActivityState.remove("com.epson.mtgolf.extras.COMPARE_SAVE_STATE");
                        setClickable(true);
                        return;
                    } else {
                        // Entering compare mode goes through the library in compare mode; the
                        // comparison starts only when it returns RESULT_OK with a target that has
                        // data.
                        intent.setAction("com.epson.mtgolf.intent.action.LIBRARY_MAIN");
                        intent.putExtra("com.epson.mtgolf.extras.LIBRARY_COMPARE_MODE", true);
                        intent.putExtra("com.epson.mtgolf.extras.LIBRARY_SOURCE_SWING_ID", mSrcSwing.getSwingId());
                        intent.putExtra("com.epson.mtgolf.extras.KEY_LIBRARY_SOURCE_SWING_USER_ID", mSrcSwing.getUserId());                        
                    }
                    break;
                case R.id.analysis_main_btn_property:
                    intent.setAction("com.epson.mtgolf.intent.action.ANALYSIS_PROPERTY");
                    intent.putExtra("com.epson.mtgolf.extras.ANALYSIS_PROPERTY_SWING_ID", mSrcSwing.getSwingId());
                    break;
                case R.id.analysis_main_golf_param_button_face:
                case R.id.analysis_main_golf_param_button_speed:
                case R.id.analysis_main_golf_param_button_rotation:
                case R.id.analysis_main_golf_param_button_tempo:
                    intent.setAction("com.epson.mtgolf.intent.action.ANALYSIS_DETAIL");
                    // The bundle last returned by the detail screen is sent back with the request;
                    // it is replaced on every return and has keys removed when swings change.
                    intent.putExtras(mDetailActivityState);
                    final int FIRST_VIEW_SPEED = 1;
                    final int FIRST_VIEW_FACE = 0;
                    final int FIRST_VIEW_ROTATION = 2;
                    final int FIRST_VIEW_TEMPO = 3;
                    
                    // The first page index comes from the pressed button: face 0, speed 1,
                    // rotation 2, tempo 3.
                    int viewIndex = FIRST_VIEW_FACE;
                    if(v.getId() == R.id.analysis_main_golf_param_button_speed) {
                        viewIndex = FIRST_VIEW_SPEED;
                    } else if(v.getId() == R.id.analysis_main_golf_param_button_rotation) {
                        viewIndex = FIRST_VIEW_ROTATION;
                    } else if(v.getId() == R.id.analysis_main_golf_param_button_tempo) {
                        viewIndex = FIRST_VIEW_TEMPO;
                    }
                    
                    intent.putExtra("com.epson.mtgolf.extras.FIRST_VIEW_INDEX", viewIndex);
                    intent.putExtra("com.epson.mtgolf.extras.ANALYSIS_DETAIL_VIEW_MODE", mCompared);
                    
                    intent.putExtra("com.epson.mtgolf.extras.SRC_USER_ID", mSrcSwing.getUserId());
                    intent.putExtra("com.epson.mtgolf.extras.SRC_SWING_ID_INFO", mSrcSwing.getSwingId());
                    
                    if (mCompared) {
                        intent.putExtra("com.epson.mtgolf.extras.COMPARE_DETAIL_FOCUS", focus);
                        intent.putExtra("com.epson.mtgolf.extras.TARGET_USER_ID", mTargetSwing.getUserId());
                        intent.putExtra("com.epson.mtgolf.extras.TARGET_SWING_ID_INFO", mTargetSwing.getSwingId());
                    }
                    break;
                    
                case R.id.analysis_main_dialog_btn_settings:
                    intent.setAction("com.epson.mtgolf.intent.action.SETTINGS_MAIN");
                    break;
                case R.id.analysis_main_dialog_btn_help:
                case R.id.analysis_main_dialog_tv_notice:
                    intent.setAction("com.epson.mtgolf.intent.action.SETTINGS_HELP");
                    break;
                case R.id.analysis_main_dialog_btn_diagnosis:
                    // The diagnosis page opens through ACTION_VIEW in whatever app handles the
                    // URI.
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(URI_SWING_DIAGNOSIS);
                    break;
                case R.id.analysis_main_btn_guide:
                    intent.setAction("com.epson.mtgolf.intent.action.GUIDE");
                    break;
                default:
                    break;

                }
                
                // Every case that does not return reaches this call; an unmatched view ID starts
                // an intent with no action.
                startActivityForResult(intent, requestCode);
            }
        }
    };

    /**
     * 見る位置ボタンの切り替えクリック時の処理。<br>
     * 切替はFront→Target→Topで一周するトグルとして実装
     */
    private OnClickListener mBtnViewClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Cycles FRONT, TARGET, TOP and back to FRONT; any other current value also goes to
            // FRONT.
            VIEW_POINT nextPoint = VIEW_POINT.FRONT;
            
            final VIEW_POINT currentPoint = mSurfaceView.getCurrentViewPoint();
            if (currentPoint == VIEW_POINT.FRONT) {
                nextPoint = VIEW_POINT.TARGET;
            } else if (currentPoint == VIEW_POINT.TARGET) {
                nextPoint = VIEW_POINT.TOP;
            }
            
            mSurfaceView.setViewPoint(nextPoint);
            mSurfaceView.requestRender();
        }
    };
    
    
    /**
     * チェックポイントボタンのクリックリスナ
     * チェックポイントを循環させる処理
     * インデックスを変更したときの事も考慮し、インデクスの変更処理も実行する
     */
    private OnClickListener mBtnCheckPointClickListener 
        = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cycles NONE, VZONE, HALFWAY_BACK, TOP and back to NONE. Moving to HALFWAY_BACK or
            // TOP jumps to that phase's frame and stops a running replay; in compare mode the
            // focused swing's index plus its offset is used, and with neither side focused the
            // frame is 0.
            final CHECK_POINT currentPoint = mSurfaceView.getCurrentCheckPoint();
            CHECK_POINT nextPoint = CHECK_POINT.NONE;
            
            if (currentPoint == CHECK_POINT.NONE) {
                nextPoint = CHECK_POINT.VZONE;
            } else if (currentPoint == CHECK_POINT.VZONE) {
                nextPoint = CHECK_POINT.HALFWAY_BACK;
                int currentIndex = 0;
                
                if (mCompared) {
                    if (mBtnFocusSrc.isChecked()) {
                        currentIndex = mSrcSwing.getSwingDataInfo().getHalfwayBackIndex();
                        currentIndex += mSurfaceView.getSrcOffset();
                    } else if (mBtnFocusTarget.isChecked()) {
                        currentIndex = mTargetSwing.getSwingDataInfo().getHalfwayBackIndex();
                        currentIndex += mSurfaceView.getTargetOffset();
                    }
                } else {
                    currentIndex = mSrcSwing.getSwingDataInfo().getHalfwayBackIndex();
                }
                // モーション中にチェックポイントを操作したときのみ、モーションを停止する
                if (mBtnReplay.isChecked()) {
                    mBtnReplay.setChecked(false);
                }
                mSeekBar.setProgress(currentIndex);
                mSurfaceView.setSwingIndex(currentIndex);
            } else if (currentPoint == CHECK_POINT.HALFWAY_BACK) {
                nextPoint = CHECK_POINT.TOP;
                int currentIndex = 0;
                
                if (mCompared) {
                    if (mBtnFocusSrc.isChecked()) {
                        currentIndex = mSrcSwing.getSwingDataInfo().getTopIndex();
                        currentIndex += mSurfaceView.getSrcOffset();
                    } else if (mBtnFocusTarget.isChecked()) {
                        currentIndex = mTargetSwing.getSwingDataInfo().getTopIndex();
                        currentIndex += mSurfaceView.getTargetOffset();
                    }
                } else {
                    currentIndex = mSrcSwing.getSwingDataInfo().getTopIndex();
                }

                // モーション中にチェックポイントを操作したときのみ、モーションを停止する
                if (mBtnReplay.isChecked()) {
                    mBtnReplay.setChecked(false);
                }
                mSeekBar.setProgress(currentIndex);
                mSurfaceView.setSwingIndex(currentIndex);
            }
            
            // setCheckPoint runs after the index change so the label and view-point controls match
            // the new point.
            setCheckPoint(nextPoint);
            mSurfaceView.requestRender();
        }
        
    };
    /**
     * チェックポイントのボタンとテキスト表示、描画状態を加味して
     * 指定種類に合わせたビュー設定を行う。
     * @param checkPoint 表示ビューを変更するチェックポイント種類
     */
    private void setCheckPoint(CHECK_POINT checkPoint) {
        // Every change of check point in this class goes through here, so the surface, the
        // view-point controls and the label stay in agreement.
        mSurfaceView.setCheckPoint(checkPoint);
        
        if (checkPoint == CHECK_POINT.HALFWAY_BACK || checkPoint == CHECK_POINT.TOP) {
            findViewById(R.id.analysis_main_layout_view).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.analysis_main_layout_view).setVisibility(View.VISIBLE);
        }
        
        // Each label resource matches by name the point the check point button moves to next; e.g.
        // at VZONE the halfway-back string is shown, and at TOP the normal one.
        String str = "";
        if (checkPoint == CHECK_POINT.VZONE) {
            str = getString(R.string.analysis_check_pointhwb);
        } else if (checkPoint == CHECK_POINT.HALFWAY_BACK) {
            str = getString(R.string.analysis_check_point_top);
        } else if (checkPoint == CHECK_POINT.TOP) {
            str = getString(R.string.analysis_check_point_normal);
        } else {
            str = getString(R.string.analysis_check_pointv_zone);
        }
        
        TextView textView = (TextView) findViewById(R.id.analysis_main_txt_checkpoint);
        textView.setText(str);
    }
    
    // データ処理部分

    /**
     * 別Activityから戻ってきた場合に呼び出されるコールバック。<br>
     * 計測、ライブラリ、詳細解析、設定などの呼び出し元に合わせた表示情報の更新を行う。
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Dispatches on the view ID that mOnClickListener used as request code.
        SwingInfo swingInfo = null;
        switch (requestCode) {
        case R.id.analysis_main_btn_new_swing:
            // After a new measurement the latest swing becomes the source. If the comparison's
            // target swing no longer exists, it is replaced or compare mode ends, and the source
            // focus is checked; the display then refreshes with auto replay in whichever mode
            // remains.
            if (resultCode == RESULT_OK) {
                // 計測後のフローとして、最新のスイングを呼び出す
                try {
                    mSrcSwing = loadLatestSwingDisplayInfo();
                    if (setDefualtTargetSwing()) {
                        mBtnFocusSrc.setChecked(true);
                    }
                    updateDisplayInfo(mCompared, true);
                } catch (DBAccessFatalException e) {
                    handleDBAccessFatalException(e, DBHandle.GET);
                }
            }
            break;
        case R.id.analysis_main_btn_library:
            if (resultCode == RESULT_OK) {
                // 比較モードと非比較モードで受け取るキーが違うのでここで分ける
                int swingId;
                String userId;
                // The library returns the target under compare keys and the source under view
                // keys; an absent ID reads as 0.
                if(mCompared) {
                    userId = data.getStringExtra("com.epson.mtgolf.extras.LIBRARY_VIEW_TARGET_USER_ID");
                    swingId = data.getIntExtra("com.epson.mtgolf.extras.LIBRARY_VIEW_COMPARE_ID", 0);
                } else {
                    userId = data.getStringExtra("com.epson.mtgolf.extras.LIBRARY_VIEW_SOURCE_USER_ID");
                    swingId = data.getIntExtra("com.epson.mtgolf.extras.LIBRARY_VIEW_SWING_ID", 0);
                }
                
                // Only a swing with data triggers the refresh and drops the detail screen's saved
                // state for that mode; in compare mode the source focus is checked for the new
                // target.
                boolean willInvalidate = true;
                if(mCompared) { // データ表示できるものかを確認
                    mTargetSwing = loadSwingDisplayInfo(userId, swingId);
                    
                    willInvalidate = mTargetSwing.existsData();
                    if(willInvalidate) {
                        mDetailActivityState.remove("com.epson.mtgolf.extras.COMPARE_SAVE_STATE");
                        mBtnFocusSrc.setChecked(true);
                    }
                } else {
                    mSrcSwing = loadSwingDisplayInfo(userId, swingId);
                    // データ表示できるものかを確認
                    willInvalidate = mSrcSwing.existsData();
                    if(willInvalidate) {
                        mDetailActivityState.remove("com.epson.mtgolf.extras.ANALYSIS_SAVE_STATE");
                    }
                }
                
                if(willInvalidate) {
                    LogUtil.v("M-Tracer", "Main swingId: " + swingId);
                    updateDisplayInfo(mCompared, true);
                }
            } else {
                // 表示中のスイングが削除されていた場合は最新のスイングを表示する
                if (!mCompared && getDao() != null) {
                    // On cancel, the source swing is looked up again, and if it was deleted the
                    // latest swing is shown. The switch list is rebuilt either way so prev/next
                    // use the current set of swings.
                    try {
                        swingInfo = getDao().getSwingInfo(mSrcSwing.getSwingId());
                        if (swingInfo == null) {
                            mSrcSwing = loadLatestSwingDisplayInfo();
                            updateDisplayInfo(false, true);
                        }
                    } catch (DBAccessFatalException e) {
                        handleDBAccessFatalException(e, DBHandle.GET);
                    }
                }
                if (mCompared) {
                    refreshSwingIdList(mTargetSwing.getUserId());
                } else {
                    refreshSwingIdList(mSrcSwing.getUserId());
                }
            }
            break;
        case R.id.analysis_main_btn_compare:
            // A comparison starts only when the library returns a target with data; the source
            // focus is checked before refreshing in compare mode.
            if (resultCode == RESULT_OK) {
                String targetUserId = data.getStringExtra("com.epson.mtgolf.extras.LIBRARY_VIEW_TARGET_USER_ID");
                int swingId = data.getIntExtra("com.epson.mtgolf.extras.LIBRARY_VIEW_COMPARE_ID", 0);

                mTargetSwing = loadSwingDisplayInfo(targetUserId, swingId);
                if (mTargetSwing.existsData()) {
                    mBtnFocusSrc.setChecked(true);
                    LogUtil.v("M-Tracer", "Main CompareswingId: " + swingId);
                    updateDisplayInfo(true, true);
                }
            }
            break;
        case R.id.analysis_main_golf_param_button_face:
        case R.id.analysis_main_golf_param_button_speed:
        case R.id.analysis_main_golf_param_button_rotation:
        case R.id.analysis_main_golf_param_button_tempo:
            // The detail screen reports which swing it last focused, and the matching toggle is
            // checked here; its whole extras bundle is kept for the next visit.
            if (mCompared) {
                FOCUS_SWING focus = (FOCUS_SWING) data.getSerializableExtra("com.epson.mtgolf.extras.CURRENT_FOCUS");
                if (focus == CommonParameter.FOCUS_SWING.SOURCE) {
                    mBtnFocusSrc.setChecked(true);
                } else if (focus == CommonParameter.FOCUS_SWING.TARGET) {
                    mBtnFocusTarget.setChecked(true);
                }
            }
            mDetailActivityState = data.getExtras();
            break;
            
        case R.id.analysis_main_dialog_btn_settings:    
            // After settings, the login user's height, sex and name are copied into whichever
            // displayed swing belongs to that user; a DB failure is only logged. Only source
            // values are pushed to the surface here.
            String loginUserId = PreferenceAccessor.getLoginUserId(this);
            if (loginUserId != null && getDao() != null) {
                try {
                    ProfileInfo profile = getDao().getProfileInfo(loginUserId);
                    AccountInfo account = getDao().getAccountInfo(loginUserId);
                    if (loginUserId.equals(mSrcSwing.getUserId())) { // 計測者がログインユーザーと一致
                        mSrcSwing.setHeight(profile.getHeight());
                        mSrcSwing.setSex(account.getSex());
                        mSrcSwing.setName(profile.getName());
                    }
                    if (mCompared) {
                        if (loginUserId.equals(mTargetSwing.getUserId())) { // 計測者がログインユーザーと一致
                            mTargetSwing.setHeight(profile.getHeight());
                            mTargetSwing.setSex(account.getSex());
                            mTargetSwing.setName(profile.getName());
                        }
                    }
                    // SurfaceViewに反映して再描画する。
                    mSurfaceView.setHeight(mSrcSwing.getHeight());
                    mSurfaceView.setSex(mSrcSwing.getSex());
                    mSurfaceView.requestRender();
                } catch (DBAccessFatalException e) {
                    LogUtil.e("M-Tracer", e.getLocalizedMessage(), e);
                }
                
                // The display unit may have changed in settings, so it is pushed again and the
                // focused swing's values are rewritten with their colour.
                int dispUnit = super.getDispUnit();
                mDetailSpeed.setDispUnit(dispUnit);
                mDetailFace.setDispUnit(dispUnit);
                mDetailRotation.setDispUnit(dispUnit);
                mDetailTempo.setDispUnit(dispUnit);
                
                SwingAnalysisResultInfo swingDataInfo = null;
                if (mCompared) {
                    if (mBtnFocusSrc.isChecked()) {
                        swingDataInfo = mSrcSwing.getSwingDataInfo();
                        setSwingResultValue(swingDataInfo, CommonParameter.FOCUS_SWING.SOURCE);
                    } else if (mBtnFocusTarget.isChecked()) {
                        swingDataInfo = mTargetSwing.getSwingDataInfo();
                        setSwingResultValue(swingDataInfo, CommonParameter.FOCUS_SWING.TARGET);
                    }
                } else {
                    swingDataInfo = mSrcSwing.getSwingDataInfo();
                    setSwingResultValue(swingDataInfo, CommonParameter.FOCUS_SWING.SOURCE);
                }

                // The menu's notice badge is only turned on here; turning it off happens in
                // onResume.
                if (PreferenceAccessor.getSettingsNoticeFlag(this,PreferenceAccessor.getLoginUserId(this), super.getCountry())) {
                    TextView icon = (TextView) mMenuDialog.findViewById(R.id.analysis_main_dialog_tv_notice);
                    icon.setVisibility(View.VISIBLE);
                }
                
                break; 
            }
        }
    }

    /**
     * 指定ユーザのスイング一覧をフィルタ条件に従って取得し、<br>
     * スイング切り替えに利用するリストを更新する。
     * 
     * @param userId 検索対象ユーザID
     */
    private void refreshSwingIdList(String userId) {
        // Rebuilds the prev/next list for one user using the login user's saved library filter, or
        // an empty filter with no login user. Each library group's entries are appended in the
        // order the DAO returns them, which mBtnSwitchSwingClickListener walks. A null user ID
        // leaves the old list untouched.
        if (userId != null) {
            try {
                mPlayerSwingList.clear();
                String loginUserId = PreferenceAccessor.getLoginUserId(this);
                SwingFilterInfo filter = new SwingFilterInfo();
                if(loginUserId != null) {
                    filter = getDao().getSwingFilter(loginUserId);
                }
                
                if (filter.getFromMeasuredAt() != null) {
                    filter.setFromMeasuredAt(FormatterUtil.setDate2FirstTimestamp(filter.getFromMeasuredAt()));
                }
                if (filter.getToMeasuredAt() != null) {
                    filter.setToMeasuredAt(FormatterUtil.setDate2LastTimestamp(filter.getToMeasuredAt()));
                }

                // 該当ユーザのスイングをすべて取得する
                List<SwingLibraryViewInfo> swingInfoList = getDao().getSwingInfoList(userId, filter);

                for (SwingLibraryViewInfo swingInfo : swingInfoList) {
                    List<SwingListItem> list = swingInfo.getSwingList();
                    for (SwingListItem l : list) {
                        mPlayerSwingList.add(l);
                    }
                }
            } catch (DBAccessFatalException e) {
                handleDBAccessFatalException(e, DBHandle.GET);
            }
        }
    }
    
    /** 
     * スイング切り替えボタンを表示します。<br>
     * 表示後5000milliSecondsの間にユーザーから何も操作が無かった場合
     * ボタンが非表示になります。
     */
    private void showSwitchSwingButton() {
        // Runs when either button is not shown: both become visible, slide in, and a hide is
        // scheduled SWITCH_BUTTON_HIDE_DELAY (5000 ms) later.
        if (!mBtnPrevSwing.isShown() || !mBtnNextSwing.isShown()) {
            mBtnNextSwing.setVisibility(View.VISIBLE);
            mBtnPrevSwing.setVisibility(View.VISIBLE);

            // next swingアニメーションをセット
            final Animation nextSwingAnim = AnimationUtils.loadAnimation(this, R.anim.next_swing_btn_slide_in);
            // prev swingアニメーションをセット
            final Animation prevSwingAnim = AnimationUtils.loadAnimation(this, R.anim.prev_swing_btn_slide_in);
            mBtnNextSwing.startAnimation(nextSwingAnim);
            mBtnPrevSwing.startAnimation(prevSwingAnim);
            postSwitchButtonHideAction();
        }
    }
    
    
    /**
     * スイング切り替えボタンを隠します。<br>
     * 切り替えボタンを隠すのにスライドアウトアニメーションを実行しています。
     */
    private void hideSwitchSwingButton() {
        // Acts only when a button is shown and at least one has no animation attached, so an
        // ongoing slide is not restarted by every press. The pending auto-hide is cancelled first.
        // Each button becomes unclickable when its slide-out starts and GONE, clickable again,
        // when it ends, so taps during the slide are ignored.
        if ((mBtnPrevSwing.isShown() || mBtnNextSwing.isShown()) && (mBtnPrevSwing.getAnimation() == null || mBtnNextSwing.getAnimation() == null)) {
            cancelSwitchButtonHideAction();
            // next swingアニメーションをセット
            final Animation nextSwingAnim = AnimationUtils.loadAnimation(this, R.anim.next_swing_btn_slide_out);
            // prev swingアニメーションをセット
            final Animation prevSwingAnim = AnimationUtils.loadAnimation(this, R.anim.prev_swing_btn_slide_out);
            mBtnNextSwing.startAnimation(nextSwingAnim);
            mBtnPrevSwing.startAnimation(prevSwingAnim);
            
            AnimationListener slideOutAnimListener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (nextSwingAnim == animation) {
                        mBtnNextSwing.setClickable(false);
                    } else if (prevSwingAnim == animation) {
                        mBtnPrevSwing.setClickable(false);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (nextSwingAnim == animation) {
                        mBtnNextSwing.setClickable(true);
                        mBtnNextSwing.setVisibility(View.GONE);
                    } else if (prevSwingAnim == animation) {
                        mBtnPrevSwing.setClickable(true);
                        mBtnPrevSwing.setVisibility(View.GONE);
                    }
                }
            };
            nextSwingAnim.setAnimationListener(slideOutAnimListener);
            prevSwingAnim.setAnimationListener(slideOutAnimListener);
        }
    }
    
    /** Swing切り替えボタンハンドラーインスタンス */
    private static Handler mSwitchButtonHideHandler = new Handler();
    
    /** Swing切り替えボタン非表示ランナブル */
    private Runnable mSwitchButtonHideRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted through the static handler; the hide runs only if it was not cancelled first.
            hideSwitchSwingButton();
        }
    };
    
    /**
     * 5秒後のSwing切り替えボタン非表示処理をセットします。
     */
    private void postSwitchButtonHideAction() {
        // Each call adds another delayed hide, so callers that restart the timer cancel first, as
        // mBtnSwitchSwingClickListener does.
        mSwitchButtonHideHandler.postDelayed(mSwitchButtonHideRunnable, SWITCH_BUTTON_HIDE_DELAY);
    }
    
    /**
     * Swing切り替えボタンの非表示処理のキャンセルを行います。
     */
    private void cancelSwitchButtonHideAction() {
        // The handler is static and shared, but removal uses this instance's runnable, so only
        // this screen's pending hide is dropped.
        mSwitchButtonHideHandler.removeCallbacks(mSwitchButtonHideRunnable);
    }
    
    /**
     * 比較先スイングが存在しなくなっていた場合、ログインユーザのスイングから
     * 基準スイング以外の最新のスイングを比較先に設定する。<br>
     * 設定できるスイングがない場合は比較モードを解除する。
     * @return 比較先スイングが存在しなかった場合はtrue
     * @throws DBAccessFatalException DBアクセスに失敗した場合
     */
    private boolean setDefualtTargetSwing() throws DBAccessFatalException {
        // Returns false outside compare mode or when the target swing still exists. Otherwise
        // returns true after replacing the target with the first swing of the login user, in
        // library order, that differs from the source, or after ending compare mode when there is
        // none. With no login user it shows a read error, ends compare mode and returns false.
        if (!mCompared) {
            return false;
        }
        boolean ret = false;
        SwingInfo swingInfoTarget = getDao().getSwingInfo(mTargetSwing.getSwingId());
        if (swingInfoTarget == null) {
            ret = true;
            String userId = PreferenceAccessor.getLoginUserId(this);
            if (userId == null) {
                showSimpleDialog(R.string.error_message_data_reading_failed,
                        R.string.error_message_confirm_storage_state, null);
                mCompared = false;
                return false;
            }
            List<SwingLibraryViewInfo> swingInfoList = getDao().getSwingInfoList(userId, new SwingFilterInfo());
            // Integer.MIN_VALUE marks no candidate yet; the inner loop stops at the first
            // non-source swing and the outer loop stops once one is loaded.
            int targetSwingId = Integer.MIN_VALUE;
            if (swingInfoList.size() > 0) {
                for (SwingLibraryViewInfo latestSwingInfo : swingInfoList) {
                    for (SwingListItem latestItem : latestSwingInfo.getSwingList()) {
                        if (latestItem.getSwingId() != mSrcSwing.getSwingId()) {
                            targetSwingId = latestItem.getSwingId();
                            break;
                        }
                    }
                    if (targetSwingId != Integer.MIN_VALUE) {
                        mTargetSwing = loadSwingDisplayInfo(userId, targetSwingId);
                        break;
                    }
                }
            }
            if (targetSwingId == Integer.MIN_VALUE) {
                mCompared = false;
            }
        }
        return ret;
    }
    
    /**
     * スイング切り替えボタンが押された時の処理を受け持つ
     */
    private OnClickListener mBtnSwitchSwingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 操作されたのでボタンの非表示タイマーを再設定する
            cancelSwitchButtonHideAction();
            postSwitchButtonHideAction();
            
            int direction = 1;  // 1:次のスイング, -1:前のスイング
            if (v.getId() == R.id.analysis_main_btn_prev_swing) {
                direction = -1;
            }
            
            int currentSwingId = mSrcSwing.getSwingId();
            Date measuredAt = mSrcSwing.getMeasuredAt();
            if (mCompared) {
                currentSwingId = mTargetSwing.getSwingId();
                measuredAt = mTargetSwing.getMeasuredAt();
            }
            
            boolean isFound = false;
            int nextSwingId = 0;
            
            // Finds the neighbour in mPlayerSwingList, where direction +1 takes the following
            // entry and -1 the preceding one. If the current ID is in the list the step is from
            // its position; e.g. IDs [9, 7, 4] with current 7 give 4 for next and 9 for prev. If
            // not, the first entry measured before the current swing stands in: next takes that
            // entry, prev the one before it.
            while (!isFound) {
                int index = Integer.MIN_VALUE;
                for (int i =0; i < mPlayerSwingList.size(); ++i) {
                    SwingListItem swing = mPlayerSwingList.get(i);
                    if (swing.getSwingId() == currentSwingId) {
                        index = i + direction;
                        break;
                    }
                    if (swing.getMeasuredAt().before(measuredAt)) {
                        if (index == Integer.MIN_VALUE) {
                            if (direction == 1) {
                                index = i;
                            } else {
                                index = i - 1;
                            }
                            break;
                        }
                    }
                }
                
                // 該当位置が見つからない場合はリスト末尾を基準にする
                if (index == Integer.MIN_VALUE) {
                    // With no match and no earlier entry, next lands past the end and stops, while
                    // prev takes the last entry.
                    if (direction == 1) {
                        index = mPlayerSwingList.size();
                    } else {
                        index = mPlayerSwingList.size() - 1;
                    }
                }

                // An out-of-range index ends the search with nothing found, which shakes the
                // pressed button below.
                if (index <= -1 || index >= mPlayerSwingList.size()) {  // リスト範囲外なので検索終了
                    break;
                }

                nextSwingId = mPlayerSwingList.get(index).getSwingId();

                // In compare mode the source swing is skipped: its ID becomes the current ID and
                // the loop steps once more from its position in the list.
                if (mCompared && nextSwingId == mSrcSwing.getSwingId()){
                    currentSwingId = nextSwingId;
                    continue;   // 基準スイングと同じ場合は次の要素を検索
                }

                isFound = true;
            }
            
            // The new swing is loaded for the same user and its date label animates once; the
            // detail screen's saved state for this mode is dropped only when the swing has data.
            if (isFound) {
                boolean willInvalidate = true;
                if (mCompared) { // データ表示できるものかを確認
                    mTargetSwing = loadSwingDisplayInfo(mTargetSwing.getUserId(), nextSwingId);

                    willInvalidate = mTargetSwing.existsData();
                    mTargetMeasureInfo.setNeedsAnimateOneTime(true);

                } else {
                    mSrcSwing = loadSwingDisplayInfo(mSrcSwing.getUserId(), nextSwingId);
                    willInvalidate = mSrcSwing.existsData();
                    mSrcMeasureInfo.setNeedsAnimateOneTime(true);
                }

                if (willInvalidate) {
                    if (mCompared) {
                        mDetailActivityState.remove("com.epson.mtgolf.extras.COMPARE_SAVE_STATE");
                    } else {
                        mDetailActivityState.remove("com.epson.mtgolf.extras.ANALYSIS_SAVE_STATE");
                    }
                    
                    // The 3D view is kept, and the seek bar lands on the current check point's
                    // frame, or on the last frame when neither phase check point is active; the
                    // draw objects are then rebuilt.
                    if (mSurfaceView.getCurrentCheckPoint() == CHECK_POINT.HALFWAY_BACK) {
                    	updateDisplayInfo(
                    			mCompared, false, true, getInitSwingIndex(CHECK_POINT.HALFWAY_BACK));
                    } else if (mSurfaceView.getCurrentCheckPoint() == CHECK_POINT.TOP) {
                    	updateDisplayInfo(
                    			mCompared, false, true, getInitSwingIndex(CHECK_POINT.TOP));
                    } else {
                    	updateDisplayInfo(
                    			mCompared, false, true, -1);
                    }
                    
                    mSurfaceView.requestRecreateDrawObject();
                }
            } else {
            	Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            	v.startAnimation(anim);
            }
        }
    };
    
    /**
     * OpenGLのエラーをハンドリングするためのインターフェース<br>
     * レンダリング中のオブジェクト情報再生成などの直接レンダラを触るクラスとの<br>
     * 仲介処理を行う
     */
    private AnalysisMainSurfaceRenderer.INotifyAnalysisMainProcessState mINotifyInterface 
        = new AnalysisMainSurfaceRenderer.INotifyAnalysisMainProcessState() {

        @Override
        public void notifyError(OpenGLFatalException e) {
            // OpenGLのエラーはログ出力のみ行う。
            LogUtil.e("M-Tracer", e.getMessage(), e);
        }

        @Override
        public void notifyRecreatedDrawObject() {
            // 描画オブジェクト再生成後に再描画を要求する。
            mSurfaceView.requestRender();
        }

        @Override
        public void onViewPointChanged(VIEW_POINT currentPoint,
                SIDE_VIEW_POINT currentSidePoint) {
            // runOnUiThread is used because evalGolferScene changes views, which must happen on
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    evalGolferScene(currentPoint, currentSidePoint);
                }
            });
        }
        
    };

    /**
     * サーフェスビューのピンチ操作のリスナ<br>
     * 検出ロジックはAndroidで準備されているものを利用する
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener mPinchListener 
        = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factor is the change since the previous scale event; returning true tells
            // the detector the change was consumed, so the next factor is measured from this span.
            mSurfaceView.handlePinch(detector.getScaleFactor());
            mSurfaceView.requestRender();
            return true;
        }
    };
    
    /** サーフェスビューのパン操作のジェスチャーリスナ */ 
    private GestureDetector.SimpleOnGestureListener mPanListener 
        = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector gives the distances as previous minus current position since the
            // last scroll event, and they are handed to the surface followed by a redraw.
            mSurfaceView.handlePan(e2, distanceX, distanceY);
            mSurfaceView.requestRender();
            return true;
        }
    };
    
    /**
     * モーションの自動再生を行う
     */
    private final class AutoReplayManager extends AbsAutoReplayManager {
        /** 経過時間からインデックスを求める際の除数 */
        private static final int DRAW_MAIN_DIVISOR = 2;
        
        /** 開始時の Index値 */
        private int mStartIndex;
        /** 開始時の現在時刻 */
        private long mStartTime;

        /** スタートを切るための時刻情報をクリアするメソッド */
        private void clearStartReplayTime() {
            // -1 marks the start time unset so the next autoPlay stamps it; the start index is
            // taken from the seek bar so replay continues from the frame on screen.
            mStartTime = -1;
            mStartIndex = mSeekBar.getProgress();
        }

        @Override
        protected void preprocess() {
            // Blocks taps on the cover view while replay runs; onResume re-enables it.
            mCoverView.setClickable(false);
        }

        @Override
        protected boolean doAutoPlay() {
            // The replay toggle is the switch: frames are advanced only while it is checked.
            return mBtnReplay.isChecked();
        }

        @Override
        protected void autoPlay() {
            // The frame advances one index per 2 ms of wall time from the start frame; e.g.
            // starting at 30, 400 ms later the target is 30 + 200 = 230. The seek bar is set from
            // the index the surface view reports back, not the computed one, and replay stops
            // itself once the surface says the last frame was drawn.
            if (mStartTime == -1) {
                mStartTime = System.currentTimeMillis();
            }
            long currentTime = System.currentTimeMillis();
            int targetIndex = (int)(mStartIndex + ((currentTime - mStartTime) / DRAW_MAIN_DIVISOR));
            mSurfaceView.setSwingIndex(targetIndex);
            targetIndex = mSurfaceView.getSwingIndex();
            mSeekBar.setProgress(targetIndex);
            mSurfaceView.requestRender();
            if (mSurfaceView.isDrawFinish()) {
                mBtnReplay.setChecked(false);
            }
        }
        
    }
    
    /**
     * 選手名が変更されている場合に備えて、
     * アクティビティ復帰時に計測者名と計測日時の表示を更新する。
     */
    private void updatePlayerName() {
        // Refreshes the labels from the swing objects, which the settings path of onActivityResult
        // may have updated; a null date leaves the labels as they were.
        mSrcMeasureInfo.setSwingMeasureInfo(mSrcSwing.getName(), mSrcSwing.getMeasuredAt());
        if (mCompared) {
            mTargetMeasureInfo.setSwingMeasureInfo(mTargetSwing.getName(), mTargetSwing.getMeasuredAt());
        }
    }

    /**
     * 表示中スイングのユーザが表示対象外になっている場合、<br>
     * ログインユーザの最新スイングの表示に切り替える。
     */
    private void changeShowSwing() {
        // A swing stays only if its user's golf player type is 1 or the DAO says the login user
        // shows that sample user. Otherwise the screen switches to the latest swing alone,
        // rebuilds the draw objects and sets the library's selected user to the login user.
        String srcUserId = mSrcSwing.getUserId();
        String loginAccountId = PreferenceAccessor.getLoginUserId(this);
        if (srcUserId != null) {
            try {
                ProfileInfo profileInfo = getDao().getProfileInfo(srcUserId);
                if (profileInfo.getGolfPlayerType() == 1 || getDao().isShowSampleUser(loginAccountId, srcUserId)) {
                    // 表示対象のユーザの場合は何もしない
                } else { // 表示対象外のユーザの場合は最新のスイングを表示する
                    mSrcSwing = loadLatestSwingDisplayInfo();
                    updateDisplayInfo(false, true);
                    mSurfaceView.requestRecreateDrawObject();
                    PreferenceAccessor.setLibrarySelectedUserId(this, loginAccountId);
                }
            } catch (DBAccessFatalException e) {
                handleDBAccessFatalException(e, DBHandle.GET);
                LogUtil.e("M-Tracer", e.getMessage(), e);
            }
        }
        // updateDisplayInfo(false, ...) above clears mCompared, so this check is skipped once the
        // source was already replaced. A target whose user may not be shown also replaces the
        // source with the latest swing and leaves compare mode.
        if (mCompared) {
            String targetUserId = mTargetSwing.getUserId();
            if (targetUserId != null) {
                try {
                    ProfileInfo profileInfo = getDao().getProfileInfo(targetUserId);
                    if (profileInfo.getGolfPlayerType() == 1 || getDao().isShowSampleUser(loginAccountId, targetUserId)) {
                        // 表示対象のユーザの場合は何もしない
                    } else { // 表示対象外のユーザの場合は最新のスイングを表示する
                        mSrcSwing = loadLatestSwingDisplayInfo();
                        updateDisplayInfo(false, true);
                        mSurfaceView.requestRecreateDrawObject();
                        PreferenceAccessor.setLibrarySelectedUserId(this, loginAccountId);
                    }
                    
                } catch (DBAccessFatalException e) {
                    handleDBAccessFatalException(e, DBHandle.GET);
                    LogUtil.e("M-Tracer", e.getMessage(), e);
                }
            }
        }
    }
    
    /**
     * 計測画面に移動する前に、1日に1回ストラップ使用を促すダイアログを表示する。<br>
     * ダイアログのボタン押下で計測画面へ遷移する。
     * @param intent startActivityしたいIntent
     * @param requestCode 同上
     * @return ダイアログを表示した場合、もしくはDBアクセスで
     * 異常状態が発生した場合はtrue。それ以外はfalse。
     */
    private boolean showStrapMessage(final Intent intent, final int requestCode) {
        // Shows the strap dialog at most once per calendar day per user by comparing year, month
        // and day of the stored date with today, so 23:50 one day and 00:10 the next count as two
        // days. The date is stored as soon as the dialog shows, before any tap, and the dialog's
        // button starts the pending screen. DB errors also return true so the caller starts
        // nothing; with no DAO it returns false and the caller starts the screen directly.
        boolean ret = false;
        if (getDao() == null) {
            return ret;
        }
        try {
            Calendar today = Calendar.getInstance();
            String userId = PreferenceAccessor.getLoginUserId(this);
            
            Date strapMessageShowDate = getDao().getStrapMessageShowDate(userId);
            boolean isShow = false;
            if (strapMessageShowDate == null) {
                isShow = true;
            } else {
                Calendar strapMessageShowDay = Calendar.getInstance();
                strapMessageShowDay.setTime(strapMessageShowDate);
                if (today.get(Calendar.YEAR) != strapMessageShowDay.get(Calendar.YEAR) ||
                        today.get(Calendar.MONTH) != strapMessageShowDay.get(Calendar.MONTH) ||
                        today.get(Calendar.DATE) != strapMessageShowDay.get(Calendar.DATE)) {
                    isShow = true;
                }
            }
            if (isShow) {
                int messageId = R.string.analysis_use_strap_message;
                showSimpleDialog(messageId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	startActivityForResult(intent, requestCode);
                    }
                });
                
                getDao().setStrapMessageShowDate(userId, today.getTime());
                ret = true;
            }
        } catch (DBAccessFatalException e) {
            LogUtil.e("M-Tracer", e.getMessage(), e);
            handleDBAccessFatalException(e, DBHandle.GET);
            ret = true;
        } catch (DBAccessException e) {
            handleDBAccessException(e, DBHandle.UPDATE);
            ret = true;
        }
        return ret;
    }

    /**
     * アカウント移行の確認ダイアログを1日1回表示する。<br>
     * 表示しない場合は自動再生スレッドを開始できる状態にする。
     */
    private void verifiedMigration() {
        // Decides whether the migration dialog holds back auto replay. With no DAO, with sensing
        // ID disabled, or when the dialog was already shown today, mMigrationDialog becomes true
        // and onResume starts replay. Otherwise today's date is written first, then the dialog is
        // shown and replay waits for a button.
        DBHandle dbAccessType = DBHandle.GET;
        if (getDao() == null) {
            mMigrationDialog = true;
            return;
        }
        try {
            AccountInfo accountInfo = getDao().getAccountInfo(PreferenceAccessor.getLoginUserId(this));
            if (accountInfo.isSensingIdEnable()) {
                Date today = new Date();
                // A new formatter in the default locale gives the yyyy-MM-dd string compared with
                // the stored show date, so the check changes once per calendar day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String currentDate = sdf.format(today);
                if (!(currentDate.equals(accountInfo.getDateOfMigrationMessageShow()))) {
                    // From here on a DB failure is reported as an update failure, since the write
                    // is the next DB call.
                    dbAccessType = DBHandle.UPDATE;
                    accountInfo.setDateOfMigrationMessageShow(currentDate);
                    getDao().updateAccountInfoForMigrationMessageShowDate(accountInfo);

		            int titleId = 0;
		            int messageId = R.string.dialog_msg_globalid_migration;
		            int pTextId = R.string.dialog_positive_btn_globalid_migration;
                    int nTextId = R.string.general_cancel;
		            Button positiveBtn = showSimpleDialog(titleId, messageId, pTextId, mPositiveBtnVerifiedDialogClickListener,
		                    nTextId, mNegativeBtnVerifiedDialogClickListener, null).getButton(Dialog.BUTTON_POSITIVE);
		            positiveBtn.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    mMigrationDialog = true;
                }
            } else {
                mMigrationDialog = true;
            }
        } catch (DBAccessFatalException e) {
            LogUtil.e("M-Tracer", "notifyDBAccessFatalException");
            // After a DB error, dismissing the error dialog starts replay, as the cancel button of
            // the migration dialog does.
            handleDBAccessFatalException(e, dbAccessType, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mMigrationDialog = true;
                    mThread = new Thread(mAutoReplayManager);
                    mThread.start();
                }
            });
        } catch (DBAccessException e) {
            LogUtil.e("M-Tracer", "notifyDBAccessException");
            handleDBAccessException(e, dbAccessType, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mMigrationDialog = true;
                    mThread = new Thread(mAutoReplayManager);
                    mThread.start();
                }
            });
        }
    }
    
    /**
     * Accepting migration clears the stored login user ID and starts the startup screen with
     * CLEAR_TOP; auto replay is not started on this path.
     */
    private DialogInterface.OnClickListener mPositiveBtnVerifiedDialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent intentStartupMain = new Intent();
            intentStartupMain.setAction("com.epson.mtgolf.intent.action.STARTUP_MAIN");
            PreferenceAccessor.setLoginUserId(AnalysisMainActivity.this, "");
            intentStartupMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentStartupMain);
        }
    };
    
    /**
     * Declining dismisses the dialog and starts auto replay on a new thread over the shared
     * AutoReplayManager.
     */
    private DialogInterface.OnClickListener mNegativeBtnVerifiedDialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            mMigrationDialog = true;
            mThread = new Thread(mAutoReplayManager);
            mThread.start();
        }
    };

}
