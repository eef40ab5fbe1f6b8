/*
 * Registration start screen whose three buttons each launch another screen by intent action: the
 * service license agreement for sign-up, the login screen and an about screen. mClickEventFlag
 * lets only one of these or a back press act, so rapid taps cannot launch two screens; onResume
 * clears it when the user returns.
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.epson.mtgolf.R;

/**
 * This is StartUpRegistrationActivity.
 *
 */
public class StartUpRegistrationActivity extends MTGolfBaseActivity {

	/** BtnClickEventFlag */
    private boolean mClickEventFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_registration);

		Button btnSignUp = (Button)findViewById(R.id.startup_registration_btn_signup);
		Button btnLogin = (Button)findViewById(R.id.startup_registration_btn_login);
        Button btnAbout = (Button)findViewById(R.id.startup_registration_btn_about);
		btnSignUp.setOnClickListener(mBtnRegistrationClickListener);
		btnLogin.setOnClickListener(mBtnLoginClickListener);
        btnAbout.setOnClickListener(mBtnAboutClickListener);
	}


    /**
     * call onResume
     */
	@Override
    public void onResume()
    {
        // Clearing the guard on every resume re-enables the buttons after the user comes back from
        // a launched screen.
        super.onResume();

        // guard switch flag initialize
        mClickEventFlag = false;
    }
	/**
	 * Get custom title.
	 * @return customTitle
	 */
    @Override
    protected int getCustomTitle() {
    	return R.string.startup_registration_title;
    }

    @Override
    public void onBackPressed() {

        // Uses the same guard as the buttons, so a back press during a pending launch is ignored,
        // and a second back press never calls finish twice.
        if (!mClickEventFlag) {
            mClickEventFlag = true;

            finish();

        }
    }

    /** Listener of btnRegistration onClick */
    private View.OnClickListener mBtnRegistrationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // ガード処理(切り替えフラグのチェック)
            if (!mClickEventFlag) {
                // ガード処理(切り替えフラグの変更)
                mClickEventFlag = true;

				// Start service license agreement.
				Intent intent = new Intent();
				// The agreement screen is the first step of sign-up; this activity stays below it
				// in the back stack.
				intent.setAction("com.epson.mtgolf.intent.action.STARTUP_SERVICE_LICENSE_AGREEMENT");
				startActivity(intent);

			}
		}
    };

    /** Listener of btnLogin onClick */
    private View.OnClickListener mBtnLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // ガード処理(切り替えフラグのチェック)
            if (!mClickEventFlag) {
                // ガード処理(切り替えフラグの変更)
                mClickEventFlag = true;

				// Start login.
				Intent intent = new Intent();
				// Login screen launched by action; the guard stays set until this activity
				// resumes.
				intent.setAction("com.epson.mtgolf.intent.action.STARTUP_ESID_LOGIN");
				startActivity(intent);
			}
		}
    };

    /** Listener of btnAbout onClick */
    private View.OnClickListener mBtnAboutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ガード処理(切り替えフラグのチェック)
            if (!mClickEventFlag) {
                // ガード処理(切り替えフラグの変更)
                mClickEventFlag = true;

                // Start about screen.
                Intent intent = new Intent();
                intent.setAction("com.epson.mtgolf.intent.action.STARTUP_ABOUT_ESID");
                startActivity(intent);
            }
        }
    };
}
