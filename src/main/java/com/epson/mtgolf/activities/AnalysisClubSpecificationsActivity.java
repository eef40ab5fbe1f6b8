/*
 * Shows the specifications of one club, which the caller passes in as a serialized ClubInfo extra.
 * onCreate binds the eight text views, reads the extra and fills the views once through
 * showClubInfo; numeric values are formatted with units, and coded fields are turned into labels
 * by CodeConverterUtil.
 */
package com.epson.mtgolf.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.CodeConverterUtil;
import com.epson.mtgolflib.dto.ClubInfo;

@SuppressLint({"DefaultLocale"})
public class AnalysisClubSpecificationsActivity extends MTGolfBaseActivity
{
    // Intent extra key under which callers put a Serializable ClubInfo; AnalysisPropertyActivity
    // sets it from the swing's club.
    public static final String KEY_ANALYSIS_CLUB_SPEC_CLUBINFO = "com.epson.mtgolf.extras.ANALYSIS_CLUB_SPEC_CLUBINFO";
    private TextView mTvClubName;
    private TextView mTvClubType;
    private TextView mTvClubLength;
    private TextView mTvLoft;
    private TextView mTvLie;
    private TextView mTvShaftType;
    private TextView mTvShaftHard;
    private TextView mTvMakerName;
    private ClubInfo mClubInfo;
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.analysis_club_specifications);

        mTvClubName      = (TextView)findViewById(R.id.analysis_club_specification_txt_name_data);
        mTvClubType      = (TextView)findViewById(R.id.analysis_club_specification_txt_type_data);
        mTvClubLength    = (TextView)findViewById(R.id.analysis_club_specification_txt_length_data);
        mTvLoft          = (TextView)findViewById(R.id.analysis_club_specification_txt_loft_data);
        mTvLie           = (TextView)findViewById(R.id.analysis_club_specification_txt_lie_data);
        mTvShaftType     = (TextView)findViewById(R.id.analysis_club_specification_txt_shaft_type_data);
        mTvShaftHard     = (TextView)findViewById(R.id.analysis_club_specification_txt_shaft_hard_data);
        mTvMakerName     = (TextView)findViewById(R.id.analysis_club_specification_txt_maker_data);
        // The extra must be present, because showClubInfo reads its fields with no null check.
        mClubInfo        = (ClubInfo)getIntent().getSerializableExtra(KEY_ANALYSIS_CLUB_SPEC_CLUBINFO);

        showClubInfo(mClubInfo);
    }

    @Override
    protected int getCustomTitle()
    {
        return R.string.analysis_club_specification_title;
    }

    /**
     * クラブ情報の表示。
     * @param info クラブ情報
     */
    private void showClubInfo(ClubInfo info)
    {
        String stClubName = info.getClubName();
        mTvClubName.setText(stClubName);

        String stClubType = CodeConverterUtil.convertClubType(this, info.getClubType());
        mTvClubType.setText(stClubType);

        // Uses two decimals and the inch label, so a length of 45.5 shows as "45.50 " followed by
        // the inch string. String.format takes the device's default locale here (the DefaultLocale
        // lint check is suppressed on the class), so some locales print a comma as the decimal
        // separator.
        String stClubLength = String.format(
                "%.2f %s",
                info.getClubLength(), getString(R.string.general_inch));
        mTvClubLength.setText(stClubLength);

        // Loft and lie use the same two-decimal format with the degree sign and no space; for
        // example, 10.5 becomes "10.50" followed by the sign.
        String stLoft = String.format(
                "%.2f%s",
                info.getLoftAngle(), getString(R.string.general_deg_sign));
        mTvLoft.setText(stLoft);

        String stLie = String.format(
                "%.2f%s",
                info.getLieAngle(),  getString(R.string.general_deg_sign));
        mTvLie.setText(stLie);

        // Shaft type, flex and maker are stored as codes and shown as the labels that
        // CodeConverterUtil returns for them.
        String stShaftType = CodeConverterUtil.convertShaftType(this, info.getShaftType());
        mTvShaftType.setText(stShaftType);

        String stShaftHard = CodeConverterUtil.convertShaftFlex(this, info.getShaftHardness());
        mTvShaftHard.setText(stShaftHard);

        String stMakername = CodeConverterUtil.convertMakreId(this, info.getMakerId());
        mTvMakerName.setText(stMakername);
    }
}
