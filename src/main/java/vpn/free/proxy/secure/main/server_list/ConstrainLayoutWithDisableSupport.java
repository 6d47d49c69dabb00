/*
 * A ConstraintLayout that can draw itself in grayscale while marked disabled. setDisabled stores
 * the flag and asks for a new layout and a redraw. While the flag is set, dispatchDraw and onDraw
 * each send the superclass drawing through an offscreen layer, and the paint on that layer applies
 * a grayscale color matrix.
 */
package vpn.free.proxy.secure.main.server_list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ConstrainLayoutWithDisableSupport extends ConstraintLayout {

    boolean isDisabled = false;
    Paint paint = new Paint();

    public ConstrainLayoutWithDisableSupport(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Grayscale filter used while the layout is disabled
        ColorMatrix cm = new ColorMatrix();
        float a = 0.33f;
        float b = 0.33f;
        float c = 0.33f;
        // Each of the red, green and blue output rows takes 0.33 of every input channel, so a pure
        // red pixel (255, 0, 0) comes out near (84, 84, 84). The last row passes alpha through
        // unchanged.
        cm.set(new float[]{
                a, b, c, 0, 0,
                a, b, c, 0, 0,
                a, b, c, 0, 0,
                0, 0, 0, 1, 0
        });
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
        requestLayout();
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (isDisabled) {
            // With null bounds the layer covers the whole canvas, and the matching restore
            // composites it back through the filter. The same flag guards both calls, so saveLayer
            // and restore stay paired.
            canvas.saveLayer(null, paint);
        }
        super.dispatchDraw(canvas);

        if (isDisabled) {
            canvas.restore();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isDisabled) {
            canvas.saveLayer(null, paint);
        }
        super.onDraw(canvas);

        if (isDisabled) {
            canvas.restore();
        }
    }

}
