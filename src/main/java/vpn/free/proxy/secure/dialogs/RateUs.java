/*
 * Builds a rating dialog on a given activity and keeps it in a field so getDialog can return it
 * afterwards. showDialog sets the layout, then wires two controls: a close image that only
 * dismisses, and an OK button that runs the caller's listener before dismissing. drawSelectedStars
 * repaints a row of star images, first marking every child inactive and then marking the first
 * selected ones active.
 */
package vpn.free.proxy.secure.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import vpn.free.proxy.secure.R;

public class RateUs implements View.OnClickListener {

    TextView tvThanks;
    TextView tvRateUsOnGoogle;

    /**
     * Stays null until showDialog runs, so getDialog returns null before then.
     */
    Dialog dialog = null;

    public RateUs() {
    }

    public Dialog getDialog() {

        return dialog;
    }

    public void showDialog(Activity activity, View.OnClickListener onClickListener){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rate_ush);
        dialog.show();
        tvThanks = dialog.findViewById(R.id.tv_thanks);

        TextView tvOk = dialog.findViewById(R.id.btn_ok);
        tvRateUsOnGoogle = dialog.findViewById(R.id.textView8);

        dialog.findViewById(R.id.imageView6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvOk.setOnClickListener(view -> {
            // The caller's listener runs first, so it receives the clicked view while the dialog
            // is still showing.
            onClickListener.onClick(view);
            dialog.dismiss();
        });

    }

    /**
     * Every child must be an ImageView or the cast throws. If selected is above the child count,
     * getChildAt returns null and the call fails. Example: with 5 children and selected 3, stars 0
     * to 2 end active and stars 3 and 4 inactive.
     */
    void drawSelectedStars(ConstraintLayout constraintLayout, int selected){
        for (int i = 0; i < constraintLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) constraintLayout.getChildAt(i);
            imageView.setImageResource(R.drawable.ic_rate_unactive_star);
        }
        for (int i = 0; i < selected; i++) {
            ImageView imageView = (ImageView) constraintLayout.getChildAt(i);
            imageView.setImageResource(R.drawable.ic_rate_active_star);
        }
    }

    @Override
    public void onClick(View view) {

    }
}
