/*
 * Button that draws its text in the SDK's shared typeface and can build rounded, state-dependent
 * colors for its text and background. The constructors that take layout attributes read
 * android:textStyle first and then apply the typeface, so bold depends only on that raw value.
 * setStateTextColor installs a pressed/normal text color list. applyBackground picks by API level
 * between a ripple around a state list, a plain state list, or nothing, and every layer is a
 * rounded shape sized by CH_SDK_buttonRadius.
 */
package net.melsafen.jhub.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import net.melsafen.jhub.CharkhoneSdkApp;
import net.melsafen.jhub.inappsdk.R;

public class CHSDKButton extends Button {
    /**
     * Raw android:textStyle string from the layout; null when the button is built from code or the
     * attribute is absent.
     */
    private String textStyle;

    public CHSDKButton(Context context) {
        super(context);
        applyTypeface();
    }

    public CHSDKButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTextStyle(context, attrs);
        applyTypeface();
    }

    public CHSDKButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readTextStyle(context, attrs);
        applyTypeface();
    }

    /**
     * Builds a solid rounded rectangle. The eight entries are the x and y radii of the four
     * corners, all set to CH_SDK_buttonRadius cast to int, so a 6.5px dimension gives 6.0 on every
     * corner. Null inset and inner radii give a filled shape with no hole.
     */
    private ShapeDrawable createRoundedDrawable(int color) {
        ShapeDrawable result;

        float buttonRadius = getResources().getDimension(
                R.dimen.CH_SDK_buttonRadius);
        float[] outR = new float[8];
        for (int i = 0; i <= outR.length - 1; i++) {
            outR[i] = (int) buttonRadius;
        }

        result = new ShapeDrawable();
        result.setShape(new RoundRectShape(outR, null, null));
        result.getPaint().setColor(color);

        return result;
    }

    private void applyTypeface() {
        // Only the exact string "0x1" selects the bold style of the shared typeface; null or any
        // other value uses the face as is.
        if (textStyle != null && textStyle.equals("0x1")) {
            setTypeface(CharkhoneSdkApp.getTypeface(), Typeface.BOLD);
        } else {
            setTypeface(CharkhoneSdkApp.getTypeface());
        }
    }

    private void readTextStyle(Context context, AttributeSet attrs) {
        this.textStyle = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "textStyle");
    }

    @SuppressWarnings("deprecation")
    private ColorStateList createTextColorList(int colorNormal, int colorPressed) {
        // State lists match the first row that fits, so the pressed row comes before enabled:
        // a pressed button gets colorPressed, any other enabled one colorNormal.
        return new ColorStateList(new int[][] {
                new int[] { android.R.attr.state_pressed },
                new int[] { android.R.attr.state_enabled },
                new int[] { -android.R.attr.state_active }, new int[] {} },
                new int[] { colorPressed, colorNormal, colorPressed, colorNormal });
    }

    @SuppressWarnings("deprecation")
    private StateListDrawable createButtonBackground(int colorNormal, int colorPressed,
            int colorInactive) {
        StateListDrawable background = new StateListDrawable();
        // States are matched in insertion order. Pressed, focused and activated show colorPressed,
        // then any enabled button shows colorNormal, a disabled button that is also not active
        // shows colorInactive, and the empty set catches the rest with colorNormal.
        background.addState(new int[] { android.R.attr.state_pressed },
                createRoundedDrawable(colorPressed));
        background.addState(new int[] { android.R.attr.state_focused },
                createRoundedDrawable(colorPressed));
        background.addState(new int[] { android.R.attr.state_activated },
                createRoundedDrawable(colorPressed));
        background.addState(new int[] { android.R.attr.state_enabled },
                createRoundedDrawable(colorNormal));
        background.addState(new int[] { -android.R.attr.state_active },
                createRoundedDrawable(colorInactive));
        background.addState(new int[] {}, createRoundedDrawable(colorNormal));
        background.setEnterFadeDuration(100);
        background.setExitFadeDuration(100);
        return background;
    }

    /**
     * Ripple colors follow the same pressed, focused, activated order as the background; with none
     * of those states the ripple uses colorNormal.
     */
    private ColorStateList createRippleColorList(int colorNormal, int colorPressed) {
        return new ColorStateList(new int[][] {
                new int[] { android.R.attr.state_pressed },
                new int[] { android.R.attr.state_focused },
                new int[] { android.R.attr.state_activated }, new int[] {} },
                new int[] { colorPressed, colorPressed, colorPressed, colorNormal });
    }

    @SuppressWarnings("deprecation")
    public void setStateTextColor(int colorNormal, int colorPressed) {
        setTextColor(createTextColorList(colorNormal, colorPressed));
    }

    public void applyBackground(int colorNormal, int colorPressed, int colorInactive) {
        // setBackground exists only from Jelly Bean, so on older releases this method leaves the
        // background unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A zero colorNormal, which is fully transparent, gets a ripple with no content
                // layer. The white rounded drawable is the mask, so only its shape, not its color,
                // limits where the ripple draws.
                if (colorNormal == 0) {
                    setBackground(new RippleDrawable(createRippleColorList(
                            colorNormal, colorPressed), null,
                            createRoundedDrawable(Color.WHITE)));
                } else {
                    setBackground(new RippleDrawable(createRippleColorList(
                            colorNormal, colorPressed), createButtonBackground(
                            colorNormal, colorPressed, colorInactive),
                            createRoundedDrawable(Color.WHITE)));
                }
            } else {
                // Jelly Bean to KitKat have no ripples, so the state list alone shows press
                // feedback.
                setBackground(createButtonBackground(colorNormal, colorPressed,
                        colorInactive));
            }
        }
    }
}
