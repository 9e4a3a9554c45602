/*
 * List entry holding a page id and name, a divider flag and a divider text. The constructor sets
 * all four and each has its own setter, with nothing tying the flag to which strings are filled.
 * The constructor takes the id before the name.
 */
package com.zalrebex.lordedex.items;

public class SocialNetworkItem {
	String pageName;
	String pageId;
	boolean divider;
	String dividerText;
	
	public SocialNetworkItem(String pageId, String pageName, boolean divider, String dividerText){
		this.pageId = pageId;
		this.pageName = pageName;
		this.divider = divider;
		this.dividerText = dividerText;
	}
	
	public String getDividerText() {
		return dividerText;
	}

	public String getPageId() {
		return pageId;
	}

	public String getPageName() {
		return pageName;
	}

	public boolean isDivider() {
		return divider;
	}

	public void setDivider(boolean divider) {
		this.divider = divider;
	}

	public void setDividerText(String dividerText) {
		this.dividerText = dividerText;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

}
