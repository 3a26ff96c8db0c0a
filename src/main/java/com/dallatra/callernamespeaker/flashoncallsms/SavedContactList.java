package com.dallatra.callernamespeaker.flashoncallsms;

import java.io.Serializable;
import java.util.Vector;

/**
 * One chosen contact, kept as a file of its own: its name and its phone numbers. FlashNotifService_SMS
 * reads these files to decide whom to flash for.
 */
public class SavedContactList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private Vector<String> numbers = new Vector<String>();

	public SavedContactList(String name) {
		this.name = name;
	}

	public Vector<String> getNumbers() {
		return numbers;
	}
}
