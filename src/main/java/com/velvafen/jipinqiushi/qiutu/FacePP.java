package com.velvafen.jipinqiushi.qiutu;

/**
 * One face of an index line: its text, its image and the file it opens.
 */
public class FacePP {
	String str;
	String img;
	String file;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	@Override
	public String toString() {
		return "FacePP [str=" + str + ", img=" + img + ", file=" + file + "]";
	}
}
