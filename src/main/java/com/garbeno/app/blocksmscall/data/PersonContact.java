package com.garbeno.app.blocksmscall.data;

/**
 * Holds a name and phone string as public fields.
 */
public class PersonContact {

	public String name;
	public String phone;
	
	public PersonContact(String name, String phone) {
		super();
		this.name = name;
		this.phone = phone;
	}
	
	
}
