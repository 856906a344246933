/*
 * Keeps at most one modal spinner dialog in a shared static field. Showing a loader first
 * dismisses any earlier one, and cancel_loader dismisses and clears it, so calling it with no
 * loader showing does nothing.
 */
package com.mivifen.yomusicy.SimpleClasses;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class Functions {

    static Dialog dialog;

    public static void Show_loader(Context context, boolean outside_touch, boolean cancelable) {
        cancel_loader();
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCanceledOnTouchOutside(outside_touch);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void cancel_loader() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
