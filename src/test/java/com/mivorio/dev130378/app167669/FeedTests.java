package com.mivorio.dev130378.app167669;

import com.mivorio.dev130378.app167669.host.LocalServer;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

/** Test helper: the local server on the port that the feeds and the app's resources name. */
final class FeedTests {
	/**
	 * Also makes URL.getContent() give the body's InputStream for any type, as on Android (the
	 * JDK gives images as ImageProducers).
	 * Another test run may hold the port for a moment: tries for a few seconds. */
	static LocalServer startServer() throws Exception {
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
		for (int i = 0; ; i++) {
			try {
				return LocalServer.start(LocalServer.PORT);
			} catch (IOException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}
}
