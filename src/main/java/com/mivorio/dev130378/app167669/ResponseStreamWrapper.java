package com.mivorio.dev130378.app167669;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The HTTP response body as RssService hands it to the feed parser.
 */
final class ResponseStreamWrapper extends FilterInputStream {
	ResponseStreamWrapper(InputStream in) {
		super(in);
	}
}
