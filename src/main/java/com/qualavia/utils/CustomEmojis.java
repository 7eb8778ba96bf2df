/*
 * Maps smiley texts to drawables by index, so the two arrays must keep the same length and order.
 * buildPattern finds the smiley texts in a message, and buildSmileyToRes gives the drawable id for
 * each text.
 */
package com.qualavia.utils;

import android.content.Context;

import com.qualavia.R;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The smileys that chat texts show as images: emojisMap[i] is drawn with sIconIds[i].
 */
public class CustomEmojis {
	public static final int[] sIconIds = { R.drawable.smiley_happy, R.drawable.smiley_sad,
			R.drawable.smiley_wink, R.drawable.smiley_laugh };

	public static final String[] emojisMap = { ":)", ":(", ";)", ":D" };

	public CustomEmojis(Context context) {
	}

	/**
	 * Matches any smiley text of emojisMap.
	 */
	public static Pattern buildPattern() {
		StringBuilder pattern = new StringBuilder();
		for (String smiley : emojisMap) {
			if (pattern.length() > 0) {
				pattern.append('|');
			}
			// Pattern.quote keeps characters such as ( ) and ; literal, so ":)" matches only
			// itself; the pieces are joined with | into one alternation.
			pattern.append(Pattern.quote(smiley));
		}
		return Pattern.compile(pattern.toString());
	}

	public static HashMap<String, Integer> buildSmileyToRes() {
		HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>();
		for (int i = 0; i < emojisMap.length; i++) {
			smileyToRes.put(emojisMap[i], sIconIds[i]);
		}
		return smileyToRes;
	}
}
