package com.garbeno.app.blocksmscall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for the app's password. The right one unlocks and returns to the screen below; cancel
 * and back go to the phone's home screen with the app still locked.
 */
public class LockActivity extends Activity {

	private EditText edPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_pass_layout);
		edPass = (EditText) findViewById(R.id.ed_inputPassAc);

		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = getSharedPreferences("password", MODE_PRIVATE)
						.getString("password", "");
				if (edPass.getText().toString().equals(password)) {
					HomeTabLayoutActivity.BLOCK_ON = false;
					finish();
				} else {
					edPass.setText("");
					Toast.makeText(LockActivity.this, R.string.wrong_pass, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		findViewById(R.id.btn_CancelAcs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
	}
}
