/*
 * Shows a list of info rows. InfoAdapter builds each row from a header, a body and a left and
 * right image taken at the same index.
 */
package com.dorlezo.savealife.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.dorlezo.savealife.R;
import com.dorlezo.savealife.ui.adapters.InfoAdapter;

public class InfoActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		String[] head = getResources().getStringArray(R.array.info_header);
		String[] main = getResources().getStringArray(R.array.info_main);
		// Order matters: entry i of both image arrays belongs to entry i of info_header and
		// info_main. The adapter takes its row count from info_header, so the other three arrays
		// need at least that many entries.
		Integer [] imgRight = {R.drawable.img_info_danger, 
				R.drawable.img_info_response, 
				R.drawable.img_info_send, 
				R.drawable.img_info_airway, 
				R.drawable.img_info_breathing, 
				R.drawable.img_info_cpr, 
				R.drawable.img_info_defibrillation};
		Integer [] imgLeft = {R.drawable.img_d, 
				R.drawable.img_r, 
				R.drawable.img_s, 
				R.drawable.img_a, 
				R.drawable.img_b, 
				R.drawable.img_c, 
				R.drawable.img_d_liter};
		InfoAdapter adapter = new InfoAdapter(InfoActivity.this, head, main, imgLeft, imgRight);
		ListView listInfo = (ListView) findViewById(R.id.list_view_info);
		listInfo.setAdapter(adapter);

	}
	
}
