/*
 * Abstract base for the app's screens that sets up a custom title bar, a click-enable flag, alert
 * dialogs, error handling and a few profile lookups. onCreate requests the custom-title window
 * feature and setContentView then installs the title layout and caches its TextView, so subclasses
 * must call setContentView before any setCustomTitle call; the title text comes from the
 * subclass's getCustomTitle. Every showSimpleDialog overload funnels into the String-based variant
 * that builds the dialog. The DB exception handlers and the server error-code lookup turn failures
 * into those dialogs or into message resource IDs. logout clears the stored user IDs and returns
 * to StartUpMainActivity.
 */
package com.epson.mtgolf.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.ClubSetInfo;
import com.epson.mtgolflib.dto.ErrorMessage;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.widget.AlertDialogOnShowListener;

import java.util.Iterator;
import java.util.List;

/**
 * アプリケーション共通のActivityの基底クラス
 */
public abstract class MTGolfBaseActivity extends Activity {

    /** エラーメッセージ一覧 */
    public static final ErrorMessage[] ERROR_MESSAGE_LIST = {
            // メンテナンス
            new ErrorMessage(3,
                    R.string.error_message_under_maintenance),
            // アカウントロック
            new ErrorMessage(401002,
                    R.string.dialog_msg_account_locked),
            // 認証失敗
            new ErrorMessage(401003,
                    R.string.dialog_msg_authetication_failed),
            // アカウント異常
            new ErrorMessage(1,
                    R.string.error_message_account_problem),
            // タイムアウト発生
            new ErrorMessage(5,
                    R.string.error_message_internet_timeout),
            // 通信タイムアウト
            new ErrorMessage(6,
                    R.string.error_message_internet_timeout),
            // サーバ内部エラー
            new ErrorMessage(2,
                    R.string.error_message_internal_server_error),
            // メールアドレス重複エラー
            new ErrorMessage(201001,
                    R.string.error_message_mail_address_duplicated),
            // パスワード不正
            new ErrorMessage(201002,
                    R.string.error_message_invalid_password),
            // クライアント情報不正
            new ErrorMessage(401001,
                    R.string.error_message_invalid_client),
            // 認証失敗
            new ErrorMessage(401004,
                    R.string.dialog_msg_invalid_password),
            // パスワード不正
            new ErrorMessage(212001,
                    R.string.dialog_msg_invalid_password),
            // パスワード不正
            new ErrorMessage(212002,
                    R.string.error_message_invalid_password),
            // インターネット回線が不安定
            new ErrorMessage(4,
                    R.string.error_message_confirm_network_connection),
            // メールアドレスが重複する場合
            new ErrorMessage(209001,
                    R.string.error_message_mail_address_duplicated),
            // メールアドレスが不正の場合
            new ErrorMessage(213001,
                    R.string.dialog_msg_invalid_email_address),
            // すでに検証ずみの場合
            new ErrorMessage(213002,
                    R.string.dialog_msg_email_address_already_verified),
            // 通信エラー
            new ErrorMessage(403001,
                    R.string.error_message_internet_communication_error),
            // アカウント異常
            new ErrorMessage(204002,
                    R.string.error_message_account_problem),
            // アカウント異常
            new ErrorMessage(202001,
                    R.string.error_message_account_problem),
            // アカウント異常
            new ErrorMessage(404001,
                    R.string.error_message_account_problem),

    };

    /** カスタムタイトル */
    private TextView mTxtTitle;

    /** クリック可、不可 */
    private boolean mClickable;

    /**
     * Activity生成時の処理を実行します。
     * 派生クラスでオーバーライドして処理を拡張します。
     * @param savedInstanceState 状態を復元するための情報
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent call comes first, then the custom-title feature is requested here because
        // Android only accepts requestWindowFeature before content is set. setContentView below
        // relies on this feature being present when it calls setFeatureInt.
        super.onCreate(savedInstanceState);

        // カスタムタイトルを設定します
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // ソフトキーボードは隠すようにします
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * コンテンツを設定します。
     * 派生クラスでオーバーライドして処理を拡張します。
     * @param layoutResID Viewを生成するレイアウトリソースID
     */
    @Override
    public void setContentView(int layoutResID) {
        // The content is set first and the title layout is installed afterwards, because the
        // custom title feature requested in onCreate only takes effect once the window has
        // content.
        super.setContentView(layoutResID);

        // The layout comes from the overridable getCustomTitleLayout. Whatever layout a subclass
        // returns must contain application_title_textview, or the lookup below yields null and
        // every setCustomTitle call fails.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, getCustomTitleLayout());
        // Caching the title view here is the only place mTxtTitle gets a value, so calling
        // setCustomTitle before setContentView dereferences null.
        mTxtTitle = (TextView) findViewById(R.id.application_title_textview);

        // カスタムタイトルを設定します
        setCustomTitle(getCustomTitle());
    }

    /**
     * 画面再開時の処理を実行します。
     */
    @Override
    protected void onResume() {
        // The flag is reset on every resume, so a subclass that cleared it to block repeated taps
        // gets input re-enabled when the screen comes back into view.
        super.onResume();

        // クリック可
        setClickable(true);
    }

    /**
     * クリック可か不可かを設定します
     * @param clickable クリック可か不可
     */
    protected void setClickable(boolean clickable) {
        // mClickable starts as false (the Java default) and only becomes true at the first
        // onResume, so isClickable() reports false during onCreate.
        mClickable = clickable;
    }

    /**
     * クリック可か否かを取得します
     * @return クリック可か否か
     */
    protected boolean isClickable() {
        return mClickable;
    }

    /**
     * ボタン一つのだけのシンプルなアラートダイアログを表示します。
     * @param messageId メッセージ用リソースID
     * @param pl 肯定ボタン用OnClickListener
     */
    protected AlertDialog showSimpleDialog(int messageId,
            DialogInterface.OnClickListener pl) {
        // The -1 sentinels pick the default OK text and leave out the title. Integer.MIN_VALUE is
        // non-positive and not -1, so the negative button is dropped, which gives a single-button
        // dialog.
        return showSimpleDialog(-1, messageId, -1, pl, Integer.MIN_VALUE, null, null);
    }

    /**
     * ボタン一つのだけのシンプルなアラートダイアログを表示します。
     * @param message  メッセージ
     * @param pl 肯定ボタン用OnClickListener
     */
    protected AlertDialog showSimpleDialog(String message, DialogInterface.OnClickListener pl) {
        // A null title skips setTitle. Passing null as the negative text leaves only the OK
        // button.
        return showSimpleDialog(null, message, getString(R.string.general_ok), pl, null, null, null);
    }

    /**
     * ボタン一つのだけのシンプルなアラートダイアログを表示します。
     * @param titleId タイトル用リソースID
     * @param messageId メッセージ用リソースID
     * @param pl 肯定ボタン用OnClickListener
     */
    protected AlertDialog showSimpleDialog(int titleId, int messageId,
            DialogInterface.OnClickListener pl) {
        // Same sentinels as the message-only int overload, but with a real title ID, which is
        // resolved because it is positive.
        return showSimpleDialog(titleId, messageId, -1, pl, Integer.MIN_VALUE, null, null);
    }

    /**
     * ボタン一つのだけのシンプルなアラートダイアログを表示します。
     * @param title タイトル
     * @param message メッセージ
     * @param pl 肯定ボタン用OnClickListener
     */
    protected AlertDialog showSimpleDialog(String title, String message,
            DialogInterface.OnClickListener pl) {
        // The text of the single button is always the general_ok string; no cancel button is
        // added.
        return showSimpleDialog(title, message, getString(R.string.general_ok), pl, null, null, null);
    }

    /**
     * ボタン一つのだけのシンプルなアラートダイアログを表示します。
     * @param titleId タイトル用リソースID
     * @param messageId メッセージ用リソースID
     * @param pl 肯定ボタン用OnClickListener
     * @param dl アラートダイアログが閉じられた際に呼び出されるOnDismissListener
     */
    protected AlertDialog showSimpleDialog(int titleId, int messageId,
            DialogInterface.OnClickListener pl, DialogInterface.OnDismissListener dl) {
        // The dismiss listener is passed straight through; the button sentinels match the other
        // single-button int overloads.
        return showSimpleDialog(titleId, messageId, -1, pl, Integer.MIN_VALUE, null, dl);
    }

    /**
     * ボタン一つのだけのシンプルなアラートダイアログを表示します。
     * @param title タイトル
     * @param message メッセージ
     * @param pl 肯定ボタン用OnClickListener
     * @param dl アラートダイアログが閉じられた際に呼び出されるOnDismissListener
     */
    protected AlertDialog showSimpleDialog(String title, String message,
            DialogInterface.OnClickListener pl, DialogInterface.OnDismissListener dl) {
        // The String form of the single-button dialog with a dismiss listener.
        return showSimpleDialog(title, message, getString(R.string.general_ok), pl, null, null, dl);
    }

    /**
     * ボタン二つのだけのシンプルなアラートダイアログを表示します。
     * @param titleId タイトル用リソースID
     * @param messageId メッセージ用リソースID
     * @param pl 肯定ボタン用OnClickListener
     * @param nl 否定ボタン用OnClickListener
     * @param dl アラートダイアログが閉じられた際に呼び出されるOnDismissListener
     */
    protected AlertDialog showSimpleDialog(int titleId, int messageId,
            DialogInterface.OnClickListener pl, DialogInterface.OnClickListener nl,
            DialogInterface.OnDismissListener dl) {
        // Both button IDs are -1, so the resolver below swaps them for general_ok and
        // general_cancel, giving a two-button dialog.
        return showSimpleDialog(titleId, messageId, -1, pl, -1, nl, dl);
    }

    /**
     * ボタン二つのだけのシンプルなアラートダイアログを表示します。
     * @param title タイトル
     * @param message メッセージ
     * @param pl 肯定ボタン用OnClickListner
     * @param nl 否定ボタン用OnClickListener
     * @param dl アラートダイアログが閉じられた際に呼び出されるOnDismissListener
     */
    protected AlertDialog showSimpleDialog(String title, String message,
            DialogInterface.OnClickListener pl, DialogInterface.OnClickListener nl,
            DialogInterface.OnDismissListener dl) {
        // Both button texts are non-null, so the builder adds a positive and a negative button.
        return showSimpleDialog(title, message, getString(R.string.general_ok), pl,
                getString(R.string.general_cancel), nl, dl);
    }

    /**
     * シンプルなアラートダイアログを表示します。
     * @param titleId タイトル用リソースID
     * @param messageId メッセージ用リソースID
     * @param pTextId 肯定ボタンのテキスト用リソースID
     *                 (-1: デフォルトのテキストを使用, それ以外の0以下: ボタンを追加しない)
     * @param pl 肯定ボタン用OnClickListener
     * @param nTextId 否定ボタンのテキスト用リソースID
     *                 (-1: デフォルトのテキストを使用, それ以外の0以下: ボタンを追加しない)
     * @param nl 否定ボタン用OnClickListener
     * @param dl アラートダイアログが閉じられた際に呼び出されるOnDismissListener
     */
    protected AlertDialog showSimpleDialog(int titleId, int messageId,
            int pTextId, DialogInterface.OnClickListener pl,
            int nTextId, DialogInterface.OnClickListener nl,
            DialogInterface.OnDismissListener dl) {
        // A title or message ID is resolved only when it is positive; 0 or a negative value leaves
        // the text null so the builder skips it. For example, titleId -1 gives a dialog with no
        // title.
        String title = null;
        if (titleId > 0) {
            title = getString(titleId);
        }
        String message = null;
        if (messageId > 0) {
            message = getString(messageId);
        }
        String pText = null;
        // The -1 check must come before the > 0 test. -1 becomes general_ok and then resolves,
        // while any other non-positive value such as Integer.MIN_VALUE leaves pText null, so no
        // positive button is added.
        if (pTextId == -1) {
            pTextId = R.string.general_ok;
        }
        if (pTextId > 0) {
            pText = getString(pTextId);
        }
        String nText = null;
        // The same rule applies to the negative button: -1 maps to general_cancel, and other
        // non-positive values suppress the button.
        if (nTextId == -1) {
            nTextId = R.string.general_cancel;
        }
        if (nTextId > 0) {
            nText = getString(nTextId);
        }

        // Texts that are still null here tell the String variant to omit that part of the dialog.
        return showSimpleDialog(title, message, pText, pl, nText, nl, dl);
    }

    /**
     * シンプルなアラートダイアログを表示します。
     * @param title タイトル
     * @param message メッセージ
     * @param pText 肯定ボタンのテキスト (null: ボタンを追加しない)
     * @param pl 肯定ボタン用OnClickListner
     * @param nText 否定ボタンのテキスト (null: ボタンを追加しない)
     * @param nl 否定ボタン用OnClickListener
     * @param dl アラートダイアログが閉じられた際に呼び出されるOnDismissListener
     */
    protected AlertDialog showSimpleDialog(String title, String message,
            String pText, DialogInterface.OnClickListener pl,
            String nText, DialogInterface.OnClickListener nl,
            DialogInterface.OnDismissListener dl) {
        // アラートダイアログを生成する
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Each part of the dialog is added only when its text is non-null; the listeners may be
        // null.
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // If both button texts are null the dialog has no buttons, and because it is made
        // non-cancelable the back key cannot close it either. Such a caller must dismiss the
        // returned dialog itself.
        if (pText != null) {
            builder.setPositiveButton(pText, pl);
        }
        if (nText != null) {
            builder.setNegativeButton(nText, nl);
        }

        // アラートダイアログの表示
        AlertDialog dialog = builder.create();
        // キャンセル不可にする
        dialog.setCancelable(false);

        // The show listener is attached before show() so that it runs when the dialog first
        // appears. Passing a null dl simply leaves no dismiss callback.
        dialog.setOnShowListener(new AlertDialogOnShowListener());
        dialog.setOnDismissListener(dl);

        // アラートダイアログを表示
        dialog.show();

        // The dialog is returned already shown, so callers can keep the reference to dismiss it or
        // read its buttons later.
        return dialog;
    }

    /**
     * DBへのアクセス時に生じた例外に対するエラー処理を行います。
     * <p>各種データ取得処理および、ユーザーの行動に伴う
     *    データ更新処理などで呼び出し、エラーダイアログを表示します。
     *    データ更新に失敗した場合の例外処理ハンドリングで有用です。</p>
     * @param e DBアクセス時に生じた例外
     * @param dbHandle データベースでのアクセス操作種別
     * @param messageId 表示するエラーメッセージに対応したリソースID
     * @param listener エラーダイアログの「OK」ボタンをタップしたときの
     *        リスナ。nullの場合、エラーダイアログは閉じられるのみです。
     */
    protected void handleDBAccessException(DBAccessException e, CommonParameter.DBHandle dbHandle,
            int messageId, DialogInterface.OnClickListener listener) {
        // The operation kind picks the dialog title: GET gives retrieval failed, UPDATE gives
        // update failed, DELETE gives delete failed, and any other constant falls back to update
        // failed. A null dbHandle throws NullPointerException at the switch.
        int titleId;
        switch (dbHandle) {
            case GET:
                titleId = R.string.error_message_deta_retrieving_failed;
                break;
            case UPDATE:
                titleId = R.string.error_message_data_updating_failed;
                break;
            case DELETE:
                titleId = R.string.error_message_data_deleting_failed;
                break;
            default:
                titleId = R.string.error_message_data_updating_failed;
                break;
        }
        // Only the title, the message and the listener reach the dialog; the dialog has a single
        // OK button. With a null listener, tapping OK only closes it.
        showSimpleDialog(titleId, messageId, listener);
    }

    /**
     * DBへのアクセス時に生じた例外に対するエラー処理を行います。
     * <p>各種データ取得処理および、ユーザーの行動に伴う
     *    データ更新処理などで呼び出し、エラーダイアログを表示します。
     *    データ更新に失敗した場合の例外処理ハンドリングで有用です。</p>
     * @param e DBアクセス時に生じた例外
     * @param dbHandle データベースでのアクセス操作種別
     * @param listener エラーダイアログの「OK」ボタンをタップしたときの
     *        リスナ。nullの場合、エラーダイアログは閉じられるのみです。
     */
    protected void handleDBAccessException(DBAccessException e, CommonParameter.DBHandle dbHandle,
            DialogInterface.OnClickListener listener) {
        // The default message for non-fatal DB errors asks the user to check free storage space.
        handleDBAccessException(e, dbHandle, R.string.error_massage_confirm_strage_free_space, listener);
    }

    /**
     * DBへのアクセス時に生じた例外に対するエラー処理を行います。
     * <p>各種データ取得処理および、ユーザーの行動に伴う
     *    データ更新処理などで呼び出し、エラーダイアログを表示します。
     *    データ更新に失敗した場合の例外処理ハンドリングで有用です。</p>
     * @param e DBアクセス時に生じた例外
     * @param dbHandle データベースでのアクセス操作種別
     * @param messageId 表示するエラーメッセージに対応したリソースID
     */
    protected void handleDBAccessException(DBAccessException e,
            CommonParameter.DBHandle dbHandle, int messageId) {
        // Without a listener, OK only closes the dialog.
        handleDBAccessException(e, dbHandle, messageId, null);
    }

    /**
     * DBへのアクセス時に生じた例外に対するエラー処理を行います。
     * <p>各種データ取得処理および、ユーザーの行動に伴う
     *    データ更新処理などで呼び出し、エラーダイアログを表示します。
     *    データ更新に失敗した場合の例外処理ハンドリングで有用です。</p>
     * @param e DBアクセス時に生じた例外
     * @param dbHandle データベースでのアクセス操作種別
     */
    protected void handleDBAccessException(DBAccessException e, CommonParameter.DBHandle dbHandle) {
        // Uses both defaults: the free-space message and no listener.
        handleDBAccessException(e, dbHandle, R.string.error_massage_confirm_strage_free_space, null);
    }

    /**
     * DBアクセス時に生じた致命的エラーと思われる例外に対するエラー処理を行います。
     * <p>各種データ取得処理および、ユーザーの行動に伴う
     *    データ更新処理などで呼び出し、エラーダイアログを表示します。
     *    データ更新に失敗した場合の例外処理ハンドリングで有用です。</p>
     * @param e DBアクセス時に生じた例外
     * @param dbHandle データベースでのアクセス操作種別
     * @param messageId 表示するエラーメッセージに対応したリソースID
     * @param listener エラーダイアログの「OK」ボタンをタップしたときの
     *        リスナ。nullの場合、エラーダイアログは閉じられるのみです。
     */
    protected void handleDBAccessFatalException(DBAccessFatalException e,
            CommonParameter.DBHandle dbHandle, int messageId, DialogInterface.OnClickListener listener) {
        // The title mapping is the same as in handleDBAccessException; keep the two switches in
        // step if operation kinds are added.
        int titleId;
        switch (dbHandle) {
            case GET:
                titleId = R.string.error_message_deta_retrieving_failed;
                break;
            case UPDATE:
                titleId = R.string.error_message_data_updating_failed;
                break;
            case DELETE:
                titleId = R.string.error_message_data_deleting_failed;
                break;
            default:
                titleId = R.string.error_message_data_updating_failed;
                break;
        }
        showSimpleDialog(titleId, messageId, listener);
    }

    /**
     * DBアクセス時に生じた致命的エラーと思われる例外に対するエラー処理を行います。
     * <p>各種データ取得処理および、ユーザーの行動に伴う
     *    データ更新処理などで呼び出し、エラーダイアログを表示します。
     *    データ更新に失敗した場合の例外処理ハンドリングで有用です。</p>
     * @param e DBアクセス時に生じた例外
     * @param dbHandle データベースでのアクセス操作種別
     * @param listener エラーダイアログの「OK」ボタンをタップしたときの
     *        リスナ。nullの場合、エラーダイアログは閉じられるのみです。
     */
    protected void handleDBAccessFatalException(DBAccessFatalException e,
            CommonParameter.DBHandle dbHandle, DialogInterface.OnClickListener listener) {
        // The fatal-error default message is the storage-state one, unlike the free-space message
        // used for non-fatal errors.
        handleDBAccessFatalException(e, dbHandle, R.string.error_massage_confirm_strage_state, listener);
    }

    /**
     * DBアクセス時に生じた致命的エラーと思われる例外に対するエラー処理を行います。
     * <p>各種データ取得処理および、ユーザーの行動に伴う
     *    データ更新処理などで呼び出し、エラーダイアログを表示します。
     *    データ更新に失敗した場合の例外処理ハンドリングで有用です。</p>
     * @param e DBアクセス時に生じた例外
     * @param dbHandle データベースでのアクセス操作種別
     * @param messageId 表示するエラーメッセージに対応したリソースID
     */
    protected void handleDBAccessFatalException(DBAccessFatalException e,
            CommonParameter.DBHandle dbHandle, int messageId) {
        // Passes a null listener, so OK only closes the dialog.
        handleDBAccessFatalException(e, dbHandle, messageId, null);
    }

    /**
     * DBアクセス時に生じた致命的エラーと思われる例外に対するエラー処理を行います。
     * <p>各種データ取得処理および、ユーザーの行動に伴う
     *    データ更新処理などで呼び出し、エラーダイアログを表示します。
     *    データ更新に失敗した場合の例外処理ハンドリングで有用です。</p>
     * @param e DBアクセス時に生じた例外
     * @param dbHandle データベースでのアクセス操作種別
     */
    protected void handleDBAccessFatalException(DBAccessFatalException e, CommonParameter.DBHandle dbHandle) {
        // Uses the storage-state message and no listener.
        handleDBAccessFatalException(e, dbHandle, R.string.error_massage_confirm_strage_state, null);
    }

    /**
     * ログアウト処理を行います。
     */
    protected void logout() {
        // ユーザーIDを空に設定します
        PreferenceAccessor.setLoginUserId(this, "");

        // ライブラリサービスで選択されたユーザーIDを空に設定します
        PreferenceAccessor.setLibrarySelectedUserId(this, "");

        // ログイン機能へ移行する
        Intent intent = new Intent(this, StartUpMainActivity.class);
        // 重なっているアクティビティを削除します
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // インテント発行
        startActivity(intent);
    }

    /**
     * カスタムタイトルのテキストをセットします。
     * @param resId 設定するタイトル用文字列に対応したリソースID
     */
    protected void setCustomTitle(int resId) {
        // Works only after setContentView has cached mTxtTitle.
        mTxtTitle.setText(resId);
    }

    /**
     * カスタムタイトルのテキストをセットします。
     * @param title 設定するタイトル用文字列
     */
    protected void setCustomTitle(String title) {
        // This String overload lets subclasses show text that is not in resources, still subject
        // to the same setContentView precondition.
        mTxtTitle.setText(title);
    }

    /**
     * カスタムタイトルのテキストを取得します。
     * @return タイトルのテキストに対応したリソースID
     */
    protected abstract int getCustomTitle();

    /**
     * カスタムタイトルのレイアウトIDを取得します。
     * @return タイトルのレイアウトIDに対応したリソースID
     */
    protected int getCustomTitleLayout() {
        // The default title layout; a subclass that overrides this must keep the
        // application_title_textview ID in its layout.
        return R.layout.title_base_application;
    }

    /**
     * クラブ情報を取得します。
     * 該当するクラブ番号が無い場合は先頭のクラブ情報を返します。
     * @param dao DBアクセスクラス
     * @param userId ユーザID
     * @param clubNumber クラブ番号
     * @return クラブ情報
     * @throws DBAccessFatalException DB異常をラップする例外
     */
    protected ClubInfo getClubInfo(MTGolfDao dao, String userId, int clubNumber) throws DBAccessFatalException {
        ClubSetInfo clubSetInfo;
        try {
            // DBAccessFatalException from the DAO is rethrown unchanged, so it reaches the caller
            // exactly as thrown.
            clubSetInfo = dao.getClubSetInfo(userId);
        } catch (DBAccessFatalException e) {
            throw e;
        }

        // A missing club set is reported through the same checked exception type, built with a
        // null argument, so callers handle both cases in one catch.
        if (clubSetInfo == null) {
            // クラブセット情報が取得できない場合は例外を送出します
            throw new DBAccessFatalException(null);
        } else {
            // A linear scan returns the first club whose number matches. If none matches, the
            // first club in the list is returned. For example, with clubs numbered 1, 3 and 5,
            // asking for 4 returns club 1. An empty club list makes get(0) throw
            // IndexOutOfBoundsException.
            List<ClubInfo> clubs = clubSetInfo.getClubset();
            Iterator<ClubInfo> iterator = clubs.iterator();
            while (iterator.hasNext()) {
                ClubInfo clubInfo = iterator.next();
                if (clubInfo.getClubNumber() == clubNumber) {
                    return clubInfo;
                }
            }
            return clubs.get(0);
        }
    }

    /** サーバアクセス時のエラーメッセージ */
    public String getServerAccessErrorMessage(int errorType) {
        // Resolves the resource ID chosen by getServerAccessErrorMessageId to its string, so
        // unknown codes yield the communication-error text.
        return getResources().getString(getServerAccessErrorMessageId(errorType));
    }

    /** サーバアクセス時のエラーメッセージリソースID */
    protected int getServerAccessErrorMessageId(int errorType) {
        // 一覧に定義されていない場合は通信エラーのメッセージを設定
        int messageId = R.string.error_message_internet_communication_error;

        // A linear scan in which the first matching code wins, so if a code were ever listed twice
        // the later entry would never be used. For example, errorType 6 gives the timeout message,
        // while an unlisted 999 keeps the communication-error default.
        for (int i = 0; i < ERROR_MESSAGE_LIST.length; i++) {
            if (errorType == ERROR_MESSAGE_LIST[i].getErrorType()) {
                messageId = ERROR_MESSAGE_LIST[i].getMessageId();
                break;
            }
        }
        return messageId;
    }

    /**
     * トークン不正エラーダイアログのボタンをタップした際にログアウトするリスナを取得します
     * @return ログアウトするクリックリスナ
     */
    protected DialogInterface.OnClickListener getInvalidTokenErrorDialogOnClickListener() {
        // Any button on the dialog, positive or negative, triggers logout, which clears the stored
        // user IDs and returns to the start-up screen.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ログアウト
                logout();
            }
        };
    }

    /**
     * タップを受け流すカバービューを生成します。
     * @return カバービュー
     */
    protected View createCoverView() {
        // The view fills its parent, and its empty click listener makes it clickable, so it
        // consumes taps and keeps them from reaching the views underneath while it is shown.
        View view = new View(this);
        view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    /**
     * ログインユーザーの国情報を取得する
     * @return 国情報 (取得できない場合はnull)
     */
    protected String getCountry() {
        // Returns null both when no profile exists and when either DB exception occurs. Errors are
        // only logged with the M-Tracer tag, never rethrown, so callers must handle a null
        // country.
        String country = null;
        try {
            MTGolfDao dao = new MTGolfDao(this);
            String userId = PreferenceAccessor.getLoginUserId(this);
            ProfileInfo profileInfo = dao.getProfileInfo(userId);
            if (profileInfo != null) {
                country = profileInfo.getCountry();
            }
        } catch (DBAccessException e) {
            LogUtil.e("M-Tracer", e.getMessage());
        } catch (DBAccessFatalException e) {
            LogUtil.e("M-Tracer", e.getMessage());
        }
        return country;
    }

    /**
     * 単位情報を取得する
     * @return 単位情報
     */
    protected int getDispUnit() {
        // Starts at 0 and keeps it when the profile is missing or a DB exception is logged, so
        // callers cannot tell a stored 0 from a failed lookup.
        int dispUnit = 0;
        try {
            MTGolfDao dao = new MTGolfDao(this);
            String userId = PreferenceAccessor.getLoginUserId(this);
            ProfileInfo profileInfo = dao.getProfileInfo(userId);
            if (profileInfo != null) {
                dispUnit = profileInfo.getDispUnit();
            }
        } catch (DBAccessException e) {
            // DB exceptions are swallowed after logging, the same way as in getCountry, so this
            // method never throws a checked exception.
            LogUtil.e("M-Tracer", e.getMessage());
        } catch (DBAccessFatalException e) {
            LogUtil.e("M-Tracer", e.getMessage());
        }
        return dispUnit;
    }
}
