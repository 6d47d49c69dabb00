package vpn.free.proxy.secure.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import vpn.free.proxy.secure.R;

/**
 * Sign-in prompt shown like RateUs; its button hands the click to the caller's listener.
 */
public class AuthPopup {

    Dialog dialog = null;

    public void showDialog(Activity activity, View.OnClickListener onClickListener) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_auth);
        dialog.show();

        // The caller's listener runs before dismiss, as in RateUs.
        dialog.findViewById(R.id.btn_gauth).setOnClickListener(view -> {
            onClickListener.onClick(view);
            dialog.dismiss();
        });
    }
}
