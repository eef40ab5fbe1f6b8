/*
 * Shows and edits the user-set properties of one stored swing (bookmark, rating and comment)
 * alongside read-only club and target labels. onCreate loads the swing by the id in the intent
 * extras and fills the views. Leaving with Back saves any changed value through updateSwingInfo,
 * and the screen stays open if the save fails. The clickable flag from the base activity guards
 * both Back and the club button against repeated taps, and the club button opens
 * AnalysisClubSpecificationsActivity with the swing's club. A text watcher keeps a character
 * counter next to the comment field.
 */
package com.epson.mtgolf.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.CodeConverterUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.TrainingInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;

public class AnalysisPropertyActivity extends MTGolfBaseActivity
{
    /**
     * Intent extra that carries the swing id; getInt yields 0 when the key is absent.
     */
    public static final String  ANALYSIS_PROPERTY_SWING_ID = "com.epson.mtgolf.extras.ANALYSIS_PROPERTY_SWING_ID";
    private MTGolfDao   mDao;
    /**
     * Loaded once in onCreate and kept as the baseline that updateSwingInfo compares the views
     * against; it stays null when the database read fails.
     */
    private SwingInfo   mSwingInfo;
    private TextView    mTvClubInfo;
    private TextView    mTvTarget;
    private Switch      mSwBookMark;
    private RatingBar   mRbRate;
    private EditText    mEtComment;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.analysis_property);

        int iSwingId = getIntent().getExtras().getInt(ANALYSIS_PROPERTY_SWING_ID);

        try
        {
            mDao = new MTGolfDao(this);
            mSwingInfo = mDao.getSwingInfo(iSwingId);
        }
        catch (DBAccessException ex)
        {
            // The positive button of the error dialog finishes this activity through
            // mDBErrDialogPosButtonClickListener.
            handleDBAccessException(ex, CommonParameter.DBHandle.GET, mDBErrDialogPosButtonClickListener);
        }
        catch (DBAccessFatalException ex)
        {
            handleDBAccessFatalException(ex, CommonParameter.DBHandle.GET, mDBErrDialogPosButtonClickListener);
        }

        mTvClubInfo = (TextView)findViewById(R.id.analysis_property_txt_club_info);
        Button btnClub = (Button)findViewById(R.id.analysis_property_btn_club);
        mTvTarget = (TextView)findViewById(R.id.analysis_property_txt_target);
        mSwBookMark = (Switch)findViewById(R.id.analysis_property_sw_bookmark);
        mRbRate = (RatingBar)findViewById(R.id.analysis_property_rb_rate);
        // Three stars with a step of 1 keep the rating a whole number, so the int cast in
        // updateSwingInfo loses nothing.
        mRbRate.setNumStars(3);
        mRbRate.setStepSize(1.0f);
        mEtComment = (EditText)findViewById(R.id.analysis_property_et_comment);

        // Passing true creates the input-method extras bundle if none exists yet, so the
        // allowEmoji flag has somewhere to go.
        Bundle inputExtras = mEtComment.getInputExtras(true);
        if (inputExtras != null)
        {
            inputExtras.putBoolean("allowEmoji", true);
        }
        mEtComment.setGravity(Gravity.LEFT);

        btnClub.setOnClickListener(mOnClubClickListener);
        mEtComment.addTextChangedListener(mCommentWatcher);
        
        showSwingProperty(mSwingInfo);
    }

    @Override
    public void onBackPressed()
    {
        // The flag is cleared before saving so that repeated Back presses do nothing while the
        // write runs. It is restored only when the save fails, which leaves the user on the screen
        // to try again.
        if (isClickable())
        {
            setClickable(false);
            if (updateSwingInfo())
            {
                super.onBackPressed();
            }
            else
            {
                setClickable(true);
            }
        }
    }

    @Override
    protected int getCustomTitle()
    {
        return R.string.analysis_property_title;
    }

    private void showSwingProperty(SwingInfo info)
    {
        // A null swing, as after a failed load, leaves every view at its layout default.
        if (info != null)
        {
            String stClubInfo = String.format(
                    "%s %s",
                    info.getClub().getClubName(),
                    CodeConverterUtil.convertClubType(this, info.getClub().getClubType()));
            mTvClubInfo.setText(stClubInfo);

            // Target ball flight is stored as an id and displayed as the label CodeConverterUtil
            // maps it to; this screen does not let the user edit it.
            String stTarget = CodeConverterUtil.convertTargetId(this, info.getTraining().getTargetBallFlight());
            mTvTarget.setText(stTarget);

            boolean blBookMark = info.getTraining().isBookmarkFlag();
            mSwBookMark.setChecked(blBookMark);

            int iNumStar = info.getTraining().getRating();
            mRbRate.setRating(iNumStar);

            String stComment = info.getTraining().getComment();
            mEtComment.setText(stComment);
        }
    }

    // Private Variable
    private View.OnClickListener mOnClubClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if ( isClickable()) {
                // Clickable stays false after the next screen is launched; this listener does not
                // restore it.
                setClickable(false);
            
                // クラブボタンクリック時の処理。
                Intent intent = new Intent(
                        "com.epson.mtgolf.intent.action.ANALYSIS_CLUB_SPECIFICATIONS");
                intent.putExtra(
                        AnalysisClubSpecificationsActivity.KEY_ANALYSIS_CLUB_SPEC_CLUBINFO,
                        mSwingInfo.getClub());
                startActivity(intent);
            }
        }
    };

    private DialogInterface.OnClickListener mDBErrDialogPosButtonClickListener = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            finish();
        }
    };

    private TextWatcher mCommentWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
            // The counter only shows the current length against 64; the text itself is not trimmed
            // here.
            int length = s.length();
            // テキスト数カウント
            TextView tvCommentCount = (TextView)findViewById(R.id.analysis_property_txt_comment_count);
            String text = createCommentCounter(length);
            tvCommentCount.setText(text);
        }
    };

    /**
     * スイング情報の更新。
     * @return true:異常なし
     */
    private boolean updateSwingInfo()
    {
        boolean success = true;
        boolean needsWriteToDB = false;
        // The three checks stop at the first difference, because one change is enough to rewrite
        // the whole training record.
        TrainingInfo prevTrainingInfo = mSwingInfo.getTraining();
        // ブックマークの変化の確認。
        if (prevTrainingInfo.isBookmarkFlag() != mSwBookMark.isChecked()) {
            needsWriteToDB = true;
        // おすすめ度合いの確認。
        } else if (prevTrainingInfo.getRating() != (int)mRbRate.getRating()) {
            needsWriteToDB = true;        
        // スイングコメントの変化の確認。
        } else if (!prevTrainingInfo.getComment().equals(mEtComment.getText().toString())){
            needsWriteToDB = true;        
        }
        
        if (needsWriteToDB)
        {
            try
            {
                // A new TrainingInfo replaces the stored one, so target ball flight and target
                // carry are copied over to keep their stored values.
                TrainingInfo newTraiginInfo = new TrainingInfo();
                newTraiginInfo.setBookmarkFlag(mSwBookMark.isChecked());
                newTraiginInfo.setRating((int)mRbRate.getRating());
                newTraiginInfo.setComment(mEtComment.getText().toString());
                newTraiginInfo.setTargetBallFlight(prevTrainingInfo.getTargetBallFlight());
                newTraiginInfo.setTargetCarry(prevTrainingInfo.getTargetCarry());
                mDao.updateTraningInfoBySwingInfo(mSwingInfo.getSwingId(), newTraiginInfo);
            }
            catch (DBAccessException ex)
            {
                handleDBAccessException(ex, CommonParameter.DBHandle.UPDATE);
                success = false;
            }
            catch (DBAccessFatalException ex)
            {
                handleDBAccessFatalException(ex, CommonParameter.DBHandle.UPDATE);
                success = false;
            }
        }
        // True when nothing changed or the write succeeded; false only after a database error has
        // been passed to the base handlers.
        return success;
    }

    /**
     * コメント文字数カウンタの作成。
     * @param length コメントの文字数
     * @return カウンタの文字列
     */
    private String createCommentCounter(int length)
    {
        // Builds "[ length / 64 ]" with single spaces; for example, a length of 12 gives "[ 12 /
        // 64 ]".
        String text = "";
        
        text += "[";
        text += " ";
        text += Integer.toString(length);
        text += " ";
        text += "/";
        text += " ";
        text += Integer.toString(64);
        text += " ";
        text += "]";
        
        return text;
    }
}
