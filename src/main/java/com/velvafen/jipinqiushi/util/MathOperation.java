package com.velvafen.jipinqiushi.util;

import java.util.Date;

public class MathOperation {
	/**
	 * How long ago the date was: 刚刚, N分钟前, N小时前 or N天前; a null date gives "".
	 */
	public static String getDateDifferFromNow(Date date) {
		if (date == null) {
			return "";
		}
		long minutes = (new Date().getTime() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}
}
