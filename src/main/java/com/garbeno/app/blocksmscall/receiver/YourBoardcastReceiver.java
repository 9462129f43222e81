/*
 * Logs an error-level message when the received intent's action is ACTION_MAIN, or when it carries
 * a key-event extra whose key code is Home. It has no other effect.
 */
package com.garbeno.app.blocksmscall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class YourBoardcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	
        String intentAction = intent.getAction();
        //if it get home action
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        String mainAction = mainIntent.getAction();
        // mainAction is always ACTION_MAIN, because mainIntent was built with it, so this compares
        // the received action against ACTION_MAIN.
        if (mainAction.equals(intentAction)) {
          Log.e("get something","i dont know what!!");
        }
        //if home has been pressed
        KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // getParcelableExtra returns null when the intent has no key-event extra, so the null
        // check must come first.
        if (key != null && key.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            Log.e("get something","i dont know what!!");
        }
    }

}
