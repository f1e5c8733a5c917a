/*
 * Static helpers that pass text through unchanged: typed text becomes its String, and a stored
 * message becomes a SpannableStringBuilder. Null becomes empty in both, and the Context arguments
 * are not read.
 */
package com.solvetra.o2o.users.library.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;

/**
 * Converts between the chat's input text, the message text that is sent and stored, and the text
 * a message view shows.
 */
public class ParseMsgUtil {

	/** The text to send for what was typed; a missing text is empty. */
	public static String convertToMsg(CharSequence cs, Context context) {
		return cs == null ? "" : cs.toString();
	}

	/** The styled text a message view shows for a message. */
	public static SpannableStringBuilder convetToHtml(String content, Context context) {
		return new SpannableStringBuilder(content == null ? "" : content);
	}
}
