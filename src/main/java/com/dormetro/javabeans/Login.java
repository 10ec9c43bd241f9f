/*
 * A plain bean with one string per UserList column. Its field names match both the table columns
 * and the server's JSON keys, so Parser and SaveAndGetFromDatabase copy it field by field.
 */
package com.dormetro.javabeans;

/**
 * A student as stored in UserList and as the server sends it.
 */
public class Login {
	/**
	 * Each field starts null; Parser fills an absent JSON key with an empty string, while a
	 * database read gives null for a NULL column.
	 */
	private String srollno, sclass, sname, sadmission, spassword, sfathername, motherName, address, profilePhoto;

	public String getSrollno() { return srollno; }
	public void setSrollno(String srollno) { this.srollno = srollno; }
	public String getSclass() { return sclass; }
	public void setSclass(String sclass) { this.sclass = sclass; }
	public String getSname() { return sname; }
	public void setSname(String sname) { this.sname = sname; }
	public String getSadmission() { return sadmission; }
	public void setSadmission(String sadmission) { this.sadmission = sadmission; }
	public String getSpassword() { return spassword; }
	public void setSpassword(String spassword) { this.spassword = spassword; }
	public String getSfathername() { return sfathername; }
	public void setSfathername(String sfathername) { this.sfathername = sfathername; }
	public String getMotherName() { return motherName; }
	public void setMotherName(String motherName) { this.motherName = motherName; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getProfilePhoto() { return profilePhoto; }
	public void setProfilePhoto(String profilePhoto) { this.profilePhoto = profilePhoto; }
}
