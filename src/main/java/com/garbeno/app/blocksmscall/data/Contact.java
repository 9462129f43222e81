/*
 * Serializable holder for one block-list entry or one block-history row, filled and read by the
 * database layer through its getters and setters. Screens pass it between activities as a
 * Serializable extra, as the items screen does under "contactsms". The block flags are ints: the
 * adapter and the tests treat 1 as set and 0 as not set.
 */
package com.garbeno.app.blocksmscall.data;

import java.io.Serializable;

/**
 * One block-list entry or one block-history row. A content rule is an entry whose phone number
 * is "09XXX"; its words are in content.
 */
public class Contact implements Serializable {

	/**
	 * Keeps the serialized form's class identity fixed, so a Contact put into an Intent extra
	 * reads back as the same class.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String phoneNumber;
	private String displayName;
	private String date;
	/**
	 * 0 or 1; after a number's items are opened, its history rows read back as 1.
	 */
	private int isRead;
	/**
	 * In a history row, 1 marks a blocked call, and the list then shows a fixed label in place of
	 * content.
	 */
	private int bolckCall;
	private int bolckSMS;
	private int bolckNotify;
	private String content;
	private String content_phone;
	private int data;

	public Contact() {
		super();
	}

	/**
	 * Leaves bolckSMS at 0 and content null, so an entry made this way can only block calls and
	 * notify.
	 */
	public Contact(String phoneNumber, String displayName, int bolckCall, int bolckNotify) {
		this.phoneNumber = phoneNumber;
		this.displayName = displayName;
		this.bolckCall = bolckCall;
		this.bolckNotify = bolckNotify;
	}

	/**
	 * Delegates to the four-argument constructor, then sets the SMS flag and content; for a
	 * content rule, content holds the words to match.
	 */
	public Contact(String phoneNumber, String displayName, int bolckCall, int bolckSMS,
			int bolckNotify, String content) {
		this(phoneNumber, displayName, bolckCall, bolckNotify);
		this.bolckSMS = bolckSMS;
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getBolckCall() {
		return bolckCall;
	}

	public void setBolckCall(int bolckCall) {
		this.bolckCall = bolckCall;
	}

	public int isBolckSMS() {
		return bolckSMS;
	}

	public void setBolckSMS(int bolckSMS) {
		this.bolckSMS = bolckSMS;
	}

	public int isBolckNotify() {
		return bolckNotify;
	}

	public void setBolckNotify(int bolckNotify) {
		this.bolckNotify = bolckNotify;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_phone() {
		return content_phone;
	}

	public void setContent_phone(String content_phone) {
		this.content_phone = content_phone;
	}

	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}
}
