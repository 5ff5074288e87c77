/*
 * Robolectric tests of the credit store opened from the lobby. openStore seeds the balance and
 * optional player settings, starts the lobby and follows the store button into StoreActivity.
 * rows, row, tap, name and look read the store's RecyclerView rows and tab appearance as resource
 * names and text. The tests check standard and discount listings, SKU choice, unpaid and failed
 * purchases, and a granted purchase's effects on the lobby. One test checks that OldStoreActivity
 * removes its observers.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.vending.billing.util.IabHelper;
import com.telreno.droidarcade.store.OldStoreActivity;
import com.telreno.droidarcade.store.StoreActivity;
import com.telreno.droidarcade.store.credit.CreditPackageAdapter;
import com.telreno.droidarcade.store.credit.CreditPackageViewHolder;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * Each row is its text image, price and banner resource, with - for no banner. Only rows 0 and
	 * 3 carry banners.
	 */
	private static final List<String> STANDARD = List.of(
			"credits_80000_off £19.99 credit_package_best_value", "credits_35000_off £14.99 -",
			"credits_22000_off £9.99 -", "credits_12000_off £4.99 credit_package_best_seller",
			"credits_5000_off £2.99 -", "credits_3000_off £1.99 -", "credits_2000_off £0.99 -");
	/**
	 * Discount prices, with best-value banners on rows 0, 1 and 3.
	 */
	private static final List<String> DISCOUNT = List.of(
			"credits_80000_off £10.00 credit_package_best_value", "credits_35000_off £7.50 credit_package_best_value",
			"credits_22000_off £5.00 -", "credits_12000_off £2.50 credit_package_best_value",
			"credits_5000_off £1.50 -", "credits_3000_off £1.00 -", "credits_2000_off £0.50 -");

	/**
	 * The current test's lobby, set by openStore and reused to reopen the store or to check tiles.
	 */
	private Activity lobby;

	@Before
	public void freshApp() {
		Device.reset();
	}

	@After
	public void unpaid() {
		IabHelper.setPurchasesPaid(false);
	}

	@Test
	public void storeFromTheLobbyListsTheStandardPackagesAndItsTabsSwapLook() throws IOException {
		StoreActivity store = openStore(null);
		assertEquals(STANDARD, rows(store));
		// The best-value row's holder, recycled for a package with no banner, shows none.
		RecyclerView list = store.findViewById(R.id.credit_store_recycler_view);
		// Scrolls row 0 into view so that its holder exists.
		row(list, 0);
		CreditPackageViewHolder recycled = (CreditPackageViewHolder) list.findViewHolderForAdapterPosition(0);
		((CreditPackageAdapter) list.getAdapter()).onBindViewHolder(recycled, 1);
		assertNull(recycled.getCreditPackageBannerImage().getDrawable());

		Button credit = store.findViewById(R.id.credit_tab_button), powerUp = store.findViewById(R.id.power_up_tab_button);
		// A tab's look is its background entry name plus its text colour. The active tab is white
		// on the active background and the other is saffron.
		String active = "blank_active_button_off " + store.getColor(R.color.white);
		String inactive = "blank_inactive_button_off " + store.getColor(R.color.saffron);
		powerUp.performClick();
		assertEquals(List.of(inactive, active), List.of(look(credit), look(powerUp)));
		credit.performClick();
		assertEquals(List.of(active, inactive), List.of(look(credit), look(powerUp)));
	}

	@Test
	public void discountModeListsTheFirstTimeDiscountsThenTheDiscountsOnceAPurchaseIsMarked() throws IOException {
		StoreActivity store = openStore("discountMode=1\n");
		assertEquals(DISCOUNT, rows(store));
		tap(store, 0);
		// Before any purchase, the first tap in discount mode asks for the first-time SKU.
		assertTrue(log().endsWith("[PURCHASE ATTEMPT ]  arcade_package4_discount_first_time\n"));

		// Marks a purchase in the store activity's own preferences. A new StoreActivity instance
		// reads the same file, so reopening the store picks it up.
		store.getPreferences(0).edit().putBoolean(store.getString(R.string.credit_store_fragment_already_purchased), true).commit();
		lobby.findViewById(R.id.store_button_lobby).performClick();
		store = Device.follow(lobby);
		assertEquals(DISCOUNT, rows(store));
		tap(store, 0);
		// Same prices as before, but the SKU now drops the first_time suffix.
		assertTrue(log().endsWith("[PURCHASE ATTEMPT ]  arcade_package4_discount\n"));
	}

	@Test
	public void buyingUnpaidGrantsNothingAndAPaidPurchaseIsRefusedByTheServer() throws IOException {
		StoreActivity store = openStore(null);
		tap(store, 0);
		// With purchases unpaid, a tap only logs the attempt: the balance stays 1000 and no toast
		// shows.
		assertEquals(1000, NativeInterface.GetCreditStore());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(log().endsWith("[PURCHASE ATTEMPT ]  arcade_package4\n"));

		IabHelper.setPurchasesPaid(true);
		tap(store, 0);
		// With purchases paid, a tap on its own ends in the error toast and a PURCHASE ERROR line.
		// Credit comes only from the AndroidPurchase notification, as in the next test.
		assertEquals("There has been an error with your purchase, try again", ShadowToast.getTextOfLatestToast());
		assertTrue(log().endsWith("[PURCHASE ERROR   ]  arcade_package4\n"));
		assertEquals(1000, NativeInterface.GetCreditStore());
	}

	@Test
	public void aGrantedPurchaseAddsCreditsUnlocksGamesEndsDiscountAndOpensTheBonusWheel() throws IOException {
		StoreActivity store = openStore("discountMode=1\n");
		// Counts the locked tiles before buying, to show later that there were some to unlock.
		int locked = Collections.frequency(Device.texts(lobby.getWindow().getDecorView()), "GET EARLY ACCESS");
		IabHelper.setPurchasesPaid(true);
		// Row 3 is the 12000-credit package at £2.50 in discount mode.
		tap(store, 3);
		// The grant arrives as a native notification naming the SKU.
		ObservingService.postNotificationFromNative("AndroidPurchase", "true:arcade_package2_discount_first_time");
		Device.idle(100);

		assertEquals("13000", ((TextView) lobby.findViewById(R.id.credit_display_text_view_lobby)).getText().toString());
		// The log fields are the SKU, 2500000 paired with the £2.50 price, the balance before
		// (1000) and the balance after (1000 + 12000 = 13000).
		assertTrue(log().contains("[PURCHASE COMPLETE]  arcade_package2_discount_first_time, 2500000, 1000, 13000\n"));
		assertFalse(NativeInterface.IsDiscountModeEnabled());
		// The rows fall back to the standard list because discount mode has ended.
		assertEquals(STANDARD, rows(store));
		// The store then starts the bonus wheel.
		assertTrue(Device.follow(store) instanceof BonusGameActivity);

		InstrumentationRegistry.getInstrumentation().callActivityOnPause(lobby);
		// Pausing and resuming the lobby makes it redraw its tiles with the new access, so no GET
		// EARLY ACCESS remains.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(lobby);
		Device.idle(100);
		assertTrue(locked > 0);
		assertFalse(Device.texts(lobby.getWindow().getDecorView()).contains("GET EARLY ACCESS"));
	}

	@Test
	public void theOldStoreStopsObservingWhenClosed() throws IOException {
		lobby = Device.start();
		// These are every notification name the old store might observe, counted before and after
		// its lifecycle.
		List<String> names = List.of(Notification.kAndroidPurchase, Notification.kAndroidPurchaseTimeout,
				Notification.kAndroidInAppBillingFailedProcessingPendingPurchases,
				Notification.kAndroidInAppBillingFinishedProcessingPendingPurchases, Notification.STORE_PURCHASE_INCOMPLETE);
		List<Integer> before = observers(names);
		// Runs a whole OldStoreActivity lifecycle and destroys it. Equal counts mean every
		// observer it added was removed again.
		Robolectric.buildActivity(OldStoreActivity.class).setup().destroy();
		Device.idle(100);
		assertEquals(before, observers(names));
	}

	private static List<Integer> observers(List<String> names) {
		List<Integer> counts = new ArrayList<>();
		for (String name : names) {
			Observable observable = ObservingService.getInstance().observables.get(name);
			// A name with no observable yet counts as 0.
			counts.add(observable == null ? 0 : observable.countObservers());
		}
		return counts;
	}

	private StoreActivity openStore(String player) throws IOException {
		Files.write(Device.engineFile("credit.txt").toPath(), "1000".getBytes());
		// A null player string leaves player.txt absent.
		if (player != null) Files.write(Device.engineFile("player.txt").toPath(), player.getBytes());
		lobby = Device.start();
		// Clears launches queued during startup, so follow returns the store.
		shadowOf(lobby).clearNextStartedActivities();
		lobby.findViewById(R.id.store_button_lobby).performClick();
		StoreActivity store = Device.follow(lobby);
		Device.idle(100);
		return store;
	}

	/** Each package row, scrolled into view: its text image, price and banner. */
	private static List<String> rows(StoreActivity store) {
		RecyclerView list = store.findViewById(R.id.credit_store_recycler_view);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = row(list, i);
			rows.add(name(store, ((ImageView) row.findViewById(R.id.credit_package_text_image_view)).getDrawable()) + " "
					+ ((TextView) row.findViewById(R.id.credit_package_price_text_view)).getText() + " "
					+ name(store, ((ImageView) row.findViewById(R.id.credit_package_banner_image)).getDrawable()));
		}
		return rows;
	}

	private static View row(RecyclerView list, int position) {
		// RecyclerView only holds holders for rows that are laid out. Each position is therefore
		// scrolled to and laid out before its holder is read.
		list.scrollToPosition(position);
		Device.idle(0);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static void tap(StoreActivity store, int position) {
		row(store.findViewById(R.id.credit_store_recycler_view), position).performClick();
		Device.idle(100);
	}

	private static String name(Activity activity, Drawable drawable) {
		// - stands for no drawable. Otherwise this returns the resource entry name of the id the
		// drawable was created from.
		return drawable == null ? "-" : activity.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}

	private static String look(Button tab) {
		return name((Activity) tab.getContext(), tab.getBackground()) + " " + tab.getCurrentTextColor();
	}

	private static String log() {
		// The engine log bytes as text. Callers check the suffix to see the latest entry.
		return new String(NativeInterface.GetLogs());
	}
}
