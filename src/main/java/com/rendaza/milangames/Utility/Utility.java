/*
 * Builds a blocking "Please wait" dialog and shows it before returning, so the caller only has to
 * dismiss it.
 */
package com.rendaza.milangames.Utility;

import android.app.ProgressDialog;
import android.content.Context;

public class Utility {

    /**
     * Returns a "Please wait" dialog that is already showing.
     */
    public static ProgressDialog progressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
