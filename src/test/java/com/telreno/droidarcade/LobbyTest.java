/*
 * Robolectric tests of the lobby screen and its exits. They cover the credit count-up, the notice
 * on rooted devices, tabs and favourite toggles, the balance on return, and the buttons that start
 * other activities. startLobby, lastStarted and networkDown are static so FreeCreditTest can use
 * them as well. currentPage, pageAt, gamesOn and toggleOf read the pager's layout, the tile list a
 * page keeps in its tag, and a tile's toggle. setUp resets Device before each test.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.telreno.droidarcade.store.StoreActivity;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
	@Before
	public void setUp() {
		Device.reset();
	}

	@Test
	public void theCreditCountUpTakesItsDurationAndReachesASmallGain() {
		Activity lobby = Device.start();
		TextView display = lobby.findViewById(R.id.credit_display_text_view_lobby);
		long start = SystemClock.uptimeMillis();
		// Counts from 100 to 130 over 70 ms. The loop runs main looper tasks one at a time, at
		// most 1000, until the display shows 130. It then checks that at least 70 ms of uptime
		// passed.
		AnimateCreditDisplay.getInstance().InitialiseAndStart(100, 130, 70L);
		for (int i = 0; i < 1000 && !display.getText().toString().equals("130"); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("130", display.getText().toString());
		assertTrue(SystemClock.uptimeMillis() - start >= 70);
	}

	@Test
	public void rootedDeviceGetsTheNoticeInsteadOfTheLobby() throws Exception {
		SplashScreenActivity splash = Device.splash();
		assertTrue(splash.findViewById(R.id.banner_image).isShown());
		// An empty engine file named by the device id, with dashes removed and upper-cased, makes
		// the splash show the notice instead of opening the lobby.
		String uuid = new DeviceUUIDFactory(splash).getDeviceUuid().toString().replace("-", "").toUpperCase();
		Files.write(Device.engineFile(uuid).toPath(), new byte[0]);

		Device.idle(3500);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reflex Arcade is not supported on rooted devices", shadowOf(notice).getMessage().toString());
		// No activity follows the splash; only tapping the notice's button makes the splash
		// finish.
		assertNull(Device.follow(splash));
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle(0);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aTabShowsItsCollectionsTilesAndAFavouriteToggleKeepsTheTab() throws Exception {
		// crazyCrowns has credit 75, which its tile shows next to DOWNLOAD.
		Files.write(Device.engineFile("gameCredit.txt").toPath(), "crazyCrowns=75\n".getBytes());
		ArcadeAndroidActivity lobby = (ArcadeAndroidActivity) Device.start();
		ViewPager pager = lobby.findViewById(R.id.pager);
		// The indicator's first child holds the tab views in order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) lobby.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(List.of("FAVOURITES", "CLASSICS", "NEW GAMES"), Device.texts(tabs));

		tabs.getChildAt(2).performClick();
		Device.idle(1000);
		// Tab 2 makes the pager's current item 2 and marks that tab as selected.
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());
		View page = currentPage(pager);
		View frenzy = page.findViewWithTag("festiveFrenzy"), crowns = page.findViewWithTag("crazyCrowns");
		assertTrue(Device.texts(frenzy).contains("GET EARLY ACCESS"));
		assertNotNull(frenzy.findViewWithTag("flashImage"));
		assertNotNull(frenzy.findViewWithTag("gameImage").getBackground());
		assertEquals(List.of("DOWNLOAD", "75"), Device.texts(crowns));
		assertNull(crowns.findViewWithTag("flashImage"));
		// The NEW GAMES page holds two tiles.
		assertEquals(2, gamesOn(currentPage(pager)).size());

		tabs.getChildAt(1).performClick();
		Device.idle(1000);
		assertTrue(gamesOn(pageAt(pager, 0)).contains("tornado"));
		ToggleButton favourite = toggleOf(currentPage(pager).findViewWithTag("tornado"));
		assertTrue(favourite.isChecked());
		// Unfavouriting tornado rebuilds the pages but keeps tab 1 current and selected. tornado
		// leaves page 0 and its toggle shows unchecked.
		favourite.performClick();
		Device.idle(1000);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(gamesOn(pageAt(pager, 0)).contains("tornado"));
		assertFalse(toggleOf(currentPage(pager).findViewWithTag("tornado")).isChecked());
	}

	@Test
	public void balanceIsTheEnginesAtTheStartAndIsReadAgainOnReturnToTheLobby() throws Exception {
		Files.write(Device.engineFile("credit.txt").toPath(), "1000".getBytes());
		ActivityController<ArcadeAndroidActivity> lobby = startLobby();
		TextView balance = lobby.get().findViewById(R.id.credit_display_text_view_lobby);
		assertEquals("1000", balance.getText().toString());

		lobby.get().findViewById(R.id.store_button_lobby).performClick();
		// Pause and stop follow the store button, as when the store opens over the lobby.
		lobby.pause().stop();
		Activity store = Device.follow(lobby.get());
		// Changes the engine's credit while the store is open. On resume the lobby must read it
		// again, so 1000 becomes 3000.
		NativeInterface.SetCreditStore(3000);
		store.finish();
		lobby.restart().resume();
		Device.idle(1000);
		assertEquals("3000", balance.getText().toString());
	}

	@Test
	public void settingsOpensDownloadsAndStoreOpensTheStoreOrSaysItIsUnavailable() {
		ArcadeAndroidActivity lobby = (ArcadeAndroidActivity) Device.start();
		lobby.findViewById(R.id.settings_button_lobby).performClick();
		assertEquals(DownloadsActivity.class.getName(), lastStarted(lobby).getComponent().getClassName());
		lobby.findViewById(R.id.store_button_lobby).performClick();
		Intent store = lastStarted(lobby);
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		// The lobby's store request carries an empty gameID, unlike a game's request, which
		// carries its id.
		assertEquals("", store.getStringExtra("gameID"));

		networkDown();
		lobby.findViewById(R.id.store_button_lobby).performClick();
		// Offline, no store activity starts, and the dialog explains why.
		assertNull(lastStarted(lobby));
		assertEquals("The store is unavailable, check your internet connection and try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void facebookLoginTapIsAnsweredAndTheLobbyStaysUsable() {
		ArcadeAndroidActivity lobby = (ArcadeAndroidActivity) Device.start();
		lobby.findViewById(R.id.facebook_login_button).performClick();
		Device.idle(100);
		// The login tap is answered by an error callback that is logged under the activity's tag.
		// The lobby does not finish, and other buttons still work.
		assertTrue(ShadowLog.getLogsForTag("ArcadeAndroidActivity").stream().anyMatch(l -> l.msg.equals("facebook onError")));
		assertFalse(lobby.isFinishing());
		lobby.findViewById(R.id.settings_button_lobby).performClick();
		assertEquals(DownloadsActivity.class.getName(), lastStarted(lobby).getComponent().getClassName());
	}

	@Test
	public void logoWithoutTheSiblingAppOffersItsStorePageInTheMarketElseTheBrowser() {
		ArcadeAndroidActivity lobby = (ArcadeAndroidActivity) Device.start();
		lobby.findViewById(R.id.pub_fruits_logo_lobby).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You don't have Pub Slots installed. Do you want to install it now?", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle(0);
		// The first offer opens the app's store page through a market link.
		assertEquals("market://details?id=com.telreno.droidarcadeslots", lastStarted(lobby).getDataString());

		// No market app: only the browser answers the store page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telreno.droidarcadeslots"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.browser";
		info.activityInfo.name = "BrowserActivity";
		shadowOf(lobby.getPackageManager()).addResolveInfoForIntent(browser, info);
		lobby.findViewById(R.id.pub_fruits_logo_lobby).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle(0);
		assertEquals(browser.getDataString(), lastStarted(lobby).getDataString());
	}

	/** Starts the app as Device.start() does, keeping the lobby's controller to take it through its lifecycle. */
	static ActivityController<ArcadeAndroidActivity> startLobby() {
		SplashScreenActivity splash = Device.splash();
		Device.idle(3500);
		ActivityController<ArcadeAndroidActivity> lobby = Device.open(splash);
		Device.idle(1000);
		return lobby;
	}

	/** The activity that the app started last; forgets the earlier ones (Robolectric keeps one stack for the app). */
	static Intent lastStarted(Activity activity) {
		// Each getNextStartedActivity call removes one started intent. The loop drains the rest,
		// so a later call sees only newer starts. The method returns null when nothing was
		// started.
		Intent last = shadowOf(activity).getNextStartedActivity();
		while (shadowOf(activity).getNextStartedActivity() != null) ;
		return last;
	}

	static void networkDown() {
		// Clearing the networks and the active network info makes the app see no connection.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The page the pager shows: the child laid out where the pager has scrolled to. */
	private static View currentPage(ViewPager pager) {
		return pageAt(pager, pager.getCurrentItem());
	}

	private static View pageAt(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page at position n has its left edge at n times the pager's width; with a width
			// of 720, page 2 sits at 1440.
			if (page.getLeft() == position * pager.getWidth()) return page;
		}
		throw new AssertionError("page " + position + " is not laid out");
	}

	/** The game ids of the tiles on a page, in order. */
	@SuppressWarnings("unchecked")
	private static List<String> gamesOn(View page) {
		List<String> games = new ArrayList<>();
		// A page's tag holds its GameButton list, and each tile's tag is its game id.
		for (GameButton tile : (List<GameButton>) page.getTag()) games.add(tile.getTag());
		return games;
	}

	private static ToggleButton toggleOf(View tile) {
		ViewGroup group = (ViewGroup) tile;
		for (int i = 0; i < group.getChildCount(); i++) {
			// Returns the first ToggleButton child, which is the favourite toggle; a tile without
			// one fails the test.
			if (group.getChildAt(i) instanceof ToggleButton) return (ToggleButton) group.getChildAt(i);
		}
		throw new AssertionError("no favourite toggle");
	}
}
