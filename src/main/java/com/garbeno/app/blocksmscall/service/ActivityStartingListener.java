/*
 * Single-method callback that receives a package name and a class name as strings.
 */
package com.garbeno.app.blocksmscall.service;

public interface ActivityStartingListener {

	 void onActivityStarting(String currentRunningPackageName, String currentRunningClassName);
}
