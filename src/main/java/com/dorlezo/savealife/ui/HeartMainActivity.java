/*
 * Main menu screen: it shows the main layout, and each click handler opens one of four screens
 * through an explicit Intent.
 */
package com.dorlezo.savealife.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorlezo.savealife.R;

public class HeartMainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	/**
	 * Each handler takes a View, the signature Android requires for methods named in a layout's
	 * onClick attribute.
	 */
	public void onContiniousClick(View v) {
		Intent intent = new Intent(this, ContiniousActivity.class);
		startActivity(intent);
	}

	public void onCrmClick(View v) {
		Intent intent = new Intent(this, CrmActivity.class);
		startActivity(intent);
	}

	public void onInfoClick(View v) {
		Intent intent = new Intent(this, InfoActivity.class);
		startActivity(intent);
	}

	public void onContactClick(View v) {
		Intent intent = new Intent(this, ContactActivity.class);
		startActivity(intent);
	}
}
