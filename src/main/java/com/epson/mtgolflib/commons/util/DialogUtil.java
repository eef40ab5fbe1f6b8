/*
 * Builds a modal dialog that shows only a large spinning ProgressBar, with no title bar and a
 * transparent window background so that only the spinner is visible.
 */
package com.epson.mtgolflib.commons.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * プログレス
     * @param context コンテキスト
     * @return プログレス
     */
    public static Dialog createProgressDialog(Context context) {
        //プログレス作成
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must be called before setContentView, or Android throws an
        // AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is not cancelable, so the back key does not close it; whoever shows it must
        // dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }
}
