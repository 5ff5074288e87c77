/*
 * Robolectric tests of launching, playing and leaving a game. startWith copies served game files
 * into the splash's external files directory before the splash's wait ends, so the lobby finds
 * them installed. play then taps a tile, lets the load run, and opens GameActivity over the paused
 * lobby. The tests read results from the engine's files (engineInput.log, eventLog.txt), from tile
 * texts, and from toasts and dialogs. fresh resets Device and clears the static mGameID before
 * each test, because a game recorded as running by an earlier test would make new launches be
 * refused.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.telreno.droidarcade.store.StoreActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
	@Before
	public void fresh() {
		Device.reset();
		// the running game is static too: a new process has none
		ReflectionHelpers.setStaticField(ArcadeAndroidActivity.class, "mGameID", null);
	}

	/** Starts the app with these games' files in place, as an earlier download left them. */
	private static ActivityController<ArcadeAndroidActivity> startWith(String... games) throws Exception {
		SplashScreenActivity splash = Device.splash();
		for (String game : games) {
			// Each file is stored as the game id plus .box. The copy has to land before
			// Device.idle(3500) lets the splash hand over to the lobby.
			Files.copy(Paths.get(DownloadTest.SERVED + game + ".box.masu"), new File(splash.getExternalFilesDir(null), game + ".box").toPath());
		}
		Device.idle(3500);
		return Device.open(splash);
	}

	/** Taps PLAY; once the engine has loaded it, the game screen opens over the lobby. */
	private static GameActivity play(ActivityController<ArcadeAndroidActivity> lobby, String game) throws Exception {
		DownloadTest.tap(DownloadTest.tile(lobby.get(), game));
		// The load runs before the lobby pauses. Then pause, open and stop follow the order
		// Android uses when one activity starts another.
		Device.idle(0);
		lobby.pause();
		ActivityController<GameActivity> screen = Device.open(lobby.get());
		lobby.stop();
		return screen.get();
	}

	private static List<String> lines(String engineFile) throws Exception {
		return Files.readAllLines(Device.engineFile(engineFile).toPath());
	}

	/** The lobby page on screen. */
	private static View shownPage(ArcadeAndroidActivity lobby) {
		ViewPager pager = lobby.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page is on screen when its left edge equals the pager's scroll offset; if none
			// matches, the test fails.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
		}
		throw new AssertionError("no page on screen");
	}

	@Test
	public void aGameWhoseInstalledFileNoLongerMatchesIsRemovedSoonAfterTheStart() throws Exception {
		SplashScreenActivity splash = Device.splash();
		File files = splash.getExternalFilesDir(null);
		Files.copy(Paths.get(DownloadTest.SERVED + "tornado.box.masu"), new File(files, "tornado.box").toPath());
		// A damaged file sits under an installed game's name. The lobby still shows PLAY for it
		// right after the start, so removal is checked afterwards.
		Files.write(new File(files, "crazyCrowns.box").toPath(), "damaged".getBytes());
		Device.idle(3100);
		Activity lobby = Device.follow(splash);
		assertTrue(Device.texts(DownloadTest.tile(lobby, "crazyCrowns")).contains("PLAY"));

		// Polls up to 200 times, each time letting 100 ms of queued work run and sleeping 10 ms of
		// real time so background work can finish. It stops early once DOWNLOAD shows.
		for (int i = 0; i < 200 && !Device.texts(DownloadTest.tile(lobby, "crazyCrowns")).contains("DOWNLOAD"); i++) {
			Device.idle(100);
			Thread.sleep(10);
		}
		Device.idle(0);
		// Only the damaged file is deleted; the valid tornado file and its PLAY label remain.
		assertFalse(new File(files, "crazyCrowns.box").exists());
		assertTrue(Device.texts(DownloadTest.tile(lobby, "crazyCrowns")).contains("DOWNLOAD"));
		assertTrue(new File(files, "tornado.box").exists());
		assertTrue(Device.texts(DownloadTest.tile(lobby, "tornado")).contains("PLAY"));
	}

	@Test
	public void playLoadsTheGameScreenWhichTakesTouchesAndLogsTheGameAndBackBringsTheLobbyWithPlay() throws Exception {
		Files.write(Device.engineFile("credit.txt").toPath(), "250".getBytes());
		ActivityController<ArcadeAndroidActivity> lobbyScreen = startWith("tornado");
		ArcadeAndroidActivity lobby = lobbyScreen.get();
		// the player takes Tornado out of the favourites row
		ViewGroup favourite = DownloadTest.tile(lobby, "tornado");
		for (int i = 0; i < favourite.getChildCount(); i++) {
			// The ToggleButton in a tile is its favourite toggle; clicking it takes tornado out of
			// the favourites.
			if (favourite.getChildAt(i) instanceof ToggleButton) favourite.getChildAt(i).performClick();
		}
		Device.idle(100);
		assertNull(shownPage(lobby).findViewWithTag("tornado"));

		ViewGroup tile = DownloadTest.tile(lobby, "tornado");
		DownloadTest.tap(tile);
		// The tile reads 0% right after the tap and LOADING 33% once queued work has run. The test
		// goes on without waiting for the full load.
		assertEquals(List.of("0%"), Device.texts(tile));
		Device.idle(0);
		assertEquals(List.of("LOADING 33%"), Device.texts(tile));
		lobbyScreen.pause();
		ActivityController<GameActivity> gameScreen = Device.open(lobby);
		lobbyScreen.stop();
		GameActivity game = gameScreen.get();
		// The game's surface is the first child of the content view's first child.
		SurfaceView surface = (SurfaceView) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(surface instanceof GameSurfaceView);
		// the device makes the window's surface
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Robolectric's fake holder creates no surface on its own. The test calls surfaceCreated
		// on every registered callback and then emits a 1280 by 720 change, which the engine logs
		// as surface and surfaceChanged.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(1, 1280, 720);

		long now = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 20, 0));
		// Back is sent as a down and an up event; after the queued work runs, the game activity is
		// finishing.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Device.idle(0);
		assertTrue(game.isFinishing());
		// The game pauses, the lobby comes back, and only then is the game destroyed, which is
		// what produces the engine's kill line.
		gameScreen.pause();
		lobbyScreen.restart().resume();
		gameScreen.stop().destroy();
		Device.idle(100);

		// containsAll ignores the order of the lines and any extra lines in the log.
		assertTrue(lines("engineInput.log").containsAll(List.of("launch tornado", "surface", "surfaceChanged", "touchDown 10.0 20.0", "touchUp 10.0 20.0", "back", "kill")));
		List<String> events = lines("eventLog.txt");
		// The last two event lines are the start and the end, both carrying the balance of 250
		// written before the start.
		assertTrue(events.toString(), events.get(events.size() - 2).endsWith("[GAME START       ]  tornado, 250"));
		assertTrue(events.toString(), events.get(events.size() - 1).endsWith("[GAME END         ]  tornado, 250"));
		assertTrue(Device.texts(DownloadTest.tile(lobby, "tornado")).contains("PLAY"));
		// played, Tornado is popular: the favourites row shows it again
		assertTrue(shownPage(lobby).findViewWithTag("tornado") != null);
	}

	@Test
	public void aLaunchBeforeBillingSetupOrWhileAGameRunsIsRefused() throws Exception {
		ActivityController<ArcadeAndroidActivity> lobbyScreen = startWith("tornado", "crazyCrowns");
		ArcadeAndroidActivity lobby = lobbyScreen.get();
		// With mHasBeenCalled false, the launch is refused with the corrupt-installation toast,
		// and tornado keeps PLAY.
		ReflectionHelpers.setStaticField(ReflexIabHelper.class, "mHasBeenCalled", false);
		DownloadTest.tap(DownloadTest.tile(lobby, "tornado"));
		Device.idle(0);
		assertEquals("Your installation appears to be corrupt. Please re-install the app from the Google Play store.", ShadowToast.getTextOfLatestToast());
		assertTrue(Device.texts(DownloadTest.tile(lobby, "tornado")).contains("PLAY"));
		// When nothing was ever launched the log may not exist, so its existence is checked before
		// reading it.
		assertFalse(Device.engineFile("engineInput.log").exists() && lines("engineInput.log").contains("launch tornado"));

		// Once mHasBeenCalled is true tornado launches, and a second launch is then refused while
		// tornado counts as running.
		ReflectionHelpers.setStaticField(ReflexIabHelper.class, "mHasBeenCalled", true);
		play(lobbyScreen, "tornado");
		DownloadTest.tap(DownloadTest.tile(lobby, "crazyCrowns"));
		Device.idle(0);
		assertEquals("Already playing tornado!", ShadowToast.getTextOfLatestToast());
		assertFalse(lines("engineInput.log").contains("launch crazyCrowns"));
	}

	@Test
	public void aLockedGameOffersEarlyAccessWithTheSmallestPackageThatUnlocksItAndBuyCreditOpensTheStore() throws Exception {
		// No game files are installed, so festiveFrenzy shows the early-access offer instead of
		// DOWNLOAD.
		ActivityController<ArcadeAndroidActivity> lobby = startWith();
		ViewGroup tile = DownloadTest.tile(lobby.get(), "festiveFrenzy");
		assertTrue(Device.texts(tile).contains("GET EARLY ACCESS"));
		DownloadTest.tap(tile);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Get Early Access", shadowOf(dialog).getTitle().toString());
		assertEquals("Festive Frenzy is coming in a future update! Purchase at least a 12000 credit package for early access right now",
				shadowOf(dialog).getMessage().toString());
		// The positive button starts the store, and the next activity opened from the lobby is a
		// StoreActivity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle(0);
		assertTrue(Device.open(lobby.get()).get() instanceof StoreActivity);
	}

	@Test
	public void theGameScreenGivesTheSurfaceItShows() throws Exception {
		GameActivity game = play(startWith("tornado"), "tornado");
		View shown = ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// getGameSurfaceView must return the very view on screen, not a second instance.
		assertSame(shown, game.getGameSurfaceView());
	}

	@Test
	public void endingAGameSetsTheEngineZoomBackToOne() throws Exception {
		GameActivity game = play(startWith("tornado"), "tornado");
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Device.idle(0);
		// the engine takes the focus point, then the zoom
		List<String> input = lines("engineInput.log");
		assertTrue(input.toString(), input.contains("pinch 0.00 0.00 1.00"));
	}

	@Test
	public void theGamesStoreRequestOpensTheStoreWithItsGame() throws Exception {
		GameActivity game = play(startWith("tornado"), "tornado");
		// Posts the engine's store request as a native notification would. The game then starts
		// the store with its own id, tornado, as the gameID extra.
		ObservingService.postNotificationFromNative("RequestStorePopover", null);
		Device.idle(0);
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("tornado", store.getStringExtra("gameID"));
	}
}
