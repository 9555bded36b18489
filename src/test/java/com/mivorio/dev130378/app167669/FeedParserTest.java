package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.a.a.a.a;
import com.a.a.a.c;
import com.a.a.a_2;
import com.a.a.d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The path-rule parser that stands in for com.a.a, as the feed rules use it. */
@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {
	private final List<String> log = new ArrayList<>();
	private a_2 parser;

	private void parse(String xml) throws d {
		parser.a(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), log);
	}

	@Test
	public void rulesRunInOrderAndStop() throws Exception {
		parser = new a_2(new a(c.ATTRIBUTE, "/r/[urn:n]i", "c", "a", "[urn:m]b") {
			@Override
			public void a(int index, String value, Object user) {
				log.add(index + "=" + value);
			}
		}, new a(c.TAG, "/r/[urn:n]i") {
			@Override
			public void a(boolean start, Object user) {
				log.add(start ? "start" : "end");
				if (!start)
					parser.a();
			}
		}, new a(c.CHARACTER, "/r/[urn:n]i/[urn:n]t") {
			@Override
			public void a(String text, Object user) {
				log.add(text);
			}
		}, new a(c.CHARACTER, "/r/[urn:n]i") {
			@Override
			public void a(String text, Object user) {
				log.add("blank");
			}
		});
		// the tag rule first, attributes in declared order with null when absent, no blank text;
		// the stop at the first end tag leaves the second element unread
		parse("<r xmlns:m='urn:m'><i xmlns='urn:n' a='1' m:b='2'>\n <t><![CDATA[<x>]]></t>\n</i><i xmlns='urn:n'/></r>");
		assertEquals("[start, 0=null, 1=1, 2=2, <x>, end]", log.toString());

		try {
			parse("<html><br></html>");
			fail();
		} catch (d expected) {
		}
	}
}
