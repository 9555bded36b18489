package com.mivorio.dev130378.app167669;

import android.content.ContentResolver;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Collects one feed item's values from the parse rules for EntrySaver. Channel-level values (the
 * channel image, the feed's xml:base) outlive reset().
 */
final class FeedEntry {
	final ContentResolver resolver;
	final long channelId;
	final boolean loadThumbnails;
	final boolean useLargeImages;
	/** When this refresh began; a stored entry's last_update, and its date when it has none. */
	final String lastUpdate = DateFormatter.getCurrentDate();
	String defaultThumb = "";
	String feedXmlBase = "";

	String title, guid, link, description, content, encoded, pubDate, updated, thumb, mediaLink, xmlBase;
	boolean complete;
	boolean hasDate;

	FeedEntry(ContentResolver resolver, long channelId, boolean loadThumbnails, boolean useLargeImages) {
		this.resolver = resolver;
		this.channelId = channelId;
		this.loadThumbnails = loadThumbnails;
		this.useLargeImages = useLargeImages;
		reset();
	}

	void reset() {
		title = guid = link = description = content = encoded = updated = thumb = mediaLink = xmlBase = "";
		pubDate = lastUpdate;
		complete = false;
		hasDate = false;
	}

	/** An item is complete, and so stored, once it has a title or a link. */
	void setValue(String key, String value) {
		if (value == null)
			return;
		if (key.equals("title")) {
			title = value;
			complete = true;
		} else if (key.equals("link")) {
			link = resolve(value);
			complete = true;
		} else if (key.equals("guid")) {
			guid = value;
		} else if (key.equals("description")) {
			description = value;
		} else if (key.equals("content")) {
			content = value;
		} else if (key.equals("encoded")) {
			encoded = value;
		} else if (key.equals("pubdate")) {
			pubDate = DateFormatter.sortable(value);
		} else if (key.equals("updated")) {
			updated = DateFormatter.sortable(value);
		} else if (key.equals("thumb")) {
			thumb = resolve(value);
		} else if (key.equals("media_link")) {
			mediaLink = resolve(value);
		} else if (key.equals("channel_image")) {
			defaultThumb = resolve(value);
		} else if (key.equals("xmlbase")) {
			xmlBase = resolve(value);
		} else if (key.equals("feed_xmlbase")) {
			feedXmlBase = value;
		}
	}

	/** Takes the first image of the HTML as the thumbnail; false when it has none. */
	boolean extractThumb(String html) {
		if (html == null || html.equals(""))
			return false;
		Element img = Jsoup.parseBodyFragment(html).selectFirst("img[src]");
		if (img == null)
			return false;
		thumb = resolve(img.attr("src"));
		return !thumb.equals("");
	}

	/** Resolves a relative URL against the entry's or the feed's xml:base, when there is one. */
	private String resolve(String url) {
		String base = xmlBase.equals("") ? feedXmlBase : xmlBase;
		return base.equals("") ? url : NetworkUtils.resolveUrl(url, base);
	}
}
