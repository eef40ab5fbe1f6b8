/*
 * Shows the local accounts handed in through an intent extra and deletes the one the user checks
 * from the device database after a Yes/No confirmation. onCreate opens the DAO and, when extras
 * are present, also reads a user id and access token from the profile sign-up flow. onResume
 * builds the rows from profile names, and createPlayerList also records each row's user id so a
 * checked position maps back to an id. After the delete, if that id and token were supplied, a
 * login sync runs whose callbacks lead to the news-page check and the analysis menu, to player
 * registration, or to an error dialog that closes the screen; otherwise the screen just closes.
 * mClickEventFlag is shared by the button and dialog listeners to ignore repeated clicks while
 * work runs.
 */
package com.epson.mtgolf.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.CommonStrings;
import com.epson.mtgolflib.commons.util.ContentsUrlUtil;
import com.epson.mtgolflib.commons.util.DialogUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StartUpDeleteAccountActivity extends MTGolfBaseActivity
{
    /**
     * Extra key for the list of AccountInfo to display; createPlayerList reads it on every
     * onResume and casts it without checking the element type.
     */
    public final static String STARTUP_DELETE_ACCOUNT_ACCOUNT_INFO = "com.epson.mtgolf.extras.STARTUP_DELETE_ACCOUNT_ACCOUNT_INFO";

	private ListView mList;
	/**
	 * User ids indexed by list row: createPlayerList appends an id only in the same step that adds
	 * its name row, and getDeleteList reads ids by checked position.
	 */
	private List<String> mListLocalAccount;
	/**
	 * Ids chosen on the last delete click, kept here so the Yes listener can act on them after the
	 * dialog closes.
	 */
	private ArrayList<String> mListDeleteUserId;
	
	private List<AccountInfo> mLocalAccountInfo;
	private Button mBtn;
	private MTGolfDao mDao;
	private Dialog mProgressDialog;
    /**
     * Blocks repeated clicks while an action runs; it is cleared in onResume and on each path that
     * ends an action without leaving the screen.
     */
    private boolean mClickEventFlag;
    /**
     * Both this id and mAccessTokenInfo must be set, the id non-empty, for the login sync to run
     * after deletion.
     */
    private String mUserId;
    private AccessTokenInfo mAccessTokenInfo;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_delete_account);
        mList = (ListView)findViewById(R.id.startup_delete_account_lv);
        mListLocalAccount = new ArrayList<String>();
        // ﾕｰｻﾞIDﾘｽﾄ
        mBtn = (Button)findViewById(R.id.startup_delete_account_btn);
        mBtn.setOnClickListener(mBtnDeleteClickListener);
        mProgressDialog = DialogUtil.createProgressDialog(this);
        
		// If the DAO cannot be opened, mDao stays null and createPlayerList returns an empty list,
		// so nothing can be selected.
		try {
			mDao = new MTGolfDao(this);
		} catch (DBAccessException e) {
			handleDBAccessException(e, CommonParameter.DBHandle.GET);
	        LogUtil.e("M-Tracer", e.getMessage(), e);
		} catch (DBAccessFatalException e) {
			handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
			LogUtil.e("M-Tracer", e.getMessage(), e);
		}
		
    	// ﾕｰｻﾞﾌﾟﾛﾌｨｰﾙ登録画面から遷移の場合
		if(getIntent().getExtras() != null)
		{
			mUserId = getIntent().getStringExtra("com.epson.mtgolf.extras.STARTUP_PLAYER_SIGNUP_USER_ID");
			mAccessTokenInfo = (AccessTokenInfo)getIntent().getSerializableExtra("com.epson.mtgolf.extras.STARTUP_PLAYER_SIGNUP_ACCESS_TOKEN");
		}
    }
	
    @Override
    public void onResume()
    {
    	super.onResume();
    	// Clears a flag left set by an earlier action so the delete button responds again when the
    	// screen comes back.
    	mClickEventFlag = false;
    	
    	// ﾘｽﾄにﾕｰｻﾞIDを表示
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                                                getBaseContext(),
                                                                R.layout.checked_text_listview_item,
                                                                R.id.listview_item_textview,
                                                                createPlayerList());
        mList.setAdapter(adapter);
        // Single choice mode lets at most one row be checked, though getDeleteList still scans
        // every position.
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

	@Override
    protected int getCustomTitle()
    {
        return R.string.login_delete_account_record;
    }

	/**
	 * Looks up each account's profile and adds its name, or an empty string when there is no
	 * profile. Example: accounts A with profile name "Name1" and B with none give rows ["Name1",
	 * ""] and ids [A, B].
	 */
	private ArrayList<String> createPlayerList()
	{
		ArrayList<String> items = new ArrayList<String>();
		if(mDao == null)
		{
			return items;
		}

		mLocalAccountInfo = getCast(getIntent().getSerializableExtra(STARTUP_DELETE_ACCOUNT_ACCOUNT_INFO));
		for(int i = 0; i < mLocalAccountInfo.size(); i++)
		{
			String userId = mLocalAccountInfo.get(i).getUserId();
			try {
				ProfileInfo info = mDao.getProfileInfo(userId);
				if(info != null)
				{
					items.add(info.getName());
				}
				else
				{
					items.add("");
				}
				mListLocalAccount.add(userId);
			} catch (DBAccessFatalException e) {
				handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
		        LogUtil.e("M-Tracer", e.getMessage(), e);
			}
		}
		
		return items;
	}

	/**
	 * Returns the ids of checked rows in row order; with rows [A, B] and row 1 checked the result
	 * is [B].
	 */
	private ArrayList<String> getDeleteList()
	{
		ArrayList<String> list = new ArrayList<String>();
		SparseBooleanArray checkedList = mList.getCheckedItemPositions();
		for(int i = 0; i < mList.getCount(); i++)
		{
			if(checkedList.get(i))
			{
				list.add(mListLocalAccount.get(i));
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private List<AccountInfo> getCast(Object obj)
    {
        // Unchecked cast: a value of another type fails only when an element is used, and a
        // missing extra returns null here.
        return (List<AccountInfo>)obj;
    }
	
    /** ﾎﾞﾀﾝのﾘｽﾅｰ */
    private View.OnClickListener mBtnDeleteClickListener = new View.OnClickListener()
	{
    	@Override
	    public void onClick(View v)
		{
    		// Ignores the click while another action holds the flag.
    		if(!mClickEventFlag)
    		{
        		mClickEventFlag = true;
        		
        		mListDeleteUserId = getDeleteList();
				// With nothing checked no dialog is shown and the flag is simply released.
				if(mListDeleteUserId.size() > 0)
				{
					String stDlgTitle = getResources().getString(R.string.login_delete_account_record);
					String stDlgTxt = getResources().getString(R.string.login_message_confirm_delete_account_from_device);
					String stDlgPosBtn = getResources().getString(R.string.general_yes);
					String stDlgNegBtn = getResources().getString(R.string.general_no);
					showSimpleDialog(stDlgTitle, stDlgTxt, stDlgPosBtn, mBtnPositiveClickListener, stDlgNegBtn, mBtnNegativeClickListener, null);
					// The dialog does not block, so the flag is released at once; the Yes listener
					// sets it again for the deletion itself.
					mClickEventFlag = false;
				}
				else
				{
					mClickEventFlag = false;
				}
    		}
		}
	};
	
	/** 「はい」ﾎﾞﾀﾝのｸﾘｯｸﾘｽﾅｰ */
	private DialogInterface.OnClickListener mBtnPositiveClickListener = new DialogInterface.OnClickListener()
	{
		@Override
        public void onClick(DialogInterface dialog, int which)
		{
    		if(!mClickEventFlag)
    		{
        		mClickEventFlag = true;
        		
    	        // Deletes each chosen id; only after the last one succeeds does it choose the next
    	        // step, so a failed last delete shows the error dialog instead of syncing or
    	        // closing.
    	        for(int i = 0; i < mListDeleteUserId.size(); i++)
    	        {
    		        try {
    		        	mDao.deleteLocalAccountInfo(mListDeleteUserId.get(i));
	    		        if(i == mListDeleteUserId.size() - 1)
	    		        {
	    		        	// ﾕｰｻﾞﾌﾟﾛﾌｨｰﾙ登録画面から遷移した場合
	    		        	if(mUserId != null && mUserId.length() > 0 && mAccessTokenInfo != null)
	    		        	{
		    		        	mProgressDialog.show();

		    		        	mDao.syncToLogin(mUserId, mAccessTokenInfo, new MTGolfDao.SyncToLoginTackListener() {
		    		        		@Override
		    						public void onSuccess(String userId)
		    		        		{
		    		        			// Keeps the id returned by the sync, which is then stored
		    		        			// as the login user and used for the news-page keys.
		    		        			mUserId = userId;

		    		        			// ﾛｸﾞｲﾝﾕｰｻﾞ設定
		    		        			PreferenceAccessor.setLoginUserId(StartUpDeleteAccountActivity.this, mUserId);
		    		        			
		    		        			// ﾆｭｰｽﾍﾟｰｼﾞ最終更新日時確認、次画面表示
		    		        			checkNewsPageLastModifyDate();
		    						}

									@Override
				                    public void notifyUnRegisterUserService(String userId, AccessTokenInfo accessToken)
									{
										mProgressDialog.dismiss();
					        			// Stores the returned id and token so the registration
					        			// dialog's listener can pass them to the license agreement
					        			// screen.
					        			mUserId = userId;
					        			mAccessTokenInfo = accessToken;
					        			
										mClickEventFlag = false;
					        			// ﾕｰｻﾞﾌﾟﾛﾌｨｰﾙ登録を促すﾀﾞｲｱﾛｸﾞ
				        	            showSimpleDialog(R.string.login_player_registration,
				        	            				 R.string.login_message_encourage_player_registration,
				        	            				 mBtnPlayerRegistDialogClickListener);
				                    }

				                    @Override
				                    public void notifyServerAccessExceeption(ServerAccessException e)
				                    {
				        				mProgressDialog.dismiss();
				        				mClickEventFlag = false;
				        	            LogUtil.e("M-Tracer", "notifyServerAccessException");

				        				// 接続ｴﾝﾄﾞﾎﾟｲﾝﾄにより、異なるｴﾗｰﾒｯｾｰｼﾞを出力
				        				String errTitle;
				        				// The stored endpoint value picks the error title: 1 gives
				        				// E020, any other value E021.
				        				if(PreferenceAccessor.getLoginEndpointWhichOpened(StartUpDeleteAccountActivity.this) == 1)
				        				{
				        					errTitle = getResources().getString(CommonStrings.STR_ID_E020);
				        				}
				        				else
				        				{
				        					errTitle = getResources().getString(CommonStrings.STR_ID_E021);
				        				}
				        				String errMessage = getServerAccessErrorMessage(e.getErrorType());
				        				// Pressing OK closes this screen through
				        				// mOnErrorDialogBtnClicklistener.
				        				showSimpleDialog(errTitle, errMessage, mOnErrorDialogBtnClicklistener);
				                    }
				
				                    @Override
				                    public void notifyDBAccessException(DBAccessException e)
				                    {
				        				mProgressDialog.dismiss();
				        				mClickEventFlag = false;
				        	            LogUtil.e("M-Tracer", "notifyDBAccessException");
				        				handleDBAccessException(e, CommonParameter.DBHandle.GET, mOnErrorDialogBtnClicklistener);
				                    }
				
				                    @Override
				                    public void notifyDBAccessFatalException(DBAccessFatalException e)
				                    {
				        				mProgressDialog.dismiss();
				        				mClickEventFlag = false;
				        	            LogUtil.e("M-Tracer", "notifyDBAccessFatalException");
				        				handleDBAccessFatalException(e, CommonParameter.DBHandle.GET, mOnErrorDialogBtnClicklistener);
				                    }
		    		        	});
	    		        	}
	    		        	else
	    		        	{
	    		        		// Without sign-up data there is nothing to log in, so the screen
	    		        		// simply closes after deletion.
	    		        		finish();
	    		        	}
	    		        }
					} catch (DBAccessFatalException e) {
						LogUtil.e("M-Tracer", e.getMessage(), e);
						handleDBAccessFatalException(e, CommonParameter.DBHandle.DELETE, mOnErrorDialogBtnClicklistener);
					} catch (DBAccessException e) {
						LogUtil.e("M-Tracer", e.getMessage(), e);
						handleDBAccessException(e, CommonParameter.DBHandle.DELETE, mOnErrorDialogBtnClicklistener);
					}
    	        }
    		}
		}
	};
	
	/** ﾕｰｻﾞﾌﾟﾛﾌｨｰﾙ登録画面表示のｸﾘｯｸﾘｽﾅｰ */
	private DialogInterface.OnClickListener mBtnPlayerRegistDialogClickListener = new DialogInterface.OnClickListener() 
	{
        @Override
        public void onClick(DialogInterface dialog, int which) {

    		// Carries the id and token from the sync into the license agreement screen, then
    		// closes this one.
    		Intent intent = new Intent("com.epson.mtgolf.intent.action.STARTUP_SERVICE_LICENSE_AGREEMENT");
    		intent.putExtra("com.epson.mtgolf.extras.STARTUP_PLAYER_SIGNUP_USER_ID", mUserId);
    		intent.putExtra("com.epson.mtgolf.extras.STARTUP_PLAYER_SIGNUP_ACCESS_TOKEN", mAccessTokenInfo);
    		startActivity(intent);
    		finish();
        }
    };
    
	/** ｴﾗｰﾀﾞｲｱﾛｸﾞ(OK)のｸﾘｯｸﾘｽﾅｰ */
	private DialogInterface.OnClickListener mOnErrorDialogBtnClicklistener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			finish();
		}
	};

	/** 「いいえ」ﾎﾞﾀﾝのｸﾘｯｸﾘｽﾅｰ */
	private DialogInterface.OnClickListener mBtnNegativeClickListener = new DialogInterface.OnClickListener()
	{
		@Override
        public void onClick(DialogInterface dialog, int which)
		{
			// No returns the user to the list with the selection unchanged.
			dialog.dismiss();
		}
	};

	/**
	 * ﾆｭｰｽﾍﾟｰｼﾞ最終更新日時を確認
     */
	private void checkNewsPageLastModifyDate()
	{
    	// ｺﾝﾃﾝﾂURL生成
    	final String country = super.getCountry();
    	if(country != null) {

    		String url = ContentsUrlUtil.getNoticeFaqCheckUri(country).toString();
    		Date lastModifiedDate = PreferenceAccessor.getNewsPageLastModifyDate(this, mUserId, country);
    		mDao.checkModifiedPage(url, lastModifiedDate, new MTGolfDao.CheckModifiedPageTaskListener()
			{
				@Override
				public void onCheckFinish(Date lastModifiedDate)
				{
					if(lastModifiedDate != null)
					{
						// 更新ﾆｭｰｽﾍﾟｰｼﾞ最終更新日時保存
						PreferenceAccessor.setNewsPageLastModifyDate(getApplicationContext(), mUserId, country, lastModifiedDate);
						// 設定ﾍﾟｰｼﾞNEWﾊﾞｯｼﾞ表示
						PreferenceAccessor.setSettingsNoticeFlag(getApplicationContext(), mUserId, country, true);
					}
					onSuccessCheckModifiedPage();
				}
			});
    	}
    	else
    	{
    		onSuccessCheckModifiedPage();
    	}
	}

	/**
	 * Ends the sync path: dismisses the progress dialog shown before the sync, releases the click
	 * flag and opens the analysis menu.
	 */
	private void onSuccessCheckModifiedPage()
	{
		mProgressDialog.dismiss();
		mClickEventFlag = false;

        // ﾒｲﾝﾒﾆｭｰ遷移 画面表示
	    startAnalysisMain();
	}
	
/**
 * 分析メニュー画面起動
 * 
 */
private void startAnalysisMain()
{
    // メニュー画面
	Intent menuIntent = new Intent();
    // Opens the main menu by intent action and finishes so Back does not return to this screen.
    menuIntent.setAction("com.epson.mtgolf.intent.action.ANALYSIS_MAIN");
    startActivity(menuIntent);
    finish();
    
}
}
