/*
 * Reads XML with Android's pull parser: parseResponse walks every event of a string, and
 * readXmlTagText scans a UTF-8 file for a named start tag and returns that element's text.
 */
package com.baidu.bdgame.sdk.pay;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

	public String parseResponse(String data) throws XmlPullParserException,
			IOException {
		String payResult = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(
				new ByteArrayInputStream(data.getBytes("UTF-8")), "UTF-8");
		int event = pullParser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String name = pullParser.getName();
				if ("respCode".equals(name)) {
				} else if ("respDesc".equals(name)) {

				}

				break;
			case XmlPullParser.END_TAG:
				break;
			}
			event = pullParser.next();
		}

		return payResult;
	}

	/**
	 * 读取xml文件指定标志内容
	 */
	public static String readXmlTagText(File xmlFile, String tagName)
			throws XmlPullParserException, IOException {
		// A missing file returns null without opening a stream.
		if (!xmlFile.exists()) {
			return null;
		}
		FileInputStream is = new FileInputStream(xmlFile);
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(is, "UTF-8");
		String tagText = null;
		int event = pullParser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String name = pullParser.getName();
				if (tagName.equals(name)) {
					// The scan continues after a match, so the last matching element wins;
					// nextText throws if that element holds child elements.
					tagText = pullParser.nextText();
				}

				break;
			}
			event = pullParser.next();
		}

		return tagText;
	}
}
