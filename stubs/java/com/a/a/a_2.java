/*
 * Replacement for the obfuscated XML rule library com.a.a, which no registry serves. Written from
 * its callers in the app only: a path-rule dispatcher over a namespace-aware XmlPullParser.
 *
 * An element's location path is its ancestors' and its own names joined by "/", each written
 * "[namespace]local" when it has a namespace. At a start tag the TAG rules for the path get
 * a(true, user), then the ATTRIBUTE rules get a(i, value, user) for each declared name in order
 * (null when absent); text that is not only white space goes to the CHARACTER rules; at the end
 * tag the TAG rules get a(false, user). Rules of a kind run in the order they were given.
 */
package com.a.a;

import com.a.a.a.b;
import com.a.a.a.c;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
	private final Map<String, List<b>> rulesByPath = new HashMap<>();
	private volatile boolean stopped;

	public a_2(b... rules) {
		for (b rule : rules)
			rulesByPath.computeIfAbsent(rule.getLocationPath(), k -> new ArrayList<>()).add(rule);
	}

	/** Parses the stream, calling the rules with userObject, until the end or a stop. */
	public void a(InputStream source, Object userObject) throws d {
		stopped = false;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(source, null);
			StringBuilder path = new StringBuilder();
			Deque<Integer> parentLengths = new ArrayDeque<>();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !stopped;
					event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					parentLengths.push(path.length());
					path.append('/');
					String ns = parser.getNamespace();
					if (ns != null && ns.length() > 0)
						path.append('[').append(ns).append(']');
					path.append(parser.getName());
					List<b> rules = rules(path);
					for (b rule : rules)
						if (rule.getType() == c.TAG)
							rule.a(true, userObject);
					for (b rule : rules)
						if (rule.getType() == c.ATTRIBUTE) {
							String[] names = rule.getAttributeNames();
							for (int i = 0; i < names.length; i++)
								rule.a(i, attribute(parser, names[i]), userObject);
						}
				} else if (event == XmlPullParser.TEXT) {
					// (KXml's isWhitespace() is true for any CDATA section)
					String text = parser.getText();
					if (text.trim().length() > 0)
						for (b rule : rules(path))
							if (rule.getType() == c.CHARACTER)
								rule.a(text, userObject);
				} else if (event == XmlPullParser.END_TAG) {
					for (b rule : rules(path))
						if (rule.getType() == c.TAG)
							rule.a(false, userObject);
					path.setLength(parentLengths.pop());
				}
			}
		} catch (XmlPullParserException | IOException e) {
			throw new d(e);
		}
	}

	/** Stops a running parse at its next event. */
	public void a() {
		stopped = true;
	}

	private List<b> rules(CharSequence path) {
		List<b> rules = rulesByPath.get(path.toString());
		return rules != null ? rules : Collections.<b>emptyList();
	}

	private static String attribute(XmlPullParser parser, String name) {
		String ns = "";
		if (name.startsWith("[")) {
			int end = name.indexOf(']');
			ns = name.substring(1, end);
			name = name.substring(end + 1);
		}
		return parser.getAttributeValue(ns, name);
	}
}
