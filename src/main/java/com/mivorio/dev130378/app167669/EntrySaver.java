/*
 * Finishes a parsed feed entry and saves it through the entry's ContentResolver. A true flag only
 * resets the entry. Otherwise a complete entry gets missing bodies filled from encoded, its date
 * settled and a thumbnail chosen. It also gets a plain-text summary and, optionally, a downscaled
 * thumbnail download. The row is then inserted and the bitmap is written as JPEG to the new row's
 * stream.
 */
package com.mivorio.dev130378.app167669;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

final class EntrySaver extends com.a.a.a.a {
	final RssItemParser owner;

	EntrySaver(RssItemParser param1, com.a.a.a.c param1c, String param1String1, String... param1ArrayOfString)
	{
		super(param1c, param1String1, param1ArrayOfString);
		this.owner = param1;
	}

	@Override
	public final void a(boolean param1Boolean, Object param1Object)
	{
		FeedEntry localFeedEntry = (FeedEntry)param1Object;
		// A true flag resets the entry for reuse and saves nothing.
		if (param1Boolean)
		{
			localFeedEntry.reset();
			return;
		}
		// Incomplete entries are dropped without being stored.
		if (!localFeedEntry.complete)
			return;
		ContentValues localContentValues = new ContentValues();
		if (((localFeedEntry.description == null) || (localFeedEntry.description.equals(""))) && (localFeedEntry.encoded != null) && (!localFeedEntry.encoded.equals("")))
			localFeedEntry.description = localFeedEntry.encoded;
		if (((localFeedEntry.content == null) || (localFeedEntry.content.equals(""))) && (localFeedEntry.encoded != null) && (!localFeedEntry.encoded.equals("")))
			localFeedEntry.content = localFeedEntry.encoded;
		// A pubDate equal to lastUpdate counts as no real date. It falls back to updated if
		// present; otherwise has_date is false.
		if (localFeedEntry.pubDate.equals(localFeedEntry.lastUpdate))
		{
			if ((localFeedEntry.updated == null) || (localFeedEntry.updated.equals("")))
			{
				localFeedEntry.hasDate = false;
			}
			else
			{
				localFeedEntry.pubDate = localFeedEntry.updated;
				localFeedEntry.hasDate = true;
			}
		}
		else
		{
			localFeedEntry.hasDate = true;
		}
		// Thumbnail fallback order: the existing thumb, then mediaLink, then extractThumb on
		// description, content and encoded, stopping at the first that returns true, then
		// defaultThumb.
		if ((localFeedEntry.loadThumbnails) && ((localFeedEntry.thumb == null) || (localFeedEntry.thumb.equals(""))))
			localFeedEntry.thumb = localFeedEntry.mediaLink;
		if ((localFeedEntry.loadThumbnails) && ((localFeedEntry.thumb == null) || (localFeedEntry.thumb.equals(""))) && (!localFeedEntry.extractThumb(localFeedEntry.description)) && (!localFeedEntry.extractThumb(localFeedEntry.content)) && (!localFeedEntry.extractThumb(localFeedEntry.encoded)))
			localFeedEntry.thumb = localFeedEntry.defaultThumb;
		// use the larger image variant as media link
		if ((localFeedEntry.useLargeImages) && (localFeedEntry.thumb.contains("/192x/")))
		{
			// Example: a thumb path containing /192x/ becomes the /736x/ path as mediaLink, and a
			// non-empty title gains a trailing "...".
			String str = localFeedEntry.thumb.replace("/192x/", "/736x/");
			if ((str != null) && (!str.equals("")))
			{
				localFeedEntry.mediaLink = str;
				if ((localFeedEntry.title != null) && (!localFeedEntry.title.equals("")))
					localFeedEntry.title = (localFeedEntry.title + "...");
			}
		}
		localContentValues.put("title", localFeedEntry.title);
		localContentValues.put("guid", localFeedEntry.guid);
		localContentValues.put("link", localFeedEntry.link);
		localContentValues.put("media_link", localFeedEntry.mediaLink);
		localContentValues.put("description", localFeedEntry.description);
		localContentValues.put("content", localFeedEntry.content);
		localContentValues.put("channel_id", Long.valueOf(localFeedEntry.channelId));
		localContentValues.put("pubdate", localFeedEntry.pubDate);
		localContentValues.put("updated", localFeedEntry.updated);
		localContentValues.put("thumb", localFeedEntry.thumb);
		// The summary is the description, or the content if that is empty, reduced to body text by
		// Jsoup and cut to its first 300 characters.
		String str1 = localFeedEntry.description;
		if ((str1 == null) || (str1.equals("")))
			str1 = localFeedEntry.content;
		Document localDocument = Jsoup.parse(str1);
		if (localDocument == null)
			localDocument = Jsoup.parseBodyFragment(str1);
		if (localDocument != null)
			str1 = localDocument.body().text();
		if (str1.length() > 300)
			str1 = str1.substring(0, 300);
		localContentValues.put("summary", str1);
		localContentValues.put("has_date", Boolean.valueOf(localFeedEntry.hasDate));
		String str2 = "Setting LAST_UPDATE for entry to: " + localFeedEntry.lastUpdate;
		localContentValues.put("last_update", localFeedEntry.lastUpdate);
		Bitmap localBitmap = null;
		if ((localFeedEntry.loadThumbnails) && (localFeedEntry.thumb != null) && (!localFeedEntry.thumb.equals("")))
		{
			InputStream localInputStream1 = null;
			InputStream localInputStream2 = null;
			try
			{
				// first pass reads only the image bounds to pick a sample size
				localInputStream1 = (InputStream)new URL(localFeedEntry.thumb).getContent();
				// The bounds-only decode reads the image size without allocating pixels. The URL
				// is then opened a second time for the real decode.
				BufferedInputStream localBufferedInputStream1 = new BufferedInputStream(localInputStream1, 4096);
				BitmapFactory.Options localOptions = new BitmapFactory.Options();
				localOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new MarkingInputStream(localBufferedInputStream1), null, localOptions);
				if ((localOptions.outWidth != -1) && (localOptions.outHeight != -1))
				{
					// True when height is at least as far from 100 as width, so the side farther
					// from 100 drives scaling, with height winning ties.
					Boolean localBoolean = Math.abs(localOptions.outHeight - 100) < Math.abs(localOptions.outWidth - 100) ? false : true;
					// Only images over 40000 pixels are subsampled, by the largest power of two
					// not above side/100. Example: 400x1000 picks height, i = 10, floor(log2 10) =
					// 3, so inSampleSize is 8.
					if (localOptions.outHeight * localOptions.outWidth > 40000)
					{
						int i;
						if (localBoolean.booleanValue())
							i = localOptions.outHeight / 100;
						else
							i = localOptions.outWidth / 100;
						double d = Math.log(i) / Math.log(2.0D);
						localOptions.inSampleSize = ((int)Math.pow(2.0D, Math.floor(d)));
					}
					localOptions.inJustDecodeBounds = false;
				}
				else
				{
					// If the bounds could not be read, the decode uses default options at full
					// size.
					localOptions = null;
				}
				localBufferedInputStream1.close();
				if (localInputStream1 != null)
					localInputStream1.close();
				localInputStream2 = (InputStream)new URL(localFeedEntry.thumb).getContent();
				BufferedInputStream localBufferedInputStream2 = new BufferedInputStream(localInputStream2, 4096);
				localBitmap = BitmapFactory.decodeStream(new MarkingInputStream(localBufferedInputStream2), null, localOptions);
				// A null bitmap stores an empty thumb in the row.
				if (localBitmap == null)
					localContentValues.put("thumb", "");
				localBufferedInputStream2.close();
				if (localInputStream2 != null)
					localInputStream2.close();
			}
			catch (Exception localException1)
			{
				// Any download or decode error stores an empty thumb, but the entry is still
				// inserted.
				localContentValues.put("thumb", "");
			}
			finally
			{
				// Closes both raw streams again, ignoring errors, because the try block may exit
				// before reaching its own close calls.
				try
				{
					if (localInputStream1 != null)
						localInputStream1.close();
				}
				catch (Exception localException3)
				{
				}
				try
				{
					if (localInputStream2 != null)
						localInputStream2.close();
				}
				catch (Exception localException4)
				{
				}
			}
		}
		// The row is inserted before the bitmap is written because the image goes to the returned
		// row URI. Errors while writing are ignored.
		Uri localUri = localFeedEntry.resolver.insert(EntriesColumns.ENTRIES_URI, localContentValues);
		if (localBitmap != null)
		{
			try
			{
				OutputStream localOutputStream = localFeedEntry.resolver.openOutputStream(localUri, "w");
				// JPEG at quality 50.
				localBitmap.compress(Bitmap.CompressFormat.JPEG, 50, localOutputStream);
				localOutputStream.flush();
				localOutputStream.close();
			}
			catch (Exception localException2)
			{
			}
		}
	}
}
