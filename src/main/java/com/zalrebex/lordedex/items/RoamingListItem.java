/*
 * Roaming row of four strings: zip code, country, number, and an active state held as a string
 * rather than a boolean. The field zip_code is reached through setZipCode and getZipCode, and
 * every field is null until set.
 */
package com.zalrebex.lordedex.items;

public class RoamingListItem {

	String zip_code;
	String country;
	String number;
	String isActive;
	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}
	public String getIsActive() {
		return isActive;
	}
	public void setCountry(String contry) {
		this.country = contry;
	}
	public String getCountry() {
		return country;
	}
	public void setZipCode(String zipCode) {
		this.zip_code = zipCode;
	}
	public String getZipCode() {
		return zip_code;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getNumber() {
		return number;
	}
	
}
