/*
 * Lets the user create a new golf club record or edit an existing one, saving it to the database
 * when Back is pressed. The intent extra read in onCreate picks the mode: edit mode starts from
 * the ClubInfo passed in the intent, add mode from defaults built for club type 101 and number 0.
 * Club type, shaft material, flex and maker are chosen in separate activities that report back
 * through onActivityResult. Length, loft and lie are chosen in a DecimalPickerDialog whose
 * listener writes into mClubInfo and whose dismissal redraws the screen. mClubInfo is the one
 * model every handler changes, updateLayout renders it, and mClickEventFlag blocks a second tap
 * until the current action is resolved.
 */
package com.epson.mtgolf.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.CommonStrings;
import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.commons.util.CodeConverterUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.ValidatoinUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.widget.DecimalPickerDialog;

/**
 * Class for Club setting register and edit
 *
 */
@SuppressLint("DefaultLocale")
public class SettingsModifyClubActivity extends MTGolfBaseActivity {

    /**
     * Editable club name; updateLayout(false) leaves it untouched, so its text is copied into
     * mClubInfo on editor action, on pause and before saving.
     */
    private EditText mEtClubName;
    private TextView mTvClubType;
    private TextView mTvClubLength;
    private TextView mTvClubLoft;
    private TextView mTvClubLie;
    private TextView mTvClubShaftType;
    private TextView mTvClubShaftFlex;
    private TextView mTvClubMaker;

    /**
     * Mode values read from KEY_SHOW_VIEW_ID_EXTRAS; they choose both the title and whether the
     * club is updated or registered on save.
     */
    public static final int ADD_CULB_VIEW_ID = 0;
    public static final int EDIT_CULB_VIEW_ID = 1;

    /**
     * Read once in onCreate, defaulting to ADD_CULB_VIEW_ID when the extra is absent.
     */
    private int mCurrentViewID;

    /**
     * Display strings cached by updateLayout; nothing else in this class writes them.
     */
    private String mStClubType;
    private String mStClubName;
    private String mStShaftType;
    private String mStShaftFlex;
    private String mStMakerName;

    /**
     * When true in the launching intent, onResume reloads mClubInfo once and then clears the flag
     * in the intent, so later resumes keep the user's edits.
     */
    public static final String GOLF_BAG_FLAG = "com.epson.mtgolf.extras.GOLF_BAG_FLAG";
    public static final String SETTING_EDIT_CLUB = "com.epson.mtgolf.extras.SETTING_EDIT_CLUB";

    /**
     * Working model of the club being edited; the listeners change it in place and it is written
     * to the database only by onBackPressed.
     */
    private ClubInfo mClubInfo;

    /**
     * Club type code used to build the defaults for a new club.
     */
    private static final int CLUB_TYPE_DEFAULT = 101;
    /**
     * Request codes tell onActivityResult which picker activity is returning.
     */
    private static final int REQUEST_CODE_CLUB_TYPE = 1001;
    private static final int REQUEST_CODE_SHAFT_MATERIAL = 1002;
    private static final int REQUEST_CODE_SHAFT_FLEX = 1003;
    private static final int REQUEST_CODE_MAKER = 1004;

    public static final String KEY_SHOW_VIEW_ID_EXTRAS = "KEY_SHOW_VIEW_INDEX";

    /**
     * Enforced by an InputFilter.LengthFilter, so typing stops at 32 characters; the validity
     * check on save is done separately by ValidatoinUtil.
     */
    private static final int CLUB_NAME_INPUT_MAX = 32;              // Max length of club input
    public static final String SET_CLUB_TYPE = "com.epson.mtgolf.extras.SET_CLUB_TYPE";
    /**
     * onActivityResult reads the shaft material, flex and maker results under the same strings as
     * these keys, written there as literals.
     */
    public static final String SET_SHAFT_MATERIAL = "com.epson.mtgolf.extras.SET_SHAFT_MATERIAL";
    public static final String SET_SHAFT_FLEX = "com.epson.mtgolf.extras.SET_SHAFT_FLEX";
    public static final String SET_MAKER = "com.epson.mtgolf.extras.SET_MAKER";
    /**
     * A new dialog is created on each numeric tap, so this always holds the most recently opened
     * picker.
     */
    private DecimalPickerDialog mNumberPickerDialog;

    /**
     * Stays null if construction fails in onCreate; onBackPressed then finishes without saving.
     */
    private MTGolfDao mDao;
    /**
     * Refreshed from preferences on every onResume and passed to the DAO as the owner of the saved
     * club.
     */
    private String mLoginUserID;

    /**
     * Tap lock: dialog handlers release it right after show, activity-launching handlers leave it
     * set until onResume, and a failed save releases it through the error dialog button.
     */
    private boolean mClickEventFlag;

    /**
     * Rebuilds defaults for the current club type and number, so the name, length, angles, shaft
     * and maker all revert, and the name field is rewritten from the new object.
     */
    private View.OnClickListener mBtnResetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Check click event flag
            if (mClickEventFlag) {
                return;
            }
            mClickEventFlag = true;

            //Initialize the ClubInfo
            int iClubType = mClubInfo.getClubType();
            int iClubNumber = mClubInfo.getClubNumber();
            mClubInfo = ClubSetUtil.getDefaultClubInfo(iClubType, iClubNumber);
            updateLayout(true);

            // Reset click event flag
            mClickEventFlag = false;
        }
    };

    /**
     * The current type is sent as the preselection; the lock stays set until onResume runs after
     * the picker closes.
     */
    private View.OnClickListener mClubTypeClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // Check click event flag
            if (mClickEventFlag) {
                return;
            }
            mClickEventFlag = true;
            // Call club type setting activity
            Intent intent = new Intent();
            intent.setAction("com.epson.mtgolf.intent.action.SETTINGS_CLUB_TYPE");
            // onActivityResult reads the chosen type back under this same key.
            intent.putExtra("com.epson.mtgolf.extras.SETTING_CLUB_TYPE_SELECT", mClubInfo.getClubType());
            startActivityForResult(intent, REQUEST_CODE_CLUB_TYPE);
        }
    };

    private View.OnClickListener mShaftMaterialClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // Check click event flag
            if (mClickEventFlag) {
                return;
            }
            mClickEventFlag = true;
            // Call shaft material setting activity
            Intent intent = new Intent();
            intent.setAction("com.epson.mtgolf.intent.action.SETTINGS_SHAFT_MATERIAL");
            intent.putExtra("com.epson.mtgolf.extras.SETTING_SHAFT_TYPE_SELECT", mClubInfo.getShaftType());
            startActivityForResult(intent, REQUEST_CODE_SHAFT_MATERIAL);
        }
    };

    private View.OnClickListener mShaftFlexClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // Check click event flag
            if (mClickEventFlag) {
                return;
            }
            mClickEventFlag = true;
            // Call shaft flex setting activity
            Intent intent = new Intent();
            intent.setAction("com.epson.mtgolf.intent.action.SETTINGS_SHAFT_FLEX");
            intent.putExtra("com.epson.mtgolf.extras.SETTING_SHAFT_FLEX_SELECT", mClubInfo.getShaftHardness());
            startActivityForResult(intent, REQUEST_CODE_SHAFT_FLEX);
        }
    };

    private View.OnClickListener mMakerClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // Check click event flag
            if (mClickEventFlag) {
                return;
            }
            mClickEventFlag = true;
            // Call maker setting activity
            Intent intent = new Intent();
            intent.setAction("com.epson.mtgolf.intent.action.SETTINGS_MAKER");
            intent.putExtra("com.epson.mtgolf.extras.SETTING_MAKER_ID_SELECT", mClubInfo.getMakerId());
            startActivityForResult(intent, REQUEST_CODE_MAKER);
        }
    };

    /**
     * Integer part limited to 18–48 inches and seeded with the current length; the listener stores
     * the value, and dismissal redraws without touching the name field.
     */
    private View.OnClickListener mClubLengthClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // Check click event flag
            if (mClickEventFlag) {
                return;
            }
            mClickEventFlag = true;
            // Create DecimalPickerDialog
            mNumberPickerDialog = new DecimalPickerDialog(SettingsModifyClubActivity.this);
            mNumberPickerDialog.setIntegerPartRange(18, 48);
            mNumberPickerDialog.setUnitString(getString(R.string.general_inch));
            mNumberPickerDialog.setDefaultValue(mClubInfo.getClubLength());
            // Set dismiss listener
            mNumberPickerDialog.setOnDismissListener(mNumberPickerDialogDismissListener);
            // Set Listener
            mNumberPickerDialog.setListener(mClubLengthDialogListener);
            // Show club length picker dialog
            mNumberPickerDialog.show();
            // Reset click event flag
            mClickEventFlag = false;
        }

    };

    /**
     * Same flow as the length picker, with the integer part limited to 0–75 degrees.
     */
    private View.OnClickListener mLoftClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // Check click event flag
            if (mClickEventFlag) {
                return;
            }
            mClickEventFlag = true;
            // Create DecimalPickerDialog
            mNumberPickerDialog = new DecimalPickerDialog(SettingsModifyClubActivity.this);
            mNumberPickerDialog.setIntegerPartRange(0, 75);
            mNumberPickerDialog.setUnitString(getString(R.string.general_deg_sign));
            mNumberPickerDialog.setDefaultValue(mClubInfo.getLoftAngle());
            // Set dismiss listener
            mNumberPickerDialog.setOnDismissListener(mNumberPickerDialogDismissListener);
            // Set Listener
            mNumberPickerDialog.setListener(mLoftAngleDialogListener);
            // Show loft angle picker dialog
            mNumberPickerDialog.show();
            // Reset click event flag
            mClickEventFlag = false;
        }

    };

    /**
     * Same flow, with lie angle limited to 45–75 degrees.
     */
    private View.OnClickListener mLieClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // Check click event flag
            if (mClickEventFlag) {
                return;
            }
            mClickEventFlag = true;
            // Create DecimalPickerDialog
            mNumberPickerDialog = new DecimalPickerDialog(SettingsModifyClubActivity.this);
            mNumberPickerDialog.setIntegerPartRange(45, 75);
            mNumberPickerDialog.setUnitString(getString(R.string.general_deg_sign));
            mNumberPickerDialog.setDefaultValue(mClubInfo.getLieAngle());
            // Set dismiss listener
            mNumberPickerDialog.setOnDismissListener(mNumberPickerDialogDismissListener);
            // Set Listener
            mNumberPickerDialog.setListener(mLieAngleDialogListener);
            // Show lie angle picker dialog
            mNumberPickerDialog.show();
            // Reset click event flag
            mClickEventFlag = false;
        }

    };

    /**
     * Copies the typed name into the model when the keyboard action fires; returning false leaves
     * the event unconsumed so the default action handling still runs.
     */
    private TextView.OnEditorActionListener mClubNameEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Appending an empty string turns the CharSequence into a String.
            String name = v.getText() + "";
            if (mClubInfo != null) {
                mClubInfo.setClubName(name);
            }

            return false;
        }
    };

    /**
     * onInput stores the picked value; onCancel leaves the model unchanged, and the screen is
     * redrawn in either case by the dismiss listener.
     */
    private DecimalPickerDialog.DecimalPickerDialogListener mClubLengthDialogListener = new DecimalPickerDialog.DecimalPickerDialogListener() {

        @Override
        public void onInput(float value) {
            mClubInfo.setClubLength(value);
        }

        @Override
        public void onCancel() {
        }
    };

    private DecimalPickerDialog.DecimalPickerDialogListener mLoftAngleDialogListener = new DecimalPickerDialog.DecimalPickerDialogListener() {

        @Override
        public void onInput(float value) {
            mClubInfo.setLoftAngle(value);
        }

        @Override
        public void onCancel() {
        }
    };

    private DecimalPickerDialog.DecimalPickerDialogListener mLieAngleDialogListener = new DecimalPickerDialog.DecimalPickerDialogListener() {

        @Override
        public void onInput(float value) {
            mClubInfo.setLieAngle(value);
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Passes false so the name field keeps what the user typed, which may not yet be copied into
     * mClubInfo.
     */
    private DialogInterface.OnDismissListener mNumberPickerDialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(final DialogInterface dialog) {
            updateLayout(false);
        }
    };

    /**
     * Only releases the tap lock, so the user can press Back again to retry saving.
     */
    private DialogInterface.OnClickListener mOnErrorDialogBtnClicklistener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, final int id) {
            mClickEventFlag = false;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_modify_club);

        // Getting Layout
        LinearLayout layoutClubType = (LinearLayout) findViewById(R.id.settings_modify_club_layout_club_type);
        LinearLayout layoutShaftMaterial = (LinearLayout) findViewById(R.id.settings_modify_club_layout_shaft_material);
        LinearLayout layoutShaftFlex = (LinearLayout) findViewById(R.id.settings_modify_club_layout_shaft_flex);
        LinearLayout layoutMaker = (LinearLayout) findViewById(R.id.settings_modify_club_layout_maker);
        LinearLayout layoutClubLength = (LinearLayout) findViewById(R.id.settings_modify_club_layout_club_length);
        LinearLayout layoutLoft = (LinearLayout) findViewById(R.id.settings_modify_club_layout_loft);
        LinearLayout layoutLie = (LinearLayout) findViewById(R.id.settings_modify_club_layout_lie);
        Button btnReset = (Button) findViewById(R.id.settings_modify_club_btn_reset);

        mEtClubName = (EditText) findViewById(R.id.settings_modify_club_name);
        // Allow emoji input
        Bundle bundle = mEtClubName.getInputExtras(true);
        if (bundle != null) {
            bundle.putBoolean("allowEmoji", true);
        }

        mTvClubType = (TextView) findViewById(R.id.settings_modify_club_type);
        mTvClubLength = (TextView) findViewById(R.id.settings_modify_club_length);
        mTvClubLoft = (TextView) findViewById(R.id.settings_modify_club_loft);
        mTvClubLie = (TextView) findViewById(R.id.settings_modify_club_lie);
        mTvClubShaftType = (TextView) findViewById(R.id.settings_modify_club_shaft_type);
        mTvClubShaftFlex = (TextView) findViewById(R.id.settings_modify_club_shaft_flex);
        mTvClubMaker = (TextView) findViewById(R.id.settings_modify_club_maker);

        // Set listener
        layoutClubType.setOnClickListener(mClubTypeClickListener);
        layoutShaftMaterial.setOnClickListener(mShaftMaterialClickListener);
        layoutShaftFlex.setOnClickListener(mShaftFlexClickListener);
        layoutMaker.setOnClickListener(mMakerClickListener);
        btnReset.setOnClickListener(mBtnResetClickListener);
        mEtClubName.setOnEditorActionListener(mClubNameEditorActionListener);

        layoutClubLength.setOnClickListener(mClubLengthClickListener);
        layoutLoft.setOnClickListener(mLoftClickListener);
        layoutLie.setOnClickListener(mLieClickListener);

        // Get View Index
        Intent intent = getIntent();
        mCurrentViewID = intent.getIntExtra(KEY_SHOW_VIEW_ID_EXTRAS, ADD_CULB_VIEW_ID);

        // Set Title Name:Add club name
        if (mCurrentViewID == ADD_CULB_VIEW_ID) {
            setCustomTitle(R.string.settings_modify_club_add_title);
        } else {
            // Set Title Name:Edit club name
            setCustomTitle(R.string.settings_modify_club_edit_title);
        }

        // On failure the base-class handler reports the error and mDao stays null.
        try {
            mDao = new MTGolfDao(this);
        } catch (DBAccessException e) {
            LogUtil.e("M-Tracer", e.getMessage(), e);
            handleDBAccessException(e, CommonParameter.DBHandle.GET);
        } catch (DBAccessFatalException e) {
            LogUtil.e("M-Tracer", e.getMessage(), e);
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
        }

        // Set input length filter
        InputFilter[] inputFilter = new InputFilter[1];
        inputFilter[0] = new InputFilter.LengthFilter(CLUB_NAME_INPUT_MAX);
        mEtClubName.setFilters(inputFilter);

        // In edit mode the model is the deserialized ClubInfo from the intent; changes apply to
        // that copy and persist only through updateClubInfo.
        if (mCurrentViewID == EDIT_CULB_VIEW_ID) {
            // Set Default Value of club info
            mClubInfo = (ClubInfo) getIntent().getSerializableExtra(SETTING_EDIT_CLUB);
        } else {
            mClubInfo = ClubSetUtil.getDefaultClubInfo(CLUB_TYPE_DEFAULT, 0);
        }
    }

    @Override
    protected void onPause() {
        // Saves the typed name before leaving, because onResume calls updateLayout(true), which
        // rewrites the field from the model; without this, text typed before opening a picker
        // would be lost on return.
        mClubInfo.setClubName(mEtClubName.getText() + "");
        super.onPause();
    }

    // Set custom title for header
    @Override
    protected int getCustomTitle() {
        return R.string.settings_modify_club_add_title;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset click event flag
        mClickEventFlag = false;

        mLoginUserID = PreferenceAccessor.getLoginUserId(this);

        // Check Extras Flag
        boolean blGolfBagFlag = getIntent().getBooleanExtra(GOLF_BAG_FLAG, false);
        if (blGolfBagFlag) {
            // Initialize Golf bag flag
            getIntent().putExtra(GOLF_BAG_FLAG, false);
            if (mCurrentViewID == EDIT_CULB_VIEW_ID) {
                // Check Extras Intent
                mClubInfo = (ClubInfo) getIntent().getSerializableExtra(SETTING_EDIT_CLUB);
            } else {
                mClubInfo = ClubSetUtil.getDefaultClubInfo(CLUB_TYPE_DEFAULT, 0);
            }

        } else {
            // Otherwise the model is only filled when missing, so values chosen in pickers survive
            // the resume.
            if (mClubInfo == null) {
                // Check Extras Intent
                if (mCurrentViewID == EDIT_CULB_VIEW_ID) {
                    mClubInfo = (ClubInfo) getIntent().getSerializableExtra(SETTING_EDIT_CLUB);
                } else {
                    mClubInfo = ClubSetUtil.getDefaultClubInfo(CLUB_TYPE_DEFAULT, 0);
                }
            }
        }

        // Update
        updateLayout(true);

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // A cancelled picker changes nothing here; the redraw in the onResume that follows still
        // refreshes the screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // club-type
                case REQUEST_CODE_CLUB_TYPE:
                    // Falls back to the first entry of CLUBTYPE_SET if the result has no extra.
                    int iSetClubType = intent.getIntExtra("com.epson.mtgolf.extras.SETTING_CLUB_TYPE_SELECT", ClubSetUtil.CLUBTYPE_SET[0]);
                    int iClubNumber = mClubInfo.getClubNumber();
                    // Only an actual change of type resets the model: length, angles and shaft
                    // take the new type's defaults, while the club number, typed name and maker
                    // are carried over.
                    if (mClubInfo.getClubType() != iSetClubType) {
                        // Initialize with default parameters
                        String clubName = mClubInfo.getClubName();
                        int makerId = mClubInfo.getMakerId();
                        mClubInfo = ClubSetUtil.getDefaultClubInfo(iSetClubType, iClubNumber);
                        mClubInfo.setClubName(clubName);
                        mClubInfo.setMakerId(makerId);
                    }
                    break;
                case REQUEST_CODE_SHAFT_MATERIAL:
                    // Falls back to the first list entry when the extra is missing, as do the flex
                    // and maker cases below.
                    int iSetShaftMaterial = intent.getIntExtra("com.epson.mtgolf.extras.SET_SHAFT_MATERIAL", ClubSetUtil.SHAFT_TYPE_LIST[0]);
                    mClubInfo.setShaftType(iSetShaftMaterial);
                    break;
                case REQUEST_CODE_SHAFT_FLEX:
                    int iSetShaftFlex = intent.getIntExtra("com.epson.mtgolf.extras.SET_SHAFT_FLEX", ClubSetUtil.SHAFT_FLEX_LIST[0]);
                    mClubInfo.setShaftHardness(iSetShaftFlex);
                    break;
                case REQUEST_CODE_MAKER:
                    int iSetMakerId = intent.getIntExtra("com.epson.mtgolf.extras.SET_MAKER", ClubSetUtil.MAKERID_LIST[0]);
                    mClubInfo.setMakerId(iSetMakerId);
                    break;
                default:
                    break;
            }
            updateLayout(true);
        }
    }

    /**
     * With flag true the name field is also overwritten from the model; every other field is
     * always redrawn from mClubInfo.
     */
    private void updateLayout(boolean flag) {
        if (flag) {
            // Set Club name
            mStClubName = mClubInfo.getClubName();
            // The model's club name must be non-null here, because length() is called on it.
            if (mStClubName.length() > 0) {
                mEtClubName.setText(mStClubName);
            } else {
                // Clear club name
                mEtClubName.setText("");
            }
        }

        // Set Club type text
        mStClubType = CodeConverterUtil.convertClubType(this, mClubInfo.getClubType());
        mTvClubType.setText(mStClubType);

        // Set Club Length text
        String setLength = String.format("%.2f %s", mClubInfo.getClubLength(), getString(R.string.general_inch));
        mTvClubLength.setText(setLength);

        // Set Loft Angle text
        String setLoft = String.format("%.2f%s", mClubInfo.getLoftAngle(), getString(R.string.general_deg_sign));
        mTvClubLoft.setText(setLoft);

        // Set Lie Angle text
        String setLie = String.format("%.2f%s", mClubInfo.getLieAngle(), getString(R.string.general_deg_sign));
        mTvClubLie.setText(setLie);

        // Set Shaft Type text
        // ShaftType
        mStShaftType = CodeConverterUtil.convertShaftType(this, mClubInfo.getShaftType());
        mTvClubShaftType.setText(mStShaftType);

        // Shaft Hardness
        mStShaftFlex = CodeConverterUtil.convertShaftFlex(this, mClubInfo.getShaftHardness());
        mTvClubShaftFlex.setText(mStShaftFlex);

        // Shaft Maker Id
        mStMakerName = CodeConverterUtil.convertMakreId(this, mClubInfo.getMakerId());
        mTvClubMaker.setText(mStMakerName);
    }

    /**
     * Back acts as save: the name is validated, then the club is written and the screen closes
     * only on success.
     */
    @Override
    public void onBackPressed() {

        // Check click event flag
        if (mClickEventFlag) {
            return;
        }
        // Set click event flag
        mClickEventFlag = true;

        // Check length of club name
        if (!ValidatoinUtil.clubNameLength(mEtClubName.getText().toString())) {
            // Invalid name: a dialog is shown and the lock is released so the user can correct it
            // and press Back again.
            showSimpleDialog(CommonStrings.SETTING_MODIFY_CLUB_VALIDATION_ERR_MSG, null);
            // Reset click event flag
            mClickEventFlag = false;
        } else {
            // Set club name of ClubInfo
            mClubInfo.setClubName(mEtClubName.getText() + "");

            // Without a DAO the screen closes and nothing is saved.
            if (mDao == null) {
                finish();
                return;
            }

            // Edit mode updates the existing record, add mode registers a new one; on an exception
            // the activity stays open and the error dialog's button releases the lock.
            if (mCurrentViewID == EDIT_CULB_VIEW_ID) {
                try {
                    mDao.updateClubInfo(mLoginUserID, mClubInfo);
                    finish();
                } catch (DBAccessException e) {
                    LogUtil.e("M-Tracer", e.getMessage(), e);
                    handleDBAccessException(e, CommonParameter.DBHandle.UPDATE, mOnErrorDialogBtnClicklistener);
                } catch (DBAccessFatalException e) {
                    LogUtil.e("M-Tracer", e.getMessage(), e);
                    handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE, mOnErrorDialogBtnClicklistener);
                }
            } else {
                try {
                    //insert DB
                    mDao.registerClubInfo(mLoginUserID, mClubInfo);
                    finish();
                } catch (DBAccessException e) {
                    LogUtil.e("M-Tracer", e.getMessage(), e);
                    handleDBAccessException(e, CommonParameter.DBHandle.UPDATE, mOnErrorDialogBtnClicklistener);
                } catch (DBAccessFatalException e) {
                    LogUtil.e("M-Tracer", e.getMessage(), e);
                    handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE, mOnErrorDialogBtnClicklistener);
                }
            }
        }
    }
}
