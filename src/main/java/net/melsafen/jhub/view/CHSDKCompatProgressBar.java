/*
 * ProgressBar that tints its drawables with the theme's accent color as it is built. applyTint
 * resolves colorAccent from the platform attribute on Lollipop and later and from the library's
 * own attribute before that. An optional CH_SDK_indeterminateTintCompat attribute can override the
 * spinner color, and both colors are applied as color filters. The two setters re-tint one
 * drawable at a time later on.
 */
package net.melsafen.jhub.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import net.melsafen.jhub.inappsdk.R;

public class CHSDKCompatProgressBar extends ProgressBar {

    public CHSDKCompatProgressBar(Context context) {
        super(context);
        applyTint(null);
    }

    public CHSDKCompatProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint(attrs);
    }

    public CHSDKCompatProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CHSDKCompatProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTint(attrs);
    }

    public void applyTint(@Nullable AttributeSet attrs) {
        int accentAttr = android.R.attr.colorAccent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            accentAttr = R.attr.colorAccent;
        }

        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so an attribute that points to a color resource still
        // yields the final color in typedValue.data.
        getContext().getTheme().resolveAttribute(accentAttr, typedValue, true);
        int accentColor = typedValue.data;
        int indeterminateColor = accentColor;

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CH_SDK_CustomView);

            // Optional color for tinting the indeterminate progress drawable
            if (typedArray.hasValue(R.styleable.CH_SDK_CustomView_CH_SDK_indeterminateTintCompat)) {
                // The accent stays the default, so without this attribute both drawables get the
                // same color.
                indeterminateColor = typedArray.getColor(R.styleable.CH_SDK_CustomView_CH_SDK_indeterminateTintCompat, indeterminateColor);
            }

            // TypedArrays are pooled and must be returned once read.
            typedArray.recycle();
        }

        // Tint indeterminate drawable
        if (getIndeterminateDrawable() != null) {
            // mutate() gives this view its own drawable state, so the filter does not spread to
            // other views sharing the same drawable. SRC_ATOP keeps the drawable's alpha and
            // replaces its color.
            getIndeterminateDrawable().mutate().setColorFilter(indeterminateColor, PorterDuff.Mode.SRC_ATOP);
        }

        // Tint progress drawable
        if (getProgressDrawable() != null) {
            getProgressDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setIndeterminateTintColor(int indeterminateTint) {
        // Tint indeterminate drawable
        if (getIndeterminateDrawable() != null) {
            getIndeterminateDrawable().mutate().setColorFilter(indeterminateTint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setProgressTintColor(int progressTint) {
        if (getProgressDrawable() != null) {
            getProgressDrawable().mutate().setColorFilter(progressTint, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
