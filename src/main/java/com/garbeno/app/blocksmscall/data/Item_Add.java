/*
 * Holds a name and phone pair, and getNumber returns the phone field.
 */
package com.garbeno.app.blocksmscall.data;

public class Item_Add {

	public String name;
	public String phone;
	
	public Item_Add(String name, String phone) {
		super();
		this.name = name;
		this.phone = phone;
	}

	public String getNumber() {
		return phone;
	}
	
	
}
