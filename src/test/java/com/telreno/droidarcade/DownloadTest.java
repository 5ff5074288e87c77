/*
 * Checks a game's download from its lobby tile against a local content server: the tile's states
 * in order, the installed file byte for byte, and what is left when the file fails its hash check,
 * the server lacks it, or there is no network. The helpers are package-visible, and
 * DownloadsScreenTest reuses them.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ContentServer;
import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Folder the server serves; its .masu files are the bytes a finished install must equal.
	 */
	static final String SERVED = "stubs/content/Android/PubFruits/1.0.0/";

	@Before
	public void fresh() throws Exception {
		Device.reset();
		ContentServer.start();
	}

	/** A game's tile in the lobby's pager. */
	static ViewGroup tile(Activity lobby, String game) {
		// Tiles are found by the game id set as their tag.
		return ((ViewGroup) lobby.findViewById(R.id.pager)).findViewWithTag(game);
	}

	/** Taps the tile's DOWNLOAD / PLAY / GET EARLY ACCESS button. */
	static void tap(ViewGroup tile) {
		((ViewGroup) tile.findViewWithTag("playButtonGroup")).getChildAt(0).performClick();
	}

	/** Every network of the device goes down. */
	static void disconnect(Context context) {
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Both network types become DISCONNECTED and the active network becomes null, so
		// Connectivity.isConnected sees no network.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		connectivity.setActiveNetworkInfo(null);
	}

	/**
	 * Runs the main looper's tasks one at a time while the download thread works, and returns each
	 * text the view shows on the way, up to the one that {@code done} accepts.
	 */
	static List<String> states(View view, Predicate<String> done) throws InterruptedException {
		List<String> seen = new ArrayList<>();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Tasks run one at a time so every intermediate text is seen; the download thread posts
		// its updates to the main looper, so an idle looper means waiting, for at most 10 s.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			if (main.isIdle()) {
				Thread.sleep(5);
				continue;
			}
			main.runOneTask();
			String shown = String.join(" ", Device.texts(view));
			// Only changes are recorded, so repeated identical texts count once.
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(shown)) seen.add(shown);
			if (done.test(shown)) return seen;
		}
		throw new AssertionError("timed out: " + seen);
	}

	@Test
	public void downloadTileGoesPendingDownloadingInstallingThenPlayWithTheCheckedFileInstalled() throws Exception {
		Activity lobby = Device.start();
		ViewGroup tile = tile(lobby, "tornado");
		assertTrue(Device.texts(tile).contains("DOWNLOAD"));

		tap(tile);
		// Straight after the tap, before any looper task runs, only PENDING shows.
		assertEquals(List.of("PENDING"), Device.texts(tile));
		List<String> seen = states(tile, shown -> shown.startsWith("PLAY"));
		// The first task may already have replaced PENDING, so it is optional; at least one
		// progress value from 1 to 99 percent must appear.
		assertTrue(seen.toString(), seen.toString().matches("\\[(PENDING, )?(DOWNLOADING [1-9][0-9]?%, )+INSTALLING, PLAY.*"));

		File installed = new File(lobby.getExternalFilesDir(null), "tornado.box");
		assertArrayEquals(Files.readAllBytes(Paths.get(SERVED + "tornado.box.masu")), Files.readAllBytes(installed.toPath()));
	}

	@Test
	public void aDamagedFileOrNoConnectionLeavesTheGameNotInstalled() throws Exception {
		Activity lobby = Device.start();
		ViewGroup tile = tile(lobby, "tornado");
		// the file arrives other than ResourceHashes.json says
		ResourceHashes expected = ReflectionHelpers.getField(ArcadeApplication.getGameManifestManager(), "mResourceHashes");
		// A hash the served file can't match makes the check after the download fail.
		expected.addFileHash("tornado.box.masu", "0123456789abcdef");
		tap(tile);
		List<String> seen = states(tile, shown -> shown.matches("DOWNLOAD\\b.*"));
		assertTrue(seen.toString(), seen.contains("INSTALLING"));
		// Neither the installed name nor the downloaded .masu file may remain.
		assertFalse(new File(lobby.getExternalFilesDir(null), "tornado.box").exists());
		assertFalse(new File(lobby.getExternalFilesDir(null), "tornado.box.masu").exists());

		disconnect(lobby);
		tap(tile);
		// With no active network the tap is refused with a toast and the tile keeps DOWNLOAD.
		assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
		assertTrue(Device.texts(tile).contains("DOWNLOAD"));
	}

	@Test
	public void aFileTheServerDoesNotHaveLeavesTheGameToDownloadWithNoTaskLeft() throws Exception {
		Activity lobby = Device.start();
		ViewGroup tile = tile(lobby, "tornado");
		// the manifest names a file that this version's folder on the server lacks: it answers 404
		ArcadeApplication.getGameManifestManager().getGameManifest().getGameManifest().get("tornado").getBoxFiles().replaceAll((format, file) -> "retired.box");
		tap(tile);
		states(tile, shown -> shown.matches("DOWNLOAD\\b.*"));
		// The failed task must also leave the static downloads list.
		assertTrue(ReflectionHelpers.<List<?>>getStaticField(GameManifestManager.class, "downloads").isEmpty());
		assertFalse(new File(lobby.getExternalFilesDir(null), "retired.box").exists());
	}
}
