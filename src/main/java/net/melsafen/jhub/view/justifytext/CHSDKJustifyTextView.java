/*
 * TextView that keeps links clickable and re-runs JustifyLayout.justify over its layout whenever
 * the text changes or a measure pass brings a new width or font metric. onMeasure lets the
 * framework measure first, then compares typeface, text size, scale, fake bold and width with the
 * values cached from the last run, and skips the work when all of them match. The three 512-entry
 * arrays are scratch buffers reused by every justify call. The measuring flag stops a measure
 * triggered during justification from starting another one.
 */
package net.melsafen.jhub.view.justifytext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.melsafen.jhub.CharkhoneSdkApp;

public class CHSDKJustifyTextView extends TextView implements JustifyLayout.Justifiable {
	private boolean measuring = false;
	private Typeface lastTypeface = null;
	private float lastTextSize = 0;
	private float lastTextScaleX = 0;
	private boolean lastFakeBold = false;
	private int lastWidth = 0;

	/**
	 * Allocated once and passed to every justify call instead of being created per pass.
	 */
	private int[] charWidths = new int[512];
	private int[] charOffsets = new int[512];
	private JustifyLayout.JustifyRun[] lineRuns = new JustifyLayout.JustifyRun[512];

    private String textStyle;

	public CHSDKJustifyTextView(Context context) {
		super(context);

		super.setMovementMethod(new LinkMovementMethod());
        this.textStyle = "";
        applyTypeface();
	}

	public CHSDKJustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// A movement method set from the layout attributes is kept; LinkMovementMethod is only the
		// fallback.
		if (this.getMovementMethod() == null)
			super.setMovementMethod(new LinkMovementMethod());
        readTextStyle(attrs);
        applyTypeface();
	}

	public CHSDKJustifyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (this.getMovementMethod() == null)
			super.setMovementMethod(new LinkMovementMethod());
        readTextStyle(attrs);
        applyTypeface();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CHSDKJustifyTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		if (this.getMovementMethod() == null)
			super.setMovementMethod(new LinkMovementMethod());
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
        this.textStyle = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "textStyle");
    }


    @Override
	public float getMaxProportion() {
		return 10f;
	}

	@Override
	public TextView getTextView() {
		return this;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (measuring)
			return;

		Typeface typeface = getTypeface();
		float textSize = getTextSize();
		float textScaleX = getTextScaleX();
		boolean fakeBold = getPaint().isFakeBoldText();
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// The layout is justified again when a font metric or the width has changed.
		if (lastTypeface == typeface && lastTextSize == textSize && lastTextScaleX == textScaleX
				&& lastFakeBold == fakeBold && width == lastWidth)
			return;

		// An unspecified or zero width gives nothing to justify against. The cache stays
		// untouched, so the next pass with a real width still runs.
		if (width <= 0)
			return;

		lastTypeface = typeface;
		lastTextSize = textSize;
		lastTextScaleX = textScaleX;
		lastFakeBold = fakeBold;
		lastWidth = width;

		// The finally block clears the flag even if justify throws, so later measures are not
		// skipped for good.
		measuring = true;
		try {
			JustifyLayout.justify(this, charWidths, charOffsets, lineRuns);
		} finally {
			measuring = false;
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		Layout layout = getLayout();
		// Before the first layout pass there is nothing to justify; onMeasure handles that case
		// once a width is known.
		if (layout == null)
			return;

		JustifyLayout.justify(this, charWidths, charOffsets, lineRuns);
	}
}
