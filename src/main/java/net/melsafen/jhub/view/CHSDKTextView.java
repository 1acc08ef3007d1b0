/*
 * TextView that draws its text in the SDK's shared typeface, switching to its bold style only when
 * android:textStyle reads "0x1"; the constructors that take layout attributes read that value
 * before applying the face.
 */
package net.melsafen.jhub.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import net.melsafen.jhub.CharkhoneSdkApp;

public class CHSDKTextView extends TextView {

    private String textStyle;

    public CHSDKTextView(Context context) {
        super(context);
        // Any value other than "0x1" gives the regular face, so views built in code start regular.
        this.textStyle = "";
        applyTypeface();
    }
    public CHSDKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTextStyle(attrs);
        applyTypeface();
    }
    public CHSDKTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readTextStyle(attrs);
        applyTypeface();
    }
        private void applyTypeface() {
            if (textStyle != null && textStyle.equals("0x1")) {
                setTypeface(CharkhoneSdkApp.getTypeface(), Typeface.BOLD);
            } else {
                setTypeface(CharkhoneSdkApp.getTypeface());
            }
        }
        private void readTextStyle(AttributeSet attrs) {
            // Only the raw attribute string is kept; it is compared, not parsed.
            this.textStyle = attrs.getAttributeValue(
                    "http://schemas.android.com/apk/res/android", "textStyle");
        }
}
