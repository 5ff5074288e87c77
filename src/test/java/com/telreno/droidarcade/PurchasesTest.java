/*
 * Robolectric tests of the purchase history screen. Each test resets the Device and may write an
 * engine event log. It then walks from the lobby through settings to the PURCHASES button with
 * tapPurchases, and checks either the listed rows or the empty-history toast. find and image are
 * view helpers: one locates a button by its label, the other names a row's icon resource.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.telreno.droidarcade.purchases.PurchasesActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
	@Before
	public void freshApp() {
		Device.reset();
	}

	@Test
	public void purchasesListsEachLoggedPurchaseWithDateNameAndBonus() throws IOException {
		// The log holds two completed purchases. The bonus line right after the first gives it
		// 1500. The Hand stopped line adds no row, and the second purchase has no bonus after it,
		// so it shows 0.
		Files.write(Device.engineFile("eventLog.txt").toPath(), ("01-02-2026 10:11:12 UTC  [PURCHASE COMPLETE]  arcade_package4, 19990000, 1000, 81000\n"
				+ "01-02-2026 10:11:12 UTC  [BONUS GAME       ]  Winning Value: 1500\n"
				+ "01-02-2026 10:12:00 UTC  [BONUS GAME       ]  Hand stopped, \n"
				+ "03-04-2026 20:21:22 UTC  [PURCHASE COMPLETE]  new_arcade_package1, 1990000, 82500, 85500\n").getBytes());
		PurchasesActivity purchases = Device.follow(tapPurchases());
		// Texts come in row order as name, bonus label, then the date and time with the UTC suffix
		// dropped.
		assertEquals(List.of("arcade_package4", "Bonus wheel: 1500", "01-02-2026 10:11:12",
				"new_arcade_package1", "Bonus wheel: 0", "03-04-2026 20:21:22"), Device.texts(purchases.getWindow().getDecorView()));
		ListView list = purchases.findViewById(R.id.purchases_listview);
		// The icon is not the balance change: the second entry goes from 82500 to 85500, a change
		// of 3000, yet its icon is credits_2000.
		assertEquals("credits_80000", image(list.getChildAt(0)));
		assertEquals("credits_2000", image(list.getChildAt(1)));
	}

	@Test
	public void withNoPurchasesTheToastSaysSo() {
		Activity downloads = tapPurchases();
		assertEquals("You haven't yet made any purchases, when you do you will find details of them here.", ShadowToast.getTextOfLatestToast());
		// follow returns null here, which shows no purchases screen was started when the history
		// is empty.
		assertNull(Device.follow(downloads));
	}

	/** The Downloads screen from the lobby's settings button, after a tap on its PURCHASES button. */
	private static Activity tapPurchases() {
		Activity lobby = Device.start();
		// Clears launches queued during startup, so the next follow yields the settings screen and
		// not an earlier start.
		shadowOf(lobby).clearNextStartedActivities();
		lobby.findViewById(R.id.settings_button_lobby).performClick();
		Activity downloads = Device.follow(lobby);
		Button purchases = find(downloads.getWindow().getDecorView());
		assertTrue(purchases.isShown());
		purchases.performClick();
		Device.idle(0);
		return downloads;
	}

	private static Button find(View view) {
		// This is a depth-first search by label. The loop runs only for ViewGroups and returns the
		// first match, or null when nothing matches.
		if (view instanceof Button && "PURCHASES".contentEquals(((Button) view).getText())) return (Button) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static String image(View row) {
		ImageView image = row.findViewById(R.id.purchase_row_image);
		// Maps the row's drawable back to its resource entry name through Robolectric's record of
		// the id it was created from.
		return row.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
