package com.garbeno.app.blocksmscall.data;

/**
 * One message of the phone's SMS store, as the SMS tab and the conversation list show it.
 */
public class NewSms {

	private int _id;
	private String numberphone;
	private String body;
	private String person;
	private String date;
	private int index;
	private String type;

	public NewSms(int _id, String number, String body, String person, String date, int index,
			String type, int isRead) {
		this._id = _id;
		this.numberphone = number;
		this.body = body;
		this.person = person;
		this.date = date;
		this.index = index;
		this.type = type;
	}

	public int get_id() {
		return _id;
	}

	public String getNumberphone() {
		return numberphone;
	}

	public String getBody() {
		return body;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getDate() {
		return date;
	}

	/** Unread messages of the address. */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getType() {
		return type;
	}
}
