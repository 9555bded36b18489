package com.mivorio.dev130378.app167669;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards page-load events to the fragment and decides where each link goes.
 */
final class ContentWebViewClient extends WebViewClient {
  final RSSContentFragment fragment;

  ContentWebViewClient(final RSSContentFragment f) {
    fragment = f;
  }

  @Override
  public void onPageFinished(final WebView view, final String url) {
    // The flag is set before the callback so the fragment sees the new state.
    fragment.pageLoading = false;
    fragment.onPageLoadFinished();
  }

  @Override
  public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
    fragment.pageLoading = true;
    fragment.onPageLoadStarted();
  }

  /*
   * Phone, mail, map and market links are handed to other apps. Clicked links are opened through IntentHelper;
   * asset URLs and anything else load in the WebView, which is also the fallback whenever that fails.
   */
  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    // Returning true below means the WebView never loads on its own; every branch that keeps a URL
    // in the WebView calls loadUrl itself.
    if (url.startsWith("tel:")) {
      // Handle phone number in an entry
      try {
        final Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        fragment.startActivity(dialIntent);
      } catch (final Exception e) {
        view.loadUrl(url);
      }
    } else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("market://")) {
      try {
        final Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        fragment.startActivity(actionIntent);
      } catch (final Exception e) {
        view.loadUrl(url);
      }
    } else if (view.getHitTestResult() != null && view.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
      /* A link was pressed: open it outside the WebView unless it is an asset URL */
      try {
        if (URLUtil.isAssetUrl(url) == false) {
          try {
            IntentHelper.openUrl(view.getContext(), url);
          } catch (final ActivityNotFoundException e) {
            view.loadUrl(url);
          }
        } else {
          view.loadUrl(url);
        }

      } catch (final Exception e) {
        view.loadUrl(url);
      }
    } else {
      view.loadUrl(url);
    }

    return (true);
  }
}
