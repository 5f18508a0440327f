/*
 * A TextView subclass with only the two-argument constructor, which layout inflation uses to build
 * it.
 */
package lorvabex.utils.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextViewRegular extends TextView {

    public CustomTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
