/*
 * Sends an email through IntentHelper, taking the address, subject and body from string resources
 * read through the application context.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.content.res.Resources;

public class Email3345 {

	public void runIntent(Context context) {
		Resources res = context.getApplicationContext().getResources();
		IntentHelper.sendEmail(context, 
				res.getString(R.string.Email3345_address),
				res.getString(R.string.Email3345_subject),
				res.getString(R.string.Email3345_text));
	}
}
