/*
 * EditText that shows its text in the SDK's shared typeface, bold only when android:textStyle in
 * the layout is the raw value "0x1".
 */
package net.melsafen.jhub.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import net.melsafen.jhub.CharkhoneSdkApp;

public class CHSDKEditText extends EditText {
    /**
     * Stays null for the context-only constructor.
     */
    private String textStyle;

    public CHSDKEditText(Context context) {
        super(context);
        applyTypeface();
    }

    public CHSDKEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTextStyle(context, attrs);
        applyTypeface();
    }

    public CHSDKEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readTextStyle(context, attrs);
        applyTypeface();
    }
    private void applyTypeface() {
        if (textStyle != null && textStyle.equals("0x1")) {
            setTypeface(CharkhoneSdkApp.getTypeface(), Typeface.BOLD);
        } else {
            setTypeface(CharkhoneSdkApp.getTypeface());
        }
    }
    private void readTextStyle(Context context, AttributeSet attrs) {
        // Reads the raw string from the android namespace; it is null when the attribute is
        // absent, which applyTypeface treats as regular.
        this.textStyle = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "textStyle");
    }
}
