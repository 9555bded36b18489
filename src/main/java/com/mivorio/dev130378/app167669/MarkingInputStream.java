package com.mivorio.dev130378.app167669;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A downloaded thumbnail as EntrySaver hands it to BitmapFactory.
 */
final class MarkingInputStream extends FilterInputStream {
	MarkingInputStream(InputStream in) {
		super(in);
	}
}
