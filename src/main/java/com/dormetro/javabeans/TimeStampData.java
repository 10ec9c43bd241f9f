/*
 * Holds the LastUpdate and NewUpdate values of one TimeStamp row, as filled by
 * getTimeStampFromDatabase.
 */
package com.dormetro.javabeans;

/**
 * A row of the TimeStamp table.
 */
public class TimeStampData {
	private String lastUpdate, newUpdate;

	public String getLastUpdate() { return lastUpdate; }
	public void setLastUpdate(String lastUpdate) { this.lastUpdate = lastUpdate; }
	public String getNewUpdate() { return newUpdate; }
	public void setNewUpdate(String newUpdate) { this.newUpdate = newUpdate; }
}
