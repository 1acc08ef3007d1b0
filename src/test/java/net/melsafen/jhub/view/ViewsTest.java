/*
 * Robolectric tests, with native graphics, of the SDK's custom widgets. Text widgets must take the
 * SDK typeface unless bold is asked for. The button must build a ripple over a six-state
 * background from three colours. The progress bar must tint from the theme accent or an explicit
 * attribute, and follow later tint setters. The justify view must stretch every line but the last
 * of each paragraph to the measured width with ScaleXSpans.
 */
package net.melsafen.jhub.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.melsafen.jhub.CharkhoneSdkApp;
import net.melsafen.jhub.inappsdk.R;
import net.melsafen.jhub.view.justifytext.CHSDKJustifyTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own resumed activity
     * whose theme the widgets resolve against.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Builds an empty AttributeSet, or one holding only android:textStyle with the given value
     * such as bold.
     */
    private AttributeSet attributes(String textStyle) {
        return textStyle == null ? Robolectric.buildAttributeSet().build()
                : Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, textStyle).build();
    }

    /**
     * Bold text may come from a bold typeface or from fake-bold painting, so either passes.
     * Otherwise the typeface must be the very object that CharkhoneSdkApp.getTypeface returns.
     */
    private static void assertSdkFont(TextView view, boolean bold) {
        if (bold) {
            assertTrue(view.getTypeface().isBold() || view.getPaint().isFakeBoldText());
        } else {
            assertSame(CharkhoneSdkApp.getTypeface(), view.getTypeface());
        }
    }

    @Test
    public void buttonTakesTheSdkFontAndBuildsItsBackgrounds() {
        assertSdkFont(new CHSDKButton(activity, attributes(null)), false);
        CHSDKButton button = new CHSDKButton(activity, attributes("bold"));
        assertSdkFont(button, true);

        // With a non-zero first colour the ripple has two layers: a six-state list and a mask.
        // State 0 takes the second colour, state 3 the first and state 4 the third.
        button.applyBackground(Color.RED, Color.BLUE, Color.GRAY);
        RippleDrawable ripple = (RippleDrawable) button.getBackground();
        assertEquals(2, ripple.getNumberOfLayers());
        StateListDrawable states = (StateListDrawable) ripple.getDrawable(0);
        assertEquals(6, states.getStateCount());
        assertEquals(Color.BLUE, ((ShapeDrawable) states.getStateDrawable(0)).getPaint().getColor());
        assertEquals(Color.RED, ((ShapeDrawable) states.getStateDrawable(3)).getPaint().getColor());
        assertEquals(Color.GRAY, ((ShapeDrawable) states.getStateDrawable(4)).getPaint().getColor());
        assertTrue(ripple.findDrawableByLayerId(android.R.id.mask) instanceof ShapeDrawable);

        // A zero first colour drops the state list, so the ripple keeps only its mask layer and
        // drawable 0 is the mask itself.
        button.applyBackground(0, Color.BLUE, Color.GRAY);
        ripple = (RippleDrawable) button.getBackground();
        assertEquals(1, ripple.getNumberOfLayers());
        assertSame(ripple.getDrawable(0), ripple.findDrawableByLayerId(android.R.id.mask));

        // The enabled state gets the first colour; an empty state set, which the enabled entry
        // does not match, gets the second.
        button.setStateTextColor(Color.RED, Color.BLUE);
        assertEquals(Color.RED, button.getTextColors().getColorForState(new int[] { android.R.attr.state_enabled }, 0));
        assertEquals(Color.BLUE, button.getTextColors().getColorForState(new int[] {}, 0));
    }

    @Test
    public void editTextAndTextViewTakeTheSdkFont() {
        assertSdkFont(new CHSDKEditText(activity, attributes(null)), false);
        assertSdkFont(new CHSDKEditText(activity, attributes("bold")), true);
        assertSdkFont(new CHSDKTextView(activity, attributes(null)), false);
        assertSdkFont(new CHSDKTextView(activity, attributes("bold")), true);
    }

    @Test
    public void progressBarTintsWithTheAccentOrTheGivenColour() {
        // With resolveRefs true, data holds the accent colour itself, which is the default tint
        // both drawables must carry.
        TypedValue accent = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);

        // The horizontal style gives a LayerDrawable progress drawable whose first layer carries
        // the tint filter checked below.
        CHSDKCompatProgressBar bar = new CHSDKCompatProgressBar(activity, attributes(null),
                android.R.attr.progressBarStyleHorizontal);
        assertEquals(accent.data, indeterminateTint(bar));
        LayerDrawable progress = (LayerDrawable) bar.getProgressDrawable();
        assertEquals(accent.data, ((PorterDuffColorFilter) progress.getDrawable(0).getColorFilter()).getColor());

        // An explicit CH_SDK_indeterminateTintCompat attribute must win over the accent. The check
        // below that the accent is not green keeps this from passing by chance.
        AttributeSet tinted = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.CH_SDK_indeterminateTintCompat, "#ff00ff00").build();
        assertEquals(Color.GREEN, indeterminateTint(new CHSDKCompatProgressBar(activity, tinted,
                android.R.attr.progressBarStyleHorizontal)));
        assertNotEquals(Color.GREEN, accent.data);

        // The setters retint the drawables in place: progress still holds the layer fetched
        // earlier, and its filter now carries magenta.
        bar.setIndeterminateTintColor(Color.CYAN);
        bar.setProgressTintColor(Color.MAGENTA);
        assertEquals(Color.CYAN, indeterminateTint(bar));
        assertEquals(Color.MAGENTA, ((PorterDuffColorFilter) progress.getDrawable(0).getColorFilter()).getColor());
    }

    private static int indeterminateTint(CHSDKCompatProgressBar bar) {
        return ((PorterDuffColorFilter) bar.getIndeterminateDrawable().getColorFilter()).getColor();
    }

    /**
     * Long enough to wrap onto more than two lines at both 300 and 220 pixels, which
     * assertJustified requires.
     */
    private static final String TEXT = "The quick brown fox jumps over the lazy dog, and then it runs back again"
            + " across the wide green field to the old barn where it sleeps until the sun comes up.";

    @Test
    public void justifyTextViewFillsEveryLineButTheLast() {
        // MATCH_PARENT lets the exact width spec in measure fix the line width.
        CHSDKJustifyTextView view = new CHSDKJustifyTextView(activity, attributes(null));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(TEXT);
        measure(view, 300);
        assertJustified(view, 300);

        // Upper case widens the words, and the newline starts a second paragraph whose last line
        // must also stay unstretched. This is checked without a new measure.
        view.setText(TEXT.toUpperCase() + "\nA short paragraph with its own last line.");
        assertJustified(view, 300);

        // A narrower width re-wraps the text, and the new lines must be justified again.
        measure(view, 220);
        assertJustified(view, 220);

        // A 25% larger size in raw pixels changes glyph widths and line breaks, so the view is
        // measured again before checking.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * 1.25f);
        measure(view, 220);
        assertJustified(view, 220);
    }

    /**
     * Measures at an exact width and unbounded height, then lays the view out at its measured
     * height so that getLayout reflects that width.
     */
    private static void measure(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    private static void assertJustified(TextView view, int width) {
        Layout layout = view.getLayout();
        Spanned text = (Spanned) view.getText();
        assertTrue(layout.getLineCount() > 2);
        for (int line = 0; line < layout.getLineCount(); line++) {
            int end = layout.getLineEnd(line);
            // A line ends its paragraph when it is the final line or its last character is a
            // newline.
            boolean lastOfParagraph = line == layout.getLineCount() - 1 || text.charAt(end - 1) == '\n';
            // The range stops one character short of the line end, so spans belonging to the next
            // line are not picked up.
            ScaleXSpan[] spans = text.getSpans(layout.getLineStart(line), end - 1, ScaleXSpan.class);
            if (lastOfParagraph) {
                assertEquals(0, spans.length);
                // A last line keeps its natural width, checked as more than 20 pixels under the
                // view width.
                assertTrue(layout.getLineWidth(line) < width - 20);
            } else {
                assertTrue(spans.length > 0);
                // Trailing whitespace is stripped, so content.length() marks the end of the last
                // visible character in the whole text. The width from the line start, measured
                // with the view's paint and the scale spans, must be within 0.5 of width - 0.5:
                // for 300 that is between 299 and 300.
                String content = text.subSequence(0, end).toString().replaceAll("\\s+$", "");
                assertEquals(width - 0.5f, Layout.getDesiredWidth(text, layout.getLineStart(line), content.length(),
                        view.getPaint()), 0.5f);
            }
        }
    }
}
