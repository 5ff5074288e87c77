/*
 * Exercises the downloads screen opened from the lobby's settings button: the rows and free space
 * it lists, and starting, cancelling and uninstalling a game from a row. It also returns to the
 * lobby, where a tile's PLAY must start exactly one game screen. Rows are found by tags made of a
 * prefix and the game id. Two more tests check that PLAY on a screen rebuilt for a new
 * configuration still starts the game, and that a screen destroyed without back leaves the lobby's
 * tiles starting games.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import standin.ContentServer;
import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest {
	/**
	 * Tag prefixes: a row's status text is tagged PlayButton_ plus the game id, and its action
	 * icon DownloadButton_ plus the id.
	 */
	private static final String PLAY = "PlayButton_", DOWNLOAD = "DownloadButton_";

	private static View row(Activity screen, String prefix, String game) {
		return screen.getWindow().getDecorView().findViewWithTag(prefix + game);
	}

	private static String status(Activity screen, String game) {
		return ((TextView) row(screen, PLAY, game)).getText().toString();
	}

	/** Starts the app with Crazy Crowns installed; returns the lobby. */
	private static ActivityController<ArcadeAndroidActivity> startWithCrazyCrowns() throws Exception {
		SplashScreenActivity splash = Device.splash();
		// The served .masu is copied under the installed name while the splash screen is still up,
		// so Crazy Crowns counts as installed at start.
		Files.copy(Paths.get(DownloadTest.SERVED + "crazyCrowns.box.masu"), new File(splash.getExternalFilesDir(null), "crazyCrowns.box").toPath());
		Device.idle(3500);
		return Device.open(splash);
	}

	/** Opens the downloads screen from the lobby's settings button. */
	private static ActivityController<DownloadsActivity> downloadsOver(ActivityController<ArcadeAndroidActivity> lobby) {
		lobby.get().findViewById(R.id.settings_button_lobby).performClick();
		// The lobby is paused before the new screen opens and stopped after, in the order a device
		// runs them.
		lobby.pause();
		ActivityController<DownloadsActivity> downloads = Device.open(lobby.get());
		lobby.stop();
		return downloads;
	}

	/** The screen that the lobby started since the last call, if any. */
	private static String started(Activity lobby) {
		Intent next = shadowOf(lobby).getNextStartedActivity();
		// Each call takes one started intent off the queue, so calling until null drains them.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Before
	public void fresh() {
		Device.reset();
		// the running game is static too: a new process has none
		ReflectionHelpers.setStaticField(ArcadeAndroidActivity.class, "mGameID", null);
	}

	private static void confirm(String message, String button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(button, b.getText().toString());
		b.performClick();
		// Idling lets the click's handlers run before the caller checks the result.
		Device.idle(0);
	}

	@Test
	public void rowsDownloadCancelUninstallAndMainMenu() throws Exception {
		ContentServer.start();
		SplashScreenActivity splash = Device.splash();
		File files = splash.getExternalFilesDir(null);
		Files.copy(Paths.get(DownloadTest.SERVED + "crazyCrowns.box.masu"), new File(files, "crazyCrowns.box").toPath());
		Device.idle(3500);
		ActivityController<ArcadeAndroidActivity> lobby = Device.open(splash);
		lobby.get().findViewById(R.id.settings_button_lobby).performClick();
		lobby.pause();
		ActivityController<DownloadsActivity> downloads = Device.open(lobby.get());
		lobby.stop();
		DownloadsActivity screen = downloads.get();
		// No StatFs figures are registered yet, so the space line reads 0 B of 0 B.
		assertEquals(List.of("PURCHASES", "Crazy Crowns", "16.38 kB", "Festive Frenzy", "16.38 kB", "Not Installed",
				"Tornado", "16.38 kB", "Not Installed", "You have 0 B of 0 B available"), Device.texts(screen.getWindow().getDecorView()));
		assertNotNull(((ViewGroup) row(screen, PLAY, "tornado").getParent()).getChildAt(0).getBackground());

		// the download icon starts a download; the row shows its progress, then the play image
		row(screen, DOWNLOAD, "tornado").performClick();
		// The status text ends up empty once installed; before that only an optional Pending...
		// and percentages may appear.
		List<String> seen = DownloadTest.states(row(screen, PLAY, "tornado"), String::isEmpty);
		assertTrue(seen.toString(), seen.toString().matches("\\[(Pending\\.\\.\\., )?([0-9]+%, )+\\]"));
		assertTrue(new File(files, "tornado.box").exists());

		// a slow network holds the next download after its first part; its cancel icon offers Stop
		CountDownLatch held = new CountDownLatch(1);
		// Counts festiveFrenzy progress notifications; the second one blocks the notifying thread
		// on the latch for up to 10 s, holding the download partway.
		int[] parts = {0};
		Observer network = (o, n) -> {
			if ("festiveFrenzy".equals(((Notification) n).get("mGameID")) && ++parts[0] == 2) {
				try {
					held.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException cancelled) {
				}
			}
		};
		ObservingService.getInstance().addObserver(Notification.DOWNLOAD_IN_PROGRESS, network);
		row(screen, DOWNLOAD, "festiveFrenzy").performClick();
		// The task is taken now, while it is the only one in the static list, so its end can be
		// awaited later.
		AsyncTask<?, ?, ?> task = ReflectionHelpers.<List<AsyncTask<?, ?, ?>>>getStaticField(GameManifestManager.class, "downloads").get(0);
		DownloadTest.states(row(screen, PLAY, "festiveFrenzy"), shown -> shown.endsWith("%"));
		row(screen, DOWNLOAD, "festiveFrenzy").performClick();
		confirm("Are you sure you want to stop downloading Festive Frenzy?", "Stop");
		// Stop resets the row at once, before the held task has finished.
		assertEquals("Not Installed", status(screen, "festiveFrenzy"));
		held.countDown();
		// Releasing the latch lets the cancelled task run out, and idling meanwhile delivers its
		// last posts; afterwards the row must still read Not Installed and no file may exist.
		while (task.getStatus() != AsyncTask.Status.FINISHED) {
			Thread.sleep(5);
			Device.idle(0);
		}
		assertEquals("Not Installed", status(screen, "festiveFrenzy"));
		assertFalse(new File(files, "festiveFrenzy.box").exists());

		// the trash icon of an installed game uninstalls it
		row(screen, DOWNLOAD, "crazyCrowns").performClick();
		// Registered before confirming, so the refresh after uninstall reads them; with 4096-byte
		// blocks, 500 available give 2,048,000 B, shown as 2.05 MB, and 1000 give 4.10 MB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
		confirm("Are you sure you want to uninstall Crazy Crowns? (This will not reset your progress)", "Uninstall");
		assertEquals("Not Installed", status(screen, "crazyCrowns"));
		assertFalse(new File(files, "crazyCrowns.box").exists());
		List<String> texts = Device.texts(screen.getWindow().getDecorView());
		assertEquals("You have 2.05 MB of 4.10 MB available", texts.get(texts.size() - 1));
		// The stopped lobby's tile was updated too.
		assertTrue(Device.texts(DownloadTest.tile(lobby.get(), "crazyCrowns")).contains("DOWNLOAD"));

		// Main Menu, the top bar's first button, brings the lobby back; its PLAY opens one game screen
		((ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		assertTrue(screen.isFinishing());
		downloads.pause();
		// The lobby comes back before the downloads screen is torn down, in device order.
		lobby.restart().resume();
		downloads.stop().destroy();
		while (shadowOf(lobby.get()).getNextStartedActivity() != null); // What's New, from the start
		DownloadTest.tap(DownloadTest.tile(lobby.get(), "tornado"));
		Device.idle(0);
		assertEquals(GameActivity.class.getName(), shadowOf(lobby.get()).getNextStartedActivity().getComponent().getClassName());
		// A second started intent would mean one tap launched the game twice.
		assertNull(shadowOf(lobby.get()).getNextStartedActivity());
	}

	@Test
	public void aScreenThatRebuildsItselfForANewConfigurationStillStartsTheGameItsPlayLoads() throws Exception {
		ActivityController<ArcadeAndroidActivity> lobby = startWithCrazyCrowns();
		DownloadsActivity screen = downloadsOver(lobby).get();
		// the device turns; a screen that handles the change itself rebuilds its rows
		screen.onConfigurationChanged(screen.getResources().getConfiguration());
		while (started(lobby.get()) != null);
		// Earlier intents were drained first, so PLAY on the rebuilt row must be what yields the
		// game screen.
		row(screen, PLAY, "crazyCrowns").performClick();
		Device.idle(0);
		assertEquals(GameActivity.class.getName(), started(lobby.get()));
	}

	@Test
	public void aScreenClosedWithoutBackNoLongerStartsTheLobbysGames() throws Exception {
		ActivityController<ArcadeAndroidActivity> lobby = startWithCrazyCrowns();
		ActivityController<DownloadsActivity> downloads = downloadsOver(lobby);
		// the system finishes the screen
		downloads.pause().stop().destroy();
		// The screen is gone without back; the lobby's tile must still start the game, once.
		lobby.restart().resume();
		while (started(lobby.get()) != null);
		DownloadTest.tap(DownloadTest.tile(lobby.get(), "crazyCrowns"));
		Device.idle(0);
		assertEquals(GameActivity.class.getName(), started(lobby.get()));
		// Exactly one start: the destroyed screen adds none.
		assertNull(started(lobby.get()));
	}
}
