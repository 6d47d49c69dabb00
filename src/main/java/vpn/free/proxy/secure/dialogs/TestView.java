/*
 * A View subclass that adds no behaviour; its four constructors only pass context, attributes and
 * style arguments to View, so it can be built from code or from layout XML.
 */
package vpn.free.proxy.secure.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TestView extends View {

    public TestView(Context context) {
        super(context);
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
