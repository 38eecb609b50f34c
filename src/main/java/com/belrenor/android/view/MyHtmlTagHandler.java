/*
 * An opening tag leaves an empty mark at the end of the output; the closing tag replaces the last
 * open mark with a strike span that runs up to the current end.
 */
package com.belrenor.android.view;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Strikes out the text of &lt;s&gt; and &lt;strike&gt;, for Html versions that leave them to
 * the handler. Other tags are ignored.
 */
public class MyHtmlTagHandler implements Html.TagHandler {

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (!tag.equalsIgnoreCase("s") && !tag.equalsIgnoreCase("strike")) {
			return;
		}
		int len = output.length();
		if (opening) {
			// MARK_MARK keeps the empty span at this offset while text is appended after it.
			output.setSpan(new StrikethroughSpan(), len, len, Spanned.SPAN_MARK_MARK);
			return;
		}
		StrikethroughSpan[] marks = output.getSpans(0, len, StrikethroughSpan.class);
		for (int i = marks.length - 1; i >= 0; i--) {
			// Finished strikes are EXCLUSIVE_EXCLUSIVE, so they are skipped; a closing tag with no
			// open mark does nothing.
			if (output.getSpanFlags(marks[i]) == Spanned.SPAN_MARK_MARK) {
				int start = output.getSpanStart(marks[i]);
				output.removeSpan(marks[i]);
				output.setSpan(new StrikethroughSpan(), start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				return;
			}
		}
	}
}
