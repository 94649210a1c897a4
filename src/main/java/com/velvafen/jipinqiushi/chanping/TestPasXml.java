package com.velvafen.jipinqiushi.chanping;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TestPasXml {
	/**
	 * Builds one TestBean per item element, in document order, with title and url taken from its
	 * child elements. Returns an empty list, never null, when there are no items. The stream is
	 * closed, also when parsing fails.
	 */
	public static List<TestBean> parseXml(InputStream in) throws Exception {
		List<TestBean> tbs = new ArrayList<TestBean>();
		TestBean TB = null;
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
					// 判断是否是一个完整的对象的属性元素
					if ("item".equals(par.getName())) {
						TB = new TestBean();
					}
					// 判断是否是子属性元素
					if ("title".equals(par.getName())) {
						// title and url are expected inside an item, because TB is null outside one.
						TB.setTitle(par.nextText());
					}
					// 判断查询到的元素是否是url这个子属性
					if ("url".equals(par.getName())) {
						TB.setUrl(par.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// 判断是否查询到结束这个对象的节点
					if ("item".equals(par.getName())) {
						tbs.add(TB);
						// Reset so that elements after this item cannot be written into it.
						TB = null;
					}
					break;
				}
				// 赋予解析器解析下一个元素的权限
				eventType = par.next(); 

			}
		} finally {
			if (in != null) in.close();
		}
		return tbs;
	}
}
