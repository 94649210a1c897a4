package com.velvafen.jipinqiushi.chanping;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class CPInfoPasXml {
	/**
	 * Returns a CPInfo holding the text of the last content element, or null if there is none. The
	 * stream is closed, also when parsing fails.
	 */
	public static CPInfo parseXml(InputStream in) throws Exception {
		CPInfo TB = null;
		try {
			// 实例化一个xml解析
			XmlPullParser par = Xml.newPullParser();
			System.out.println("--------\ufffd\ufffd\ufffd\ufffd\u02bc---------");
			// 设置输入流并指定编码
			par.setInput(in, "UTF-8");
			System.out.println("--------\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd---------");
			// 得到当前解析器的事件的指针
			int eventType = par.getEventType();
			// 循环
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// 直到结尾一直循环下去
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					System.out.println("--------TB---------");
					break;
				case XmlPullParser.START_TAG:
					if ("content".equals(par.getName())) {
						TB = new CPInfo();
						// nextText leaves the parser on the end tag, so the next() below continues
						// after this element.
						TB.setContent(par.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = par.next();

			}
		} finally {
			if (in != null) in.close();
		}
		return TB;
	}
}
