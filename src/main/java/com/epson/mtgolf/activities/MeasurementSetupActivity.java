/*
 * Shows the club and target chosen for swing measurement for the current user, and lets the user
 * change each one on its own sub-screen. Both values arrive as int extras, with -1 when absent.
 * They are sent to the club-type or target screen through startActivityForResult and updated in
 * onActivityResult from the returned extras. Because onActivityResult runs before onResume,
 * onResume then reloads the club record from the DAO, redraws both values, and disables the target
 * row when the club is a wedge. Pressing back returns any non-negative values to the caller as
 * RESULT_OK.
 */
package com.epson.mtgolf.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.commons.util.CodeConverterUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;

/**
 * 計測設定 画面
 */
public class MeasurementSetupActivity extends MTGolfBaseActivity {
	
	/** [入力] ｽｲﾝｸﾞ計測ﾀｲﾌﾟのItemId. */
	public static final String KEY_IN_MEA_CLUB_NUMBER = "com.epson.mtgolf.extras.IN_MEA_CLUB_NUMBER";
	/** [入力] 狙いｸﾗﾌﾞのItemId. */
	public static final String KEY_IN_MEA_TARGET_BALL = "com.epson.mtgolf.extras.IN_MEA_TARGET_BALL";
	
	/** [出力] ｽｲﾝｸﾞ計測ﾀｲﾌﾟのItemId. */
	public static final String KEY_OUT_MEA_CLUB_NUMBER = "com.epson.mtgolf.extras.OUT_MEA_CLUB_NUMBER";
	/** [出力] 狙いｸﾗﾌﾞのItemId. */
	public static final String KEY_OUT_MEA_TARGET_BALL = "com.epson.mtgolf.extras.OUT_MEA_TARGET_BALL";
	
	/** SubActivity呼び出し時のrequest code. */
	private static final int REQUEST_CODE_MEASUREMENT_CLUB_TYPE = 1;
	
	/** SubActivity呼び出し時のrequest code. */	
	private static final int REQUEST_CODE_MEASUREMENT_TARGET = 2;
	
	/** DAOクラスのインタンス. */
	private MTGolfDao mDao;

	/** Intentから取得したｽｲﾝｸﾞ計測ｸﾗﾌﾞ種. */
	private int mMeaClubNumber;
	
	/** Intentから取得した狙いｸﾗﾌﾞの計測ﾀｰｹﾞｯﾄ. */
	private int mMeaTargerBall;
		
	/**
	 * Activityが初めて呼ばれた際に実行する処理.
	 * @param savedInstanceState 保存されたインスタンスの状態
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measurement_setup);
		
		// This is the default result: if back is pressed while neither value is set, the caller
		// sees RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		
		// When the DAO cannot be created, mDao stays null. onResume then skips all drawing, and
		// the error dialog's OK button finishes the screen.
		try {
			mDao = new MTGolfDao(this);
		} catch (DBAccessException e) {
			handleDBAccessException(e, CommonParameter.DBHandle.GET, mErrorDialogOnClickListener);
		} catch (DBAccessFatalException e) {
			handleDBAccessFatalException(e, CommonParameter.DBHandle.GET, mErrorDialogOnClickListener);
		}
		
		LinearLayout layoutClubType = (LinearLayout) findViewById(R.id.measurement_setup_layout_club);
		LinearLayout layoutTarget = (LinearLayout) findViewById(R.id.measurement_setup_layout_target);

        layoutClubType.setOnClickListener(mOnClickListener);
        layoutTarget.setOnClickListener(mOnClickListener);
        
        // Intentから値を取得する
	    Intent intent = getIntent();
	    // -1 marks a value the caller did not supply; onBackPressed leaves such a value out of the
	    // result.
	    mMeaClubNumber = intent.getIntExtra(MeasurementSetupActivity.KEY_IN_MEA_CLUB_NUMBER, -1);	// ｽｲﾝｸﾞ計測ﾀｲﾌﾟ
	    mMeaTargerBall = intent.getIntExtra(MeasurementSetupActivity.KEY_IN_MEA_TARGET_BALL, -1);	// 狙いｸﾗﾌﾞ
	}
	
	/**
	 * ｴﾚﾒﾝﾄがクリックされた時のコールバックリスナー.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The clickable flag is cleared before launching, so a second tap while a sub-screen
			// is starting is ignored.
			if (isClickable()) {
				setClickable(false);
				
				Intent intent = new Intent();
				switch (v.getId()) {
					case R.id.measurement_setup_layout_club:
						intent.setAction("com.epson.mtgolf.intent.action.MEASUREMENT_CLUB_TYPE");
						// ｽｲﾝｸﾞ計測ﾀｲﾌﾟ画面にﾃﾞｰﾀを渡す
					    intent.putExtra(MeasurementSetupActivity.KEY_IN_MEA_CLUB_NUMBER, mMeaClubNumber);
						startActivityForResult(intent, REQUEST_CODE_MEASUREMENT_CLUB_TYPE);
						break;
					case R.id.measurement_setup_layout_target:
						// MeasurementTargetActivity reads this extra under its own
						// KEY_IN_MEA_TARGET_BALL, which holds the same string, so the current
						// target arrives preselected there.
						intent.setAction("com.epson.mtgolf.intent.action.MEASUREMENT_TARGET");
						// 狙いｸﾗﾌﾞ画面にﾃﾞｰﾀを渡す
						intent.putExtra(MeasurementSetupActivity.KEY_IN_MEA_TARGET_BALL, mMeaTargerBall);
						startActivityForResult(intent, REQUEST_CODE_MEASUREMENT_TARGET);
						break;
				}
			}
		}
	};
	
	/** 
     * エラーダイアログのOKボタン押下時の処理.
     */
    private DialogInterface.OnClickListener mErrorDialogOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {		
			finish();
		}
	};
	
	/**
	 * 再表示時の処理.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// mDao is null only when onCreate failed to open it. Drawing needs the club record, so
		// nothing is shown in that case.
		if (mDao == null) {
			return;
		}
		final TextView clubValText = (TextView) findViewById(R.id.measurement_setup_txt_club_value);
		final TextView targetValText = (TextView) findViewById(R.id.measurement_setup_txt_target_value);

		Context context = this.getApplicationContext();
		String userId = PreferenceAccessor.getLoginUserId(context);
		ClubInfo clubInfo;
		try {
			// The record is read again on every resume, so a club number changed in
			// onActivityResult is reflected right away.
			clubInfo = getClubInfo(mDao, userId, mMeaClubNumber);
		} catch (DBAccessFatalException e) {
			handleDBAccessFatalException(e, CommonParameter.DBHandle.GET, mErrorDialogOnClickListener);
			return;
		}
		
		// The club is shown as its name followed by its type label, both taken from the record for
		// mMeaClubNumber.
		String stClubInfo = String.format("%s %s", clubInfo.getClubName(),
				CodeConverterUtil.convertClubType(this, clubInfo.getClubType()));
		clubValText.setText(stClubInfo);
		
		ImageView clubImage = (ImageView) findViewById(R.id.measurement_setup_img_club);
		Integer clubIconId = ClubSetUtil.getClubIconResourceId(clubInfo.getClubType());
		// No icon is set when the utility has no resource for this club type, so the image the
		// view already holds stays.
		if (clubIconId != null) {
			clubImage.setImageResource(clubIconId);
		}
		
		targetValText.setText(CodeConverterUtil.convertTargetId(context, mMeaTargerBall));

		final LinearLayout layoutTarget = (LinearLayout) findViewById(R.id.measurement_setup_layout_target);
		final TextView targetTitleText = (TextView) findViewById(R.id.measurement_setup_txt_target_title);
		// A wedge gets a fixed target (see onActivityResult), so the target row and its title are
		// disabled. Any other club re-enables them, which matters after switching away from a
		// wedge.
		if (this.isWedge(mMeaClubNumber)) {
			// Wedgeの場合
			layoutTarget.setEnabled(false);
			targetTitleText.setEnabled(false);
		} else {
			layoutTarget.setEnabled(true);
			targetTitleText.setEnabled(true);
		}
	}
	
	/**
	 * 戻るｷｰを押した際の処理.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		
		//【ｽｲﾝｸﾞ計測ﾀｲﾌﾟ】
    	if (mMeaClubNumber >= 0) {
    		// Intentに渡す
            intent.putExtra(MeasurementSetupActivity.KEY_OUT_MEA_CLUB_NUMBER, mMeaClubNumber);
    	}

    	//【狙いｸﾗﾌﾞ】
    	if (mMeaTargerBall >= 0) {
    		// Intentに渡す
    		intent.putExtra(MeasurementSetupActivity.KEY_OUT_MEA_TARGET_BALL, mMeaTargerBall);
    	}
    	
    	// getExtras returns null when no extra was put, that is, when both values are negative;
    	// the RESULT_CANCELED set in onCreate then stands. For example, club 3 with target -1
    	// gives RESULT_OK carrying only the club number.
    	Bundle extras = intent.getExtras();
    	if (extras != null) {
    		setResult(RESULT_OK, intent);		
		}
		
    	super.onBackPressed();
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_MEASUREMENT_CLUB_TYPE:
			// The returned value falls back to the current one if the extra is missing. Choosing a
			// wedge also forces the target to 5, the value listed first on the target screen.
			if (resultCode == RESULT_OK) {
				// ｽｲﾝｸﾞ計測ﾀｲﾌﾟ画面から戻ってきた場合
				mMeaClubNumber = data.getIntExtra(MeasurementSetupActivity.KEY_OUT_MEA_CLUB_NUMBER, mMeaClubNumber);
				
				// Wedgeの場合には、計測ﾀｰｹﾞｯﾄを固定値にする
	    		if (this.isWedge(mMeaClubNumber)) {
	    			// Wedgeの場合
	    			mMeaTargerBall = 5;
	    		}
			}
			break;
			
		case REQUEST_CODE_MEASUREMENT_TARGET:
			// MeasurementTargetActivity's output key holds the same string as this class's
			// KEY_OUT_MEA_TARGET_BALL; a missing extra keeps the current target.
			if (resultCode == RESULT_OK) {
				// 計測ﾀｰｹﾞｯﾄ画面から戻ってきた場合
				mMeaTargerBall = data.getIntExtra(MeasurementTargetActivity.KEY_OUT_MEA_TARGET_BALL, mMeaTargerBall);
			}
			break;
		}
		
		// Results other than OK change neither value; the base class still receives every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getCustomTitle() {
		return R.string.measurement_setup_title;
	}
	
	/**
	 * Wedgeのｸﾗﾌﾞﾀｲﾌﾟかどうか.
	 * @param clubNumber クラブ種
	 * @return Wedgeのｸﾗﾌﾞﾀｲﾌﾟの場合、true
	 *         Wedgeのｸﾗﾌﾞﾀｲﾌﾟでない場合、false
	 */
	private boolean isWedge(int clubNumber) {
		// Looks up the club record for the logged-in user. A fatal DB error counts as "not a
		// wedge" and is not shown to the user. Only club category 600 counts as a wedge.
		boolean result = false;
		Context context = this.getApplicationContext();
		String userId = PreferenceAccessor.getLoginUserId(context);
		ClubInfo clubInfo;
		try {
			clubInfo = getClubInfo(mDao, userId, clubNumber);
		} catch (DBAccessFatalException e) {
			return result;
		}
		if (clubInfo.getClubCategory() == 600) {
			// Wedgeのｸﾗﾌﾞｶﾃｺﾞﾘの場合
			result = true;
		}
		
		return result;
	}
}
