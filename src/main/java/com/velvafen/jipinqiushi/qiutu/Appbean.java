/*
 * Mutable holder filled field by field from one '#'-separated row, as PullToRefreshActivity's
 * parser does with the fields at indexes 0 to 4; a field left unset reads back as null.
 */
package com.velvafen.jipinqiushi.qiutu;

/**
 * One row of a list file: name#context#imgurl#downurl, and in a picture list also #ppnum.
 */
public class Appbean {
	String name;
	String context;
	String imgurl;
	String downurl;
	String ppnum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public String getPpnum() {
		return ppnum;
	}

	public void setPpnum(String ppnum) {
		this.ppnum = ppnum;
	}
}
