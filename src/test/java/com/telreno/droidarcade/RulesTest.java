/*
 * Robolectric tests of assorted app rules. They cover purchase history parsed from the engine log,
 * the boost-days label, the test SKU grant, and support commands that must leave most state alone.
 * They also cover the Twitter failure toast, the free-credit countdown, orientation and pixel
 * conversion, and the first-run version check. Each test starts from Device.reset. The After hook
 * turns paid purchases off, so a paid flag set by one test cannot carry into the next.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.telreno.droidarcade.purchases.PurchaseInfo;
import com.telreno.droidarcade.purchases.PurchaseInfoFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Before
	public void freshProcess() {
		Device.reset();
	}

	@After
	public void unpaid() {
		IabHelper.setPurchasesPaid(false);
	}

	private static void write(String file, String text) throws Exception {
		// Writes straight into the engine data directory, which has to happen before the app reads
		// the file.
		Files.write(Device.engineFile(file).toPath(), text.getBytes());
	}

	@Test
	public void purchaseHistoryTakesOnlyCompletedPurchasesAndTheBonusRightAfterEach() {
		// Every line kind appears here: an attempt, completes with CRLF and LF endings, a winning
		// bonus, a Hand stopped bonus, an error, and a bare tag with no date or package.
		List<PurchaseInfo> list = PurchaseInfoFactory.CreateFromLogs(
				"01-02-2026 10:00:00 UTC  [PURCHASE ATTEMPT ]  arcade_package1\n"
				+ "01-02-2026 10:00:05 UTC  [PURCHASE COMPLETE]  arcade_package1, 2990000, 0, 5000\r\n"
				+ "01-02-2026 10:00:06 UTC  [BONUS GAME       ]  Winning Value: 300\r\n"
				+ "02-02-2026 11:00:00 UTC  [PURCHASE COMPLETE]  arcade_package2, 4990000, 5300, 17300\n"
				+ "02-02-2026 11:00:01 UTC  [PURCHASE COMPLETE]  arcade_package0, 990000, 17300, 19300\n"
				+ "02-02-2026 11:00:02 UTC  [BONUS GAME       ]  Hand stopped, \n"
				+ "02-02-2026 11:00:03 UTC  [PURCHASE ERROR   ]  arcade_package3\n"
				+ "[PURCHASE COMPLETE]\n");
		// ATTEMPT and ERROR lines are skipped. That leaves three dated purchases plus one entry
		// for the bare tag on the last line.
		assertEquals(4, list.size());
		List<String> rows = new ArrayList<>();
		// The CRLF endings do not stop package1 picking up its 300 bonus. package2 is followed by
		// another purchase and package0 by Hand stopped, so both get 0.
		for (PurchaseInfo p : list.subList(0, 3)) rows.add(p.getPackageName() + " " + p.getBonusWheelAmount() + " " + p.getDateString());
		assertEquals(List.of("arcade_package1 300 01-02-2026 10:00:05", "arcade_package2 0 02-02-2026 11:00:00",
				"arcade_package0 0 02-02-2026 11:00:01"), rows);
		// a line with no date or package: the time of reading and no name
		assertEquals("", list.get(3).getPackageName());
		assertTrue(Math.abs(list.get(3).getDate().getTime() - System.currentTimeMillis()) < 5000);
		// An empty log gives an empty list.
		assertTrue(PurchaseInfoFactory.CreateFromLogs("").isEmpty());
	}

	@Test
	public void boostLabelShowsWholeDaysLeftThenNothingOnceItHasRunOut() throws Exception {
		// Expiry is written in epoch seconds, so the current time is taken in seconds too.
		long now = System.currentTimeMillis() / 1000;
		// Two days and 100 seconds away: whole days round down to 2, and the label uses the
		// plural.
		write("creditBoost.txt", "available=1\namount=250\nduration=300000\nexpiry=" + (now + 2 * 86400 + 100) + "\n");
		Activity lobby = Device.start();
		TextView boost = lobby.findViewById(R.id.boost_time_left_text_view_lobby);
		nextTick();
		assertEquals("2+ Boost Days Left", boost.getText().toString());

		// One day and 100 seconds away gives 1, with the singular Day.
		write("creditBoost.txt", "available=1\namount=250\nduration=300000\nexpiry=" + (now + 86400 + 100) + "\n");
		nextTick();
		assertEquals("1+ Boost Day Left", boost.getText().toString());

		// An expiry one second in the past clears the label entirely.
		write("creditBoost.txt", "available=1\namount=250\nduration=300000\nexpiry=" + (now - 1) + "\n");
		nextTick();
		assertEquals("", boost.getText().toString());
	}

	/** Lets the boost countdown's timer (a second apart, on its own thread) set the label again. */
	private static void nextTick() throws InterruptedException {
		// Sleeps longer than one tick, so at least one timer run lands before the main looper is
		// drained.
		Thread.sleep(1100);
		Device.idle(100);
	}

	@Test
	public void theTestSkuGrants500AndLevel3() throws Exception {
		write("credit.txt", "1000");
		Activity lobby = Device.start();
		lobby.findViewById(R.id.store_button_lobby).performClick();
		Device.follow(lobby);
		Device.idle(100);
		// Paid is switched on only after the store is open. The purchase is then posted the way
		// native code would post it, in the form true:sku.
		IabHelper.setPurchasesPaid(true);

		ObservingService.postNotificationFromNative("AndroidPurchase", "true:android.test.purchased");
		Device.idle(1000);
		// The balance is 1000 plus 500 and the access level reads 4, but this SKU writes no
		// PURCHASE COMPLETE line.
		assertEquals(1500, NativeInterface.GetCreditStore());
		assertEquals(4, NativeInterface.GetPlayerAccessLevel());
		assertFalse(new String(NativeInterface.GetLogs()).contains("[PURCHASE COMPLETE]"));
	}

	@Test
	public void supportCommandsUnknownMalformedOrForUnknownGamesChangeNothingAndResetCanBeCancelled() throws Exception {
		write("credit.txt", "1000");
		// Discount mode starts on and the access level starts at 0.
		write("player.txt", "accessLevel=0\ndiscountMode=1\n");
		File box = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "tornado.box");
		// Copies the served tornado box into external files, so enableEarlyAccess:tornado refers
		// to an installed game.
		Files.copy(Paths.get(DownloadTest.SERVED + "tornado.box.masu"), box.toPath());
		// The tasks are an unknown command, broken JSON, and JSON crediting a game id of ghost.
		// Then come early access for tornado, discount off and a hard reset.
		write("supportTasks.txt", "unknowncommand:42\naddCreditJSON:{not json\n"
				+ "addCreditJSON:{\"showAlert\":true,\"message\":\"m\",\"gameID\":\"ghost\",\"creditAmount\":9}\n"
				+ "enableEarlyAccess:tornado\nsetdiscountmode:false\nhardreset\n");
		Activity lobby = Device.start();
		Device.idle(1000);

		// None of these commands raised a toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		// The JSON grant for ghost left no ghost entry in the per-game credit file.
		assertFalse(Device.engineFile("gameCredit.txt").exists() && new String(Files.readAllBytes(Device.engineFile("gameCredit.txt").toPath())).contains("ghost"));
		assertEquals(0, NativeInterface.GetPlayerAccessLevel());
		// setdiscountmode:false does take effect, turning off the discount mode that player.txt
		// switched on.
		assertFalse(NativeInterface.IsDiscountModeEnabled());
		AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the hard reset keeps the 1000 balance, both on screen and in the engine, and
		// keeps the installed box.
		reset.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.idle(1000);
		assertEquals("1000", ((TextView) lobby.findViewById(R.id.credit_display_text_view_lobby)).getText().toString());
		assertEquals(1000, NativeInterface.GetCreditStore());
		assertTrue(box.exists());
	}

	@Test
	public void aTwitterSignInWithNoRequestTokenSaysItCannotConnect() {
		Device.start();
		new TwitterAuthenticateTask().onPostExecute(null); // the token fetch failed, e.g. with no network
		assertEquals("Could not connect to Twitter, please try again later.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRunningFreeCreditCountdownPadsItsDigitsAndGivesTheButtonBackWhenItEnds() throws Exception {
		// A claim made 14400 seconds ago counts as ready. Backdating it by 14400 minus 12 leaves
		// about 12 seconds on the countdown.
		write("freeCreditClaims.txt", "claimed=" + (System.currentTimeMillis() / 1000 - 14400 + 12) + "\n");
		Activity lobby = Device.start();
		Button button = lobby.findViewById(R.id.free_credit_button);
		// The pattern [01]\d accepts 00 to 19 seconds, allowing for startup delay. It also shows
		// that single digits are zero-padded.
		assertTrue(button.getText().toString(), button.getText().toString().matches("0:00:[01]\\d"));
		// Polls up to 250 times at about 100 ms each, roughly 25 seconds, until the label stops
		// starting with 0:.
		for (int i = 0; i < 250 && button.getText().toString().startsWith("0:"); i++) {
			Thread.sleep(100);
			Device.idle(100);
		}
		assertEquals("COLLECT 500\n CREDITS", button.getText().toString());
		assertTrue(button.isEnabled());
	}

	@Test
	@Config(qualifiers = "land-hdpi")
	public void aPortraitPhoneTurnedAQuarterEitherWayIsLandscapeAndPixelsTakeTheFractionalDensity() {
		Device.splash();
		// On a land-qualified display, ROTATION_90 reads as LANDSCAPE and ROTATION_270 as
		// REVERSE_LANDSCAPE.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ArcadeApplication.getOrientation());
		assertTrue(ArcadeApplication.isDeviceInALandscapeOrientation());
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ArcadeApplication.getOrientation());
		// hdpi density is 1.5, and 400 / 1.5 = 266.67, which is truncated to 266 rather than
		// rounded.
		assertEquals(266, ArcadeApplication.convertPixelsToDP(400));
	}

	@Test
	public void theFirstVersionCheckIsAnUpdateAndTheNextIsNot() {
		Device.splash();
		// The first check records the current version, so an immediate second check finds nothing
		// new.
		assertTrue(ArcadeApplication.isNewlyUpdated());
		assertFalse(ArcadeApplication.isNewlyUpdated());
	}
}
