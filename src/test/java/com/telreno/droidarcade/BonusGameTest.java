/*
 * Drives the bonus wheel under Robolectric. A purchase through the store, or a direct start with
 * the sku, opens BonusGameActivity, and taps at a fixed point on the wheel start a spin. Frames
 * are rendered by drawing the decor view onto a bitmap and reading back the texts the canvas
 * recorded. The tests check the win against the engine's log and credit store, the count-up of
 * credit notifications, the closing dialog, a rotation and a repeat spin.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.util.IabHelper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class BonusGameTest {
	@Before
	public void freshProcess() {
		// Each test starts as a new process would, so static state from an earlier test can't
		// carry over.
		Device.reset();
	}

	@After
	public void unpaid() {
		// The paid flag is static on IabHelper, so it is turned back off for the tests that
		// follow.
		IabHelper.setPurchasesPaid(false);
	}

	@Test
	public void spinStopsOnTheDrawnValueThenTheWinDialogShowsTheBalanceCountsUpAndOkCloses() throws Exception {
		// A granted 2000-credit purchase opens the wheel; its draw is added to the balance at once.
		Files.write(Device.engineFile("credit.txt").toPath(), "1000".getBytes());
		Activity lobby = Device.start();
		Device.reportSoundsLoaded();
		shadowOf(lobby).clearNextStartedActivities();
		lobby.findViewById(R.id.store_button_lobby).performClick();
		Activity store = Device.follow(lobby);
		Device.idle(100);
		IabHelper.setPurchasesPaid(true);
		RecyclerView packages = store.findViewById(R.id.credit_store_recycler_view);
		// Position 6 can be off screen; scrolling and idling make the RecyclerView bind it,
		// otherwise findViewHolderForAdapterPosition returns null.
		packages.scrollToPosition(6);
		Device.idle(0);
		packages.findViewHolderForAdapterPosition(6).itemView.performClick();
		Device.idle(100);
		// Reports the purchase of arcade_package0 as granted, which is what makes the store start
		// the wheel.
		ObservingService.postNotificationFromNative("AndroidPurchase", "true:arcade_package0");
		Device.idle(100);
		BonusGameActivity bonus = Device.follow(store);
		// The store already holds 1000 + 2000 + the draw, so subtracting 3000 gives the draw; a
		// store of 3450 means 450 won.
		int won = NativeInterface.GetCreditStore() - 3000;
		assertTrue(new String(NativeInterface.GetLogs()).endsWith("Winning Value: " + won + "\n"));
		// The first text drawn is the shown balance, still 3000 even though the store already
		// includes the draw.
		assertEquals("3000", drawnTexts(bonus).get(0));

		List<Integer> shown = new ArrayList<>();
		ObservingService.getInstance().addObserver(Notification.CREDIT_UPDATED, (o, n) -> shown.add((Integer) ((Notification) n).get("credit")));
		View wheel = ((ViewGroup) ((ViewGroup) bonus.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		float x = wheel.getWidth() / 2f, y = ArcadeApplication.getDisplayWidth() * 1.5f * 0.89f;
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		List<String> texts = drawnTexts(bonus);
		// Up to 3000 frames of 10 ms, stopping once the win dialog exists; texts keeps the last
		// frame drawn.
		for (int frame = 0; frame < 3000 && ShadowAlertDialog.getLatestAlertDialog() == null; frame++) texts = drawnTexts(bonus);
		Device.idle(100); // the count-up takes 50 ms

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You won an extra " + won + " credits!", shadowOf(dialog).getMessage().toString());
		assertEquals(String.valueOf(won), texts.get(1));
		// The count-up must take more than two steps, start above 3000 and end exactly at 3000 +
		// won, with each step rising.
		assertTrue(shown.size() > 2 && shown.get(0) > 3000 && shown.get(shown.size() - 1) == 3000 + won);
		for (int i = 1; i < shown.size(); i++) assertTrue(shown.get(i) > shown.get(i - 1));
		assertEquals(String.valueOf(3000 + won), drawnTexts(bonus).get(0));

		// Pressing the dialog's negative button finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.idle(0);
		assertTrue(bonus.isFinishing());
	}

	@Test
	public void aRotationShowsTheSameDrawCreditedOnceAndTheOldWheelStopsDrawingAndObserving() throws Exception {
		ActivityController<BonusGameActivity> bonus = openWheel();
		int credited = NativeInterface.GetCreditStore();
		// Indices 2 to 13 follow the balance and bonus texts; equal lists before and after
		// rotation show the same draw.
		List<String> values = drawnTexts(bonus.get()).subList(2, 14);
		View oldWheel = wheel(bonus.get());
		// The recreated wheel must replace the old one's credit observer, not add to it.
		int observers = creditObservers();

		Configuration landscape = new Configuration(bonus.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		bonus.configurationChange(landscape);
		Device.idle(100);
		// Unchanged credit shows the draw was not credited again on recreation.
		assertEquals(credited, NativeInterface.GetCreditStore());
		bonus.visible(); // as the device shows the recreated screen; Robolectric's recreation leaves it unattached
		assertEquals(values, drawnTexts(bonus.get()).subList(2, 14));
		assertEquals(observers, creditObservers());
		// The detached old wheel, drawn once and idled, must not invalidate itself again.
		oldWheel.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		Device.idle(100);
		assertFalse(oldWheel.isDirty());
	}

	@Test
	public void aSecondSpinRunsAgainAndStopsOnTheSameWin() throws Exception {
		ActivityController<BonusGameActivity> bonus = openWheel();
		// Without the store purchase only the draw is added to the 1000 on file, so the difference
		// is the win.
		int won = NativeInterface.GetCreditStore() - 1000;
		List<Object> stops = new ArrayList<>();
		ObservingService.getInstance().addObserver(Notification.HAND_STOPPED, (o, n) -> stops.add(n));
		assertEquals(String.valueOf(won), spin(bonus.get(), stops, 1));
		assertEquals(String.valueOf(won), spin(bonus.get(), stops, 2));
		assertEquals(1000 + won, NativeInterface.GetCreditStore());
	}

	/** The wheel as the store opens it after a granted purchase of arcade_package0. */
	private static ActivityController<BonusGameActivity> openWheel() throws Exception {
		Files.write(Device.engineFile("credit.txt").toPath(), "1000".getBytes());
		Activity lobby = Device.start();
		Device.reportSoundsLoaded();
		ActivityController<BonusGameActivity> bonus = Robolectric.buildActivity(BonusGameActivity.class,
				new Intent(lobby, BonusGameActivity.class).putExtra("sku", "arcade_package0")).setup();
		Device.idle(0);
		return bonus;
	}

	private static int creditObservers() {
		return ((Observable) ObservingService.getInstance().observables.get(Notification.CREDIT_UPDATED)).countObservers();
	}

	private static View wheel(Activity bonus) {
		return ((ViewGroup) ((ViewGroup) bonus.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** Presses spin and draws frames until the hand has stopped the given number of times; the bonus text then shown. */
	private static String spin(Activity bonus, List<Object> stops, int stopped) {
		View wheel = wheel(bonus);
		float x = wheel.getWidth() / 2f, y = ArcadeApplication.getDisplayWidth() * 1.5f * 0.89f;
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		List<String> texts = drawnTexts(bonus);
		// The count of HAND_STOPPED notifications marks the end, so a second call waits for the
		// second stop.
		for (int frame = 0; frame < 3000 && stops.size() < stopped; frame++) texts = drawnTexts(bonus);
		assertEquals(stopped, stops.size());
		return texts.get(1);
	}

	/** One frame of the screen, as the display draws it every 10 ms: the texts drawn, in order. */
	private static List<String> drawnTexts(Activity activity) {
		// The clock moves before each draw, so each call shows the wheel 10 ms later than the
		// last.
		Device.idle(10);
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		decor.draw(canvas);
		// The legacy canvas shadow records drawText calls, which is what makes the drawn texts
		// readable.
		ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) texts.add(drawn.getDrawnTextEvent(i).text);
		return texts;
	}
}
