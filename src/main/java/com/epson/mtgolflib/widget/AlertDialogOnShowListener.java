/*
 * Resizes the positive and negative buttons of an AlertDialog once it is shown, using a shared
 * dimension resource.
 */
package com.epson.mtgolflib.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.Button;

import com.epson.mtgolflib.R;

public class AlertDialogOnShowListener implements DialogInterface.OnShowListener {
    @Override
    public void onShow(DialogInterface dialog) {
        // Other dialog types are ignored, as are buttons the dialog does not have, for which
        // getButton returns null.
        if (dialog instanceof AlertDialog) {
            AlertDialog aDialog = (AlertDialog) dialog;

            // getDimension already returns pixels, so the size is applied with the pixel unit to
            // avoid scaling it twice.
            final float buttonTextSize = aDialog.getContext().getResources().getDimension(R.dimen.applicatoin_button_text_size);

            Button pButton = aDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button nButton = aDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            if (pButton != null) {
                pButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            }

            if (nButton != null) {
                nButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            }
        }
    }
}
