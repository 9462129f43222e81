package com.quaretec.app.blocksmscall.utils.Settings;

public class UISettings {

	/** Local broadcast on which every list of the app reloads. */
	public static final String ACTION_UPDATE_UI_MESSAGE = "com.garbeno.app.blocksmscall.ACTION_UPDATE_UI_MESSAGE";
}
