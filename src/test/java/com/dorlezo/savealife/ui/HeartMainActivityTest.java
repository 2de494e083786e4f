/*
 * Clicks each main-screen button in turn and checks that the intent it starts names the expected
 * activity class.
 */
package com.dorlezo.savealife.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorlezo.savealife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does: the main screen, whose four buttons open the four screens. */
@RunWith(RobolectricTestRunner.class)
public class HeartMainActivityTest {

	@Test
	public void eachButtonOpensItsScreen() {
		Activity main = Robolectric.setupActivity(HeartMainActivity.class);
		// buttons and screens pair by index, so a new button goes into both arrays at the same
		// position.
		int[] buttons = { R.id.image_button_continuous, R.id.image_button_crm,
				R.id.image_button_infi, R.id.image_button_contact };
		Class<?>[] screens = { ContiniousActivity.class, CrmActivity.class,
				InfoActivity.class, ContactActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// intent from its own click.
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
