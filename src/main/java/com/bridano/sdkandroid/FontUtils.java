/*
 * Gives a TextView the bold form of the platform's sans-serif typeface, so every SDK text it is
 * applied to looks the same.
 */
package com.bridano.sdkandroid;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The SDK's font for its texts.
 */
public class FontUtils {

	public static void applyFont(TextView textView) {
		textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}
}
