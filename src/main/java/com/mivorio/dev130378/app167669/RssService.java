/*
 * Handles each intent that carries extras in a fixed order. It announces the start with
 * FEED_STARTING, stores the refresh start time for the channel and downloads the URL with an
 * Apache HttpClient. The decoded stream then goes to an a_2 built from a list of handlers, which
 * writes into a FeedEntry. Normal feeds get their handler set from a peek at the first kilobyte,
 * while the FLICKR_ACTIVITY branch always uses RSS rules with media on. Afterwards the stored
 * start time is the cutoff for deleting stale rows, and FEED_PROCESSED goes out only when the
 * static activeServiceCount is back to zero.
 */
package com.mivorio.dev130378.app167669;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.a.a.a_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Downloads one feed per intent on the IntentService worker thread and writes entries through
 * FeedEntry. It broadcasts FEED_STARTING at the start and FEED_PROCESSED when done.
 */
public class RssService extends IntentService {
    /**
     * Overwritten by every intent that has extras; IntentService hands intents to the worker
     * thread one at a time.
     */
    private long channelId = -1;
    private String feedUrl = "";
    /**
     * Static, so onDestroy can reach the parser of the intent being handled and call a() on it;
     * onHandleIntent sets it back to null once processing ends.
     */
    private static a_2 activeParser = null;
    /**
     * Shared by all instances; it is raised before the download and lowered after it, and the
     * finished broadcast waits for zero.
     */
    private static int activeServiceCount = 0;
    private WeakReference handlerRef = null;
    /** Holds the Handler while the service lives, so its weak reference is not cleared. */
    private Handler mainHandler;
    private FeedEntry rssWriter = null;
    /**
     * Fills the handler list for every download.
     */
    private RssItemParser parserBuilder = new RssItemParser();

    public RssService() {
        super("RssService");

    }

    /**
     * Errors are posted to the Handler created in onCreate on the main thread, because
     * onHandleIntent runs on a worker thread.
     */
    private void showError(String errorMessage) {
        if (handlerRef != null) {
            // Nothing is shown if the Handler has been collected or onCreate has not run yet.
            Handler handler = (Handler)handlerRef.get();
            if (handler != null)
                handler.post(new ErrorRunnable(this, errorMessage));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler();
        handlerRef = new WeakReference(mainHandler);
    }

    @Override
    public void onDestroy() {
        if (activeParser != null) {
            activeParser.a();
            activeParser = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without extras does nothing at all: no broadcasts, no download, no deletion.
        Bundle extras = intent.getExtras();
        feedUrl = "";
        if (extras != null) {
            channelId = extras.getLong("CHANNEL_ID");
            feedUrl = extras.getString("URL");
            boolean bMediaSupport = extras.getBoolean("MEDIA_SUPPORT");
            boolean bFlickrActivity = extras.getBoolean("FLICKR_ACTIVITY", false);
            boolean bYouTubeFeed = extras.getBoolean("YOU_TUBE_FEED", false);
            // A YouTube feed turns off the media flag passed to the handlers, yet FeedEntry still
            // gets media handling through the bMediaSupport || bYouTubeFeed argument below.
            if (bYouTubeFeed)
                bMediaSupport = false;

            Intent responseIntent = new Intent();
            responseIntent.setAction("com.mivorio.dev130378.app167669.intent.action.FEED_STARTING");
            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
            responseIntent.putExtra("URL", feedUrl);
            responseIntent.putExtra("STARTING", true);
            sendBroadcast(responseIntent);

            activeServiceCount++;

            // Taken before the download and used twice: stored per channel, and at the end as the
            // cutoff for deleting rows not touched by this refresh.
            String strDateBeforeRefresh = DateFormatter.getCurrentDate();

            String strChannelId = String.valueOf(channelId);
            // Keys are the channel id as a string, e.g. "42" for CHANNEL_ID 42, and each value is
            // the start time of that channel's latest refresh.
            SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app167669.RssRefreshDates",
                    Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString(strChannelId, strDateBeforeRefresh);
                    editor.commit();
                }
            }

            a_2 parser = activeParser;
            boolean bRefreshOk = false;
            if (!bFlickrActivity) {
                boolean isPinterestFeed = false;
                // Pinterest detection is a plain substring test on the URL, guarded because
                // getString returns null when the URL extra is missing.
                if (feedUrl != null && !feedUrl.equals("")) {
                    if (feedUrl.contains("www.pinterest.com"))
                        isPinterestFeed = true;
                }
                rssWriter = new FeedEntry(getContentResolver(),
                        channelId, bMediaSupport || bYouTubeFeed, isPinterestFeed);

                // The user agent is set both as a system property and, below, as a client
                // parameter.
                System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev130378.app167669)");
                HttpClient httpClient = new DefaultHttpClient();
                HttpParams httpParam = httpClient.getParams();
                try {
                    HttpGet httpRequest = new HttpGet(feedUrl);
                    // 10000 ms gives a 10 second socket timeout.
                    httpParam.setParameter("http.socket.timeout",
                            new Integer(10000));
                    httpParam.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev130378.app167669)");
                    HttpClientParams.setRedirecting(httpParam, false); // Disables default redirects
                    HttpResponse response = httpClient.execute(httpRequest);
                    InputStream in = response.getEntity().getContent();
                    Header eh = response.getFirstHeader("Content-Encoding");
                    if (eh != null) {
                        // Only a Content-Encoding of gzip, in any letter case, is unwrapped; any
                        // other encoding reaches the parser unchanged.
                        if (eh.getValue().equalsIgnoreCase("gzip")) {
                            in = new GZIPInputStream(in);
                        }
                    }
                    PushbackInputStream pushbackStream = null;
                    try {
                        ResponseStreamWrapper wrapper = new ResponseStreamWrapper(in);
                        // The pushback buffer is 1024 bytes, the same size as the peek buffer, so
                        // unreading everything that was read always fits.
                        pushbackStream = new PushbackInputStream(wrapper, 1024);
                        // peek at the first bytes to detect the feed format
                        byte[] buff = new byte[1024];
                        // One read may return fewer than 1024 bytes, or -1 at end of stream; the
                        // String below is built from the whole buffer either way.
                        int nBytesRead = pushbackStream.read(buff);
                        String strFist1KBits = new String(buff);
                        boolean bRDF = strFist1KBits.contains("<rdf:RDF");
                        boolean bAtom = strFist1KBits.contains("<feed");
                        boolean bRSS = strFist1KBits.contains("<rss");

                        // Putting the peeked bytes back lets the parser see the stream from its
                        // first byte.
                        if (nBytesRead > 0)
                            pushbackStream.unread(buff, 0, nBytesRead);

                        // When no marker is found in the peeked bytes, for example because the
                        // root element starts after them, both the RSS and the Atom handlers are
                        // added.
                        if (!bRDF && !bAtom && !bRSS) {
                            bRSS = true;
                            bAtom = true;
                        }

                        // Handlers are added in the order RDF, RSS, Atom, and a document showing
                        // several markers gets every matching set.
                        ArrayList handlerList = new ArrayList();
                        if (bRDF) {
                            parserBuilder.addItemFields(handlerList, new RdfChannelHandler(), bMediaSupport, bYouTubeFeed, true);
                            parserBuilder.addItemFields(handlerList, new RdfItemHandler(), bMediaSupport, bYouTubeFeed, true);
                        }
                        if (bRSS) {
                            parserBuilder.addItemFields(handlerList, new RssItemRules(bMediaSupport), bMediaSupport, bYouTubeFeed, true);
                        }
                        if (bAtom) {
                            parserBuilder.addItemFields(handlerList, new AtomRules(), bMediaSupport, bYouTubeFeed, true);
                        }
                        com.a.a.a.b[] handlers = (com.a.a.a.b[]) handlerList.toArray(new com.a.a.a.b[handlerList.size()]);
                        parser = new a_2(handlers);
                        activeParser = parser;
                        // bRefreshOk becomes true only if this call returns without throwing.
                        parser.a(pushbackStream, rssWriter);
                        bRefreshOk = true;
                    } catch (com.a.a.d pe) {
                        // A com.a.a.d is reported with the generic parsing message; any other
                        // exception is shown by its toString text.
                        showError(getString(R.string.error_parsing_xml));
                        pe.getMessage();
                    } catch (Exception e) {
                        showError(e.toString());

                    } finally {
                        // Both streams are closed even when parsing fails; an IOException from
                        // closing goes to the outer catch blocks.
                        if (pushbackStream != null)
                            pushbackStream.close();
                        in.close();
                    }

                } catch (UnknownHostException unknownHostException) {
                    // UnknownHostException extends IOException and is caught first, so a failed
                    // host lookup gets its own message.
                    showError(getString(R.string.unable_to_resolve_host));
                }  catch (IOException ioException) {
                    showError(ioException.getMessage());
                } catch (IllegalArgumentException iae) {
                    showError(iae.getMessage());
                } catch (IllegalStateException ise) {
                    showError(getString(R.string.invalid_url_unable_to_process_data));
                }

            } else { // Flickr activity feed
                boolean isPinterestFeed = false;
                // The Flickr branch does no format detection: FeedEntry always gets media on, and
                // only RssItemRules with media on is added, with false as the last addItemFields
                // argument.
                rssWriter = new FeedEntry(getContentResolver(),
                        channelId, true, isPinterestFeed);

                // Here only the system property carries the user agent, set to the bare package
                // name, and no http.useragent parameter is set.
                System.setProperty("httpclient.useragent", "com.mivorio.dev130378.app167669");
                HttpClient httpClient = new DefaultHttpClient();
                HttpParams httpParam = httpClient.getParams();
                try {
                    HttpGet httpRequest = new HttpGet(feedUrl);
                    httpParam.setParameter("http.socket.timeout",
                            new Integer(10000));
                    HttpClientParams.setRedirecting(httpParam, false); // Disables default redirects
                    HttpResponse response = httpClient.execute(httpRequest);
                    InputStream in = response.getEntity().getContent();
                    Header eh = response.getFirstHeader("Content-Encoding");
                    if (eh != null) {
                        if (eh.getValue().equalsIgnoreCase("gzip")) {
                            in = new GZIPInputStream(in);
                        }
                    }

                    PushbackInputStream pushbackStream = null;
                    try {
                        // No bytes are peeked in this branch, so the stream reaches the parser
                        // untouched.
                        pushbackStream = new PushbackInputStream(in, 1024);
                        ArrayList handlerList = new ArrayList();
                        parserBuilder.addItemFields(handlerList, new RssItemRules(true), true, false, false);
                        com.a.a.a.b[] handlers = (com.a.a.a.b[]) handlerList.toArray(new com.a.a.a.b[handlerList.size()]);
                        parser = new a_2(handlers);
                        activeParser = parser;
                        parser.a(pushbackStream, rssWriter);
                        bRefreshOk = true;
                    } catch (com.a.a.d pe) {
                        showError(getString(R.string.error_parsing_xml));
                    } catch (Exception e) {
                        showError(e.toString());

                    } finally {
                        if (pushbackStream != null)
                            pushbackStream.close();
                        in.close();
                    }

                } catch (UnknownHostException unknownHostException) {
                    showError(getString(R.string.unable_to_resolve_host));
                }  catch (IOException ioException) {
                    showError(ioException.getMessage());
                } catch (IllegalArgumentException iae) {
                    showError(iae.getMessage());
                } catch (IllegalStateException ise) {
                    showError(getString(R.string.invalid_url_unable_to_process_data));
                }
            }

            // Reached after success and after every caught error alike, so each increment above is
            // matched.
            activeServiceCount--;

            // Remove entries that are no longer in the feed
            boolean bRemoveItemsNotInFeed = extras.getBoolean(
                    "REMOVE_ITEMS_NOT_IN_FEED", false);
            // Needs bRefreshOk because after a failed download every older row of the channel
            // would match this query and be deleted.
            if (bRemoveItemsNotInFeed && bRefreshOk) {
                ContentResolver cr = getContentResolver();
                String where = "channel_id= ? AND last_update < ?";
                String[] args = new String[]{strChannelId, strDateBeforeRefresh};
                cr.delete(EntriesColumns.ENTRIES_URI, where, args);
            }

            // While another instance is still counted, this one sends nothing; the last to finish
            // sends FEED_PROCESSED with its own URL.
            if (activeServiceCount == 0) {
                responseIntent = new Intent();
                responseIntent.setAction("com.mivorio.dev130378.app167669.intent.action.FEED_PROCESSED");
                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                responseIntent.putExtra("URL", feedUrl);
                responseIntent.putExtra("STARTING", false);
                sendBroadcast(responseIntent);
            }
            if (activeParser != null) {
                // Cleared so onDestroy does not act on a parser whose intent is finished.
                activeParser = null;
            }
        }
    }
}
