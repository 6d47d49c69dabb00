/*
 * Creates and immediately shows simple dialogs from string resource ids, then returns them so
 * callers can dismiss them later.
 */
package vpn.free.proxy.secure.utils;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class UIHelper {
    /**
     * Both ints are string resource ids, and the single positive button only dismisses the dialog.
     * show() runs before returning, so call this on the UI thread with a Context that can host a
     * window.
     */
    public static AlertDialog showAlertDialog(Context context, int title, int infoMessage) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(title))
                .setMessage(context.getResources().getString(infoMessage))
                .setPositiveButton(android.R.string.yes, (dialogInterface, i) ->
                        dialogInterface.dismiss()).show();
        return dialog;
    }

    /**
     * The caller keeps the returned dialog and dismisses it when the work ends.
     */
    public static ProgressDialog showProgressDialog(Context context, int info) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getString(info));
        dialog.show();
        return dialog;
    }
}
