package com.mivorio.dev130378.app167669;

import com.mivorio.dev130378.app167669.host.LocalServer;
import com.mivorio.dev130378.app167669.host.Phone;

import org.junit.rules.ExternalResource;

import java.io.IOException;

/** Test helper: the local server on the port that the feeds and the app's resources name. */
final class FeedTests {
	/**
	 * Also makes URL.getContent() give the body's stream, as on Android.
	 * Another test run may hold the port for a moment: tries for a few seconds. */
	static LocalServer startServer() throws Exception {
		Phone.urlContentAsStream();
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

	/** The local server around each test: a rule for a test class whose stations play from it. */
	static ExternalResource serving() {
		return new ExternalResource() {
			private LocalServer server;

			@Override
			protected void before() throws Exception {
				server = startServer();
			}

			@Override
			protected void after() {
				server.close();
			}
		};
	}
}
