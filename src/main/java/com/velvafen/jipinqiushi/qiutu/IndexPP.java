/*
 * Holds one picture category, filled through its setters by
 * MainListActivity.convertStreamToString: a name, a morefile string and the FacePP entries parsed
 * from one index line.
 */
package com.velvafen.jipinqiushi.qiutu;

import java.util.List;

public class IndexPP {
	
	String name;
	String morefile;
	

	
	List<FacePP> FacePPs;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<FacePP> getFacePPs() {
		return FacePPs;
	}

	public void setFacePPs(List<FacePP> facePPs) {
		FacePPs = facePPs;
	}

	public IndexPP() {
		
	}

	@Override
	public String toString() {
		// Leaves morefile out of the printed text.
		return "IndexPP [name=" + name + ", FacePPs=" + FacePPs + "]";
	}
	public String getMorefile() {
		return morefile;
	}
	public void setMorefile(String morefile) {
		this.morefile = morefile;
	}



}
