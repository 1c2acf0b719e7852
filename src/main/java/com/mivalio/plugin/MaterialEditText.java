package com.mivalio.plugin;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's text field.
 */
public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The field's label. This plain field draws no floating label, so the label names the field
     * as its content description.
     */
    public void setFloatingLabelText(CharSequence floatingLabelText) {
        // Screen readers announce this text for the field.
        setContentDescription(floatingLabelText);
    }

    /**
     * Hides the underline, for a field that shows a value rather than asks for one.
     */
    public void setHideUnderline(boolean hide) {
        // mutate() keeps the alpha change on this field's drawable. Without it, fields sharing the
        // same drawable state would lose their underline too.
        getBackground().mutate().setAlpha(hide ? 0 : 255);
    }

    /**
     * Only passes the colour on to the hint.
     */
    public void setMetHintTextColor(int color) {
        setHintTextColor(color);
    }
}
