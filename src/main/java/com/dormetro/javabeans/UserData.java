/*
 * Holds a student's name, roll number, class, admission number and photo URL, set through setters
 * only; it has no getters.
 */
package com.dormetro.javabeans;

/**
 * The list's summary of a student.
 */
public class UserData {
	private String name, rollNo, className, addmissionNo, profilePhoto;

	public void setName(String name) { this.name = name; }
	public void setRollNo(String rollNo) { this.rollNo = rollNo; }
	public void setClassName(String className) { this.className = className; }
	public void setAddmissionNo(String addmissionNo) { this.addmissionNo = addmissionNo; }
	public void setProfilePhoto(String profilePhoto) { this.profilePhoto = profilePhoto; }
}
