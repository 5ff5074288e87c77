/*
 * Checks the What's New screen that the first start opens: three pages with a dot indicator, back
 * refused with a swipe hint until the last page has been reached once, and no screen after the
 * splash on a second start with the same version.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.telreno.droidarcade.whatsnew.WhatsNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {
	private static final String SWIPE = "Swipe left to see what else is new in this version";

	/**
	 * Reads the indicator view's private mCurrentPage field by reflection.
	 */
	private static int dot(WhatsNewActivity screen) {
		return ReflectionHelpers.getField(screen.findViewById(R.id.whats_new_view_pager_indicator), "mCurrentPage");
	}

	@Test
	public void afterAnUpdateItShowsThePagesWithDotsAndRefusesBackUntilTheLastPage() {
		WhatsNewActivity screen = Device.follow(Device.start());
		ViewPager pager = screen.findViewById(R.id.whats_new_view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, dot(screen));

		screen.onBackPressed();
		assertEquals(SWIPE, ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		pager.setCurrentItem(1);
		// A simulated second on the main looper lets the page change, the indicator update and the
		// toast happen before the checks.
		Device.idle(1000);
		assertEquals(1, dot(screen));
		screen.onBackPressed();
		assertEquals(SWIPE, ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		pager.setCurrentItem(2);
		Device.idle(1000);
		assertEquals(2, dot(screen));
		assertEquals("Press the back button to return to the main menu", ShadowToast.getTextOfLatestToast());
		// Back on page 0, back now finishes, so what releases it is having reached the last page,
		// not the page shown now.
		pager.setCurrentItem(0);
		Device.idle(1000);
		assertEquals(0, dot(screen));
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		// The next start runs the same version: no What's New.
		Device.reset();
		assertNull(Device.follow(Device.start()));
	}
}
