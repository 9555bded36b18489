package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a feed refresh error as a toast; posted to the main thread by RssService.
 */
final class ErrorRunnable implements Runnable {
	private final Context context;
	private final String message;

	ErrorRunnable(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
