package com.mivorio.dev130378.app167669;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {
	/**
	 * Read the text out of a tag.  The parser must be pointing at an
	 * open tag when calling, and will be pointing at the corresponding
	 * close tag on return.
	 * 
	 * @param parser The parser.
	 * 
	 * @return The text.
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 */	
	public static String readText(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		
		// nextText normally leaves the parser on the end tag. If it does not, nextTag advances so
		// the documented end position holds.
		String result = parser.nextText();
		
		if (parser.getEventType() != XmlPullParser.END_TAG)
			parser.nextTag();
		
		return result;
	}

	public static String getAttributeValue(XmlPullParser parser,
			String name) {
		
	    // Returns an empty string, never null, when name is null or empty or when no attribute
	    // matches. Matching ignores case and takes the first hit.
	    String result = "";
		
	    if (name != null &&
	            !"".equals(name)) {
			int count = parser.getAttributeCount();
			
			for (int i = 0; i < count; ++i) {
				String currentAttributeName = parser.getAttributeName(i);
				
				if (name.equalsIgnoreCase(currentAttributeName)) {
					result = parser.getAttributeValue(i);
					break;
				}
			}
		}
		
		return result;
	}
}
