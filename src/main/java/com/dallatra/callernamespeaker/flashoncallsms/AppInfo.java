/*
 * Holds one app's display label and package name as a plain mutable pair, filled by the app loader
 * and shown in list rows.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

public class AppInfo {

	private String label;
	private String packageName;
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
