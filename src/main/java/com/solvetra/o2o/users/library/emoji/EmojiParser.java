/*
 * Lazily creates one shared parser whose parseEmoji returns its input unchanged.
 */
package com.solvetra.o2o.users.library.emoji;

import android.content.Context;

/**
 * Turns the emoji of a chat text into the form the message views show. No emoji image set ships
 * with the app, so emoji stay the characters they are.
 */
public class EmojiParser {

	private static EmojiParser sInstance;

	/**
	 * The context is not used; synchronized stops two threads from creating two instances.
	 */
	public static synchronized EmojiParser getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EmojiParser();
		}
		return sInstance;
	}

	public String parseEmoji(String input) {
		return input;
	}
}
