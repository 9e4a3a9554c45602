package com.zalrebex.lordedex.items;

/**
 * One entry of country_names_ISO_codes.xml: the country name and its ISO code.
 */
public class CountryNameItem {
	private String country;
	private String ISO_code;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getISO_code() {
		return ISO_code;
	}

	public void setISO_code(String ISO_code) {
		this.ISO_code = ISO_code;
	}
}
