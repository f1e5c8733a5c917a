/*
 * Serves as the tag handler given to Html.fromHtml, which calls handleTag for tags it does not
 * handle itself.
 */
package com.solvetra.o2o.users.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Strikes through the text inside &lt;s&gt; (the old price) for Html.fromHtml.
 */
public class HtmlUtil implements Html.TagHandler {
	private int start;

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (!"s".equalsIgnoreCase(tag))
			return;
		if (opening) {
			// Remembers where the struck text begins.
			start = output.length();
		} else if (output.length() > start) {
			output.setSpan(new StrikethroughSpan(), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
