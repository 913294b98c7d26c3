/*
 * Pair of a contact's name and phone number, set only in the constructor.
 */
package com.elmera.ewater.bean;

/**
 * 通讯录联系人
 */
public class ContactsInfo {
	private String name;
	private String phoneNumber;

	public ContactsInfo(String name, String phoneNumber) {
		this.name = name;
		this.phoneNumber = phoneNumber;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
