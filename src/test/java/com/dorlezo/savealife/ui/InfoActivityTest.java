/*
 * Checks the info list's adapter. It must hold seven rows, from Danger to Defibrillation, and each
 * row shows its heading, the matching info_main string and a left and a right image, compared by
 * resource id. The second test hands a row back as convertView. It checks that the adapter reuses
 * the row and refills it with the new position's content.
 */
package com.dorlezo.savealife.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlezo.savealife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	/**
	 * HEADS, LEFT and RIGHT are indexed by row position and must keep the same order as the
	 * adapter.
	 */
	private static final String[] HEADS = { "Danger", "Response", "Send for help", "Airway",
			"Breathing", "CPR", "Defibrillation" };
	private static final int[] LEFT = { R.drawable.img_d, R.drawable.img_r, R.drawable.img_s,
			R.drawable.img_a, R.drawable.img_b, R.drawable.img_c, R.drawable.img_d_liter };
	private static final int[] RIGHT = { R.drawable.img_info_danger, R.drawable.img_info_response,
			R.drawable.img_info_send, R.drawable.img_info_airway, R.drawable.img_info_breathing,
			R.drawable.img_info_cpr, R.drawable.img_info_defibrillation };

	private static void assertRow(Activity activity, View row, int position) {
		assertEquals(HEADS[position], ((TextView) row.findViewById(R.id.text_info_head)).getText().toString());
		assertEquals(activity.getResources().getStringArray(R.array.info_main)[position],
				((TextView) row.findViewById(R.id.text_info_main)).getText().toString());
		assertEquals(LEFT[position], image(row, R.id.image_info_left));
		assertEquals(RIGHT[position], image(row, R.id.image_info_right));
	}

	private static int image(View row, int id) {
		// getCreatedFromResId gives the drawable's source resource, so images are compared by id.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheSevenStepsInOrder() {
		Activity activity = Robolectric.setupActivity(InfoActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list_view_info);
		ListAdapter adapter = list.getAdapter();
		assertEquals(7, adapter.getCount());
		for (int i = 0; i < 7; i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			assertRow(activity, adapter.getView(i, null, list), i);
		}
	}

	@Test
	public void aReusedRowTakesTheNewContent() {
		Activity activity = Robolectric.setupActivity(InfoActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list_view_info);
		View row = list.getAdapter().getView(0, null, list);
		// assertSame shows the row object is reused, and assertRow then shows none of position 0's
		// content remains.
		assertSame(row, list.getAdapter().getView(5, row, list));
		assertRow(activity, row, 5);
	}
}
