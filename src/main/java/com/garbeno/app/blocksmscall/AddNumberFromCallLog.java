/*
 * Empty Activity subclass that adds no behaviour to Activity.
 */
package com.garbeno.app.blocksmscall;

import android.app.Activity;

public class AddNumberFromCallLog extends Activity {
}
