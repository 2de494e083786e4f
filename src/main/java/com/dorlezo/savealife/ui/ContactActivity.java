/*
 * Shows the contact screen: a tappable, underlined handle that opens its twitter.com page in a
 * viewer app, and a call handler that directly dials the emergency number kept in string
 * resources.
 */
package com.dorlezo.savealife.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dorlezo.savealife.R;

public class ContactActivity extends Activity {
	
	private TextView mTextTwitter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		
		mTextTwitter = (TextView) findViewById(R.id.text_twitter_link);
		// Replaces all existing paint flags with the underline flag alone, so the text is drawn
		// like a link.
		mTextTwitter.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		mTextTwitter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String urlString = "http://twitter.com/" + getString(R.string.text_twitter_link);

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(urlString));
				startActivity(i);
			}
		});
	}
	
	/**
	 * Has the public single-View signature of a layout onClick handler; nothing in this class
	 * calls it.
	 */
	public void onCallClick(View v){
		Uri uri = Uri.fromParts("tel", getString(R.string.text_emergency_phone), "#");
		// ACTION_CALL places the call without a dialer confirmation step.
		Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(callIntent);
	}
}
