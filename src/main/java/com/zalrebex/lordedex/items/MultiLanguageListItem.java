/*
 * Language list row with a default name, a name, a code and an active flag, each held in a plain
 * field with its own setter. The strings stay null and the flag false until set.
 */
package com.zalrebex.lordedex.items;

public class MultiLanguageListItem {
	private String languageDefoultName;
	private String languageName;
	private String languageCod;
	private boolean activeLanguage;
	
	public String getLanguageDefoultName() {
		return languageDefoultName;
	}
	public void setLanguageDefoultName(String languageDefoultName) {
		this.languageDefoultName = languageDefoultName;
	}
	public String getLanguageName() {
		return languageName;
	}
	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}
	public String getLanguageCod() {
		return languageCod;
	}
	public void setLanguageCod(String languageCod) {
		this.languageCod = languageCod;
	}
	public boolean isActiveLanguage() {
		return activeLanguage;
	}
	public void setActiveLanguage(boolean activeLanguage) {
		this.activeLanguage = activeLanguage;
	}

}
