/*
 * Process-wide holder, created on the first getInstan call, that owns the SQLController and a
 * cached list of blocked contacts loaded when it is constructed. Callers reach the database
 * through getInstan(context).getSqlData(). The cached list is only replaced at construction, when
 * getSqlData rebuilds a null controller, or through setListContacts.
 */
package com.garbeno.app.blocksmscall;

import android.content.Context;

import com.garbeno.app.blocksmscall.Sqlite.SQLController;
import com.garbeno.app.blocksmscall.data.Contact;

import java.util.ArrayList;

/**
* Singleton class holding the SQL controller and the list of blocked contacts.
*/
public class ApplicationData {
	private Context context;
	private static ApplicationData applicationData = null;
	private  SQLController sqlData;
	private ArrayList<Contact> listContacts = new ArrayList<Contact>();
	public ApplicationData(Context con){
		this.context = con;
		sqlData = new SQLController(con);
		listContacts = sqlData.getListContactBlosked();
	}
	/**
	 * The context from the first call is kept for the instance's lifetime; contexts passed later
	 * are ignored.
	 */
	public static ApplicationData getInstan(Context contex){
		if(applicationData == null){
			applicationData = new ApplicationData(contex);
		}
		return applicationData;
	}
	
	public SQLController getSqlData() {
		// After setSqlData(null), the next call builds a new controller and reloads the cached
		// list.
		if(sqlData == null ){
			sqlData = new SQLController(context);
			listContacts = sqlData.getListContactBlosked();
		}
		return sqlData;
	}
	public void setSqlData(SQLController sqlData) {
		this.sqlData = sqlData;
	}
	public ArrayList<Contact> getListContacts() {
		return listContacts;
	}
	public void setListContacts(ArrayList<Contact> listContactst) {
		this.listContacts = listContactst;
	}

}
