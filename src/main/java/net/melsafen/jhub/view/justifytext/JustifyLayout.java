package net.melsafen.jhub.view.justifytext;

import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ScaleXSpan;
import android.widget.TextView;

/**
 * Justifies a TextView's text by widening the spaces of every line but a paragraph's last with a
 * ScaleXSpan, so that the line fills the layout width. The text must be Spannable, as it is once a
 * movement method is set.
 */
public class JustifyLayout {

	public interface Justifiable {
		/** A line is left as it is when its spaces would have to grow past this proportion. */
		float getMaxProportion();

		TextView getTextView();
	}

	/** The spaces of one line: charOffsets[first] to charOffsets[last - 1]. */
	public static class JustifyRun {
		int first;
		int last;
	}

	/** Marks the spans of this class, so that a later pass removes only these. */
	private static class JustifySpan extends ScaleXSpan {
		JustifySpan(float proportion) {
			super(proportion);
		}
	}

	/**
	 * Measures every line first and applies the spans afterwards, so the measured lines stay those of
	 * the layout. The three arrays are scratch buffers: the offsets of the spaces, the width each
	 * space is to take (in 1/64 px) and the runs of one pass; when one is full the runs so far are
	 * applied and the buffers reused. A line's extra width is shared out in whole pixels, so a line
	 * ends within a pixel of the width, also where glyph advances are rounded.
	 */
	public static void justify(Justifiable justifiable, int[] charWidths, int[] charOffsets, JustifyRun[] lineRuns) {
		TextView textView = justifiable.getTextView();
		Layout layout = textView.getLayout();
		if (layout == null || !(textView.getText() instanceof Spannable))
			return;
		Spannable text = (Spannable) textView.getText();

		// Old spans are removed first so that the widths measured below are the natural ones and
		// scales do not stack on a second pass.
		for (JustifySpan span : text.getSpans(0, text.length(), JustifySpan.class))
			text.removeSpan(span);

		TextPaint paint = textView.getPaint();
		int width = layout.getWidth();
		int spaces = 0;
		int runs = 0;
		for (int line = 0; line < layout.getLineCount(); line++) {
			int start = layout.getLineStart(line);
			int end = layout.getLineEnd(line);
			// The last line of the text or of a paragraph keeps its natural width.
			if (line == layout.getLineCount() - 1 || text.charAt(end - 1) == '\n')
				continue;
			// Trailing whitespace is dropped, so it neither counts as a gap nor adds to the line's
			// width.
			while (end > start && Character.isWhitespace(text.charAt(end - 1)))
				end--;

			int lineSpaces = 0;
			for (int i = start; i < end; i++)
				if (text.charAt(i) == ' ')
					lineSpaces++;
			// A line with more spaces than the buffers hold could never fit, so it stays
			// unjustified.
			if (lineSpaces == 0 || lineSpaces > charOffsets.length)
				continue;
			// Flushes when this line's spaces or one more run would not fit in the buffers.
			if (spaces + lineSpaces > charOffsets.length || runs == lineRuns.length) {
				apply(text, paint, charWidths, charOffsets, lineRuns, runs);
				spaces = 0;
				runs = 0;
			}

			float spaceWidth = 0;
			for (int i = start, k = spaces; i < end; i++) {
				if (text.charAt(i) == ' ') {
					charOffsets[k] = i;
					// Widths are kept in 1/64 px: a 4.3 px space is stored as 275.
					charWidths[k] = Math.round(Layout.getDesiredWidth(text, i, i + 1, paint) * 64);
					spaceWidth += charWidths[k++] / 64f;
				}
			}
			// Extra width below one pixel is left as it is, since only whole pixels are shared
			// out.
			float extra = width - Layout.getDesiredWidth(text, start, end, paint);
			// For example, spaces totalling 12 px with 30 px of extra would grow to 3.5 times
			// their width, so with a maximum of 3 the line is left as it is.
			if (extra < 1 || (spaceWidth + extra) / spaceWidth > justifiable.getMaxProportion())
				continue;

			int extraPixels = (int) extra;
			for (int k = 0; k < lineSpaces; k++)
				charWidths[spaces + k] += (extraPixels / lineSpaces + (k < extraPixels % lineSpaces ? 1 : 0)) * 64;
			// Runs are created once and reused by later passes.
			if (lineRuns[runs] == null)
				lineRuns[runs] = new JustifyRun();
			lineRuns[runs].first = spaces;
			spaces += lineSpaces;
			lineRuns[runs++].last = spaces;
		}
		apply(text, paint, charWidths, charOffsets, lineRuns, runs);
	}

	/**
	 * Scales each space from its exact width, measured at 64 times the width, to the width it is to
	 * take.
	 */
	private static void apply(Spannable text, TextPaint paint, int[] charWidths, int[] charOffsets, JustifyRun[] lineRuns, int runs) {
		TextPaint widePaint = new TextPaint(paint);
		// Measuring at 64 times the width puts the exact width in the same 1/64 px units as
		// charWidths, with less rounding.
		widePaint.setTextScaleX(paint.getTextScaleX() * 64);
		for (int run = 0; run < runs; run++) {
			for (int k = lineRuns[run].first; k < lineRuns[run].last; k++) {
				float exactWidth = Layout.getDesiredWidth(text, charOffsets[k], charOffsets[k] + 1, widePaint);
				text.setSpan(new JustifySpan(charWidths[k] / exactWidth), charOffsets[k], charOffsets[k] + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
