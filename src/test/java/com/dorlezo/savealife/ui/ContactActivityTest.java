/*
 * Checks the contact screen: the underlined link starts a view intent for a twitter.com address
 * built from the link's string, and the call button starts a call intent to the emergency number.
 */
package com.dorlezo.savealife.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.widget.TextView;

import com.dorlezo.savealife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

	@Test
	public void linkOpensTwitterAndCallDialsTheEmergencyNumber() {
		Activity activity = Robolectric.setupActivity(ContactActivity.class);
		TextView link = (TextView) activity.findViewById(R.id.text_twitter_link);
		// The flag is tested by mask, so other paint flags on the link don't change the result.
		assertTrue((link.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

		link.performClick();
		// getNextStartedActivity removes the intent it returns, so the later read gets the call
		// intent and not this one again.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://twitter.com/" + activity.getString(R.string.text_twitter_link),
				view.getDataString());

		activity.findViewById(R.id.image_button_call).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel", call.getData().getScheme());
		// In a tel: URI the scheme-specific part is the number itself, so it must match the string
		// resource exactly.
		assertEquals(activity.getString(R.string.text_emergency_phone), call.getData().getSchemeSpecificPart());
	}
}
