/*
 * Robolectric tests of the lobby's row ordering and of manifest lookups. The first test sets
 * favourite and popularity values in the default shared preferences and writes gameCredit.txt. It
 * then passes string-array rows through GameCollectionSorter and GameCollectionShuffler with each
 * behaviour and compares whole rows. The second test asks the application's GameManifestManager
 * about known and unknown ids and checks that an unlisted game gets no credit. It also picks sizes
 * out of a ResourceFileSizes parsed by Gson, by texture format, compression and resolution.
 * freshProcess resets Device before each test.
 */
package com.telreno.droidarcade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.telreno.droidarcade.gamecollection.GameCollectionFavouritesSorterBehaviour;
import com.telreno.droidarcade.gamecollection.GameCollectionGameCreditSortBehaviour;
import com.telreno.droidarcade.gamecollection.GameCollectionSorter;
import com.telreno.droidarcade.gamecollection.shuffler.GameCollectionGameCreditTopGameShuffler;
import com.telreno.droidarcade.gamecollection.shuffler.GameCollectionShuffler;

import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class GameCollectionTest {
	@Before
	public void freshProcess() {
		Device.reset();
	}

	@Test
	public void lobbyRowsFavouritesThenPopularThenGamesWithCreditEachRowByCredit() throws Exception {
		// The app starts first, so the preference writes below overwrite whatever its start left
		// in place.
		Device.start();
		// After the start's favourite toggles: only festiveFrenzy is a favourite.
		PreferenceManager.getDefaultSharedPreferences(ArcadeApplication.getContext()).edit()
				.putBoolean("tornado_user_favourite", false).putBoolean("crazyCrowns_user_favourite", false)
				.putBoolean("festiveFrenzy_user_favourite", true)
				.putFloat("festiveFrenzy_popularity", 2f).putFloat("tornado_popularity", 3f).putFloat("crazyCrowns_popularity", 1f).commit();
		String[][] rows = {{"crazyCrowns"}, {"tornado", "crazyCrowns"}, {"festiveFrenzy", "crazyCrowns"}};
		// With popularity tornado 3, festiveFrenzy 2 and crazyCrowns 1, row 0 becomes
		// festiveFrenzy as the favourite, then tornado and crazyCrowns. festiveFrenzy is not
		// repeated even though its popularity is 2.
		rows = GameCollectionSorter.sort(rows, new GameCollectionFavouritesSorterBehaviour());
		// row 0 replaced: the favourite first, then popular games once each, the most played first
		assertArrayEquals(new String[][] {{"festiveFrenzy", "tornado", "crazyCrowns"}, {"tornado", "crazyCrowns"}, {"festiveFrenzy", "crazyCrowns"}}, rows);
		// A popularity of 0 counts as never played, so crazyCrowns leaves row 0 and festiveFrenzy,
		// tornado remain.
		PreferenceManager.getDefaultSharedPreferences(ArcadeApplication.getContext()).edit().putFloat("crazyCrowns_popularity", 0f).commit();
		// a game never played is left out
		assertArrayEquals(new String[] {"festiveFrenzy", "tornado"}, GameCollectionSorter.sort(rows, new GameCollectionFavouritesSorterBehaviour())[0]);

		// A credit of 0 counts as none, so festiveFrenzy is not added. tornado has no entry but is
		// already in row 0.
		Files.write(Device.engineFile("gameCredit.txt").toPath(), "crazyCrowns=40\nfestiveFrenzy=0\n".getBytes());
		rows = GameCollectionShuffler.shuffle(new String[][] {{"tornado"}, {"tornado", "crazyCrowns"}, {"festiveFrenzy", "crazyCrowns"}},
				new GameCollectionGameCreditTopGameShuffler());
		// a game with credit joins row 0 once; one without stays out; later rows keep their games
		assertArrayEquals(new String[][] {{"tornado", "crazyCrowns"}, {"tornado", "crazyCrowns"}, {"festiveFrenzy", "crazyCrowns"}}, rows);

		// tornado at 75 goes first. crazyCrowns and festiveFrenzy tie at 40, so each row keeps its
		// own order of those two.
		Files.write(Device.engineFile("gameCredit.txt").toPath(), "crazyCrowns=40\nfestiveFrenzy=40\ntornado=75\n".getBytes());
		rows = GameCollectionSorter.sort(new String[][] {{"crazyCrowns", "festiveFrenzy", "tornado"}, {"festiveFrenzy", "tornado", "crazyCrowns"}},
				new GameCollectionGameCreditSortBehaviour());
		// highest credit first; equal credit keeps the row's order
		assertArrayEquals(new String[][] {{"tornado", "crazyCrowns", "festiveFrenzy"}, {"tornado", "festiveFrenzy", "crazyCrowns"}}, rows);
	}

	@Test
	public void manifestLookupsIgnoreCaseRefuseUnknownGamesAndSizesFollowTheTextureFormat() throws Exception {
		Device.start();
		GameManifestManager games = ArcadeApplication.getGameManifestManager();
		// The lookup ignores case, so mixed capitals still find crazyCrowns.
		assertTrue(games.gameDoesExist("CrazyCROWNS"));
		assertFalse(games.gameDoesExist("ghost"));

		// the credit of a game the manifest does not list is not read; its files are never loaded
		Files.write(Device.engineFile("gameCredit.txt").toPath(), "ghost=9\n".getBytes());
		// The file gives ghost 9, yet GetCreditStore returns 0 because the manifest does not list
		// ghost.
		assertEquals(0, NativeInterface.GetCreditStore("ghost"));
		assertFalse(games.resourcesLoadedForGameId("ghost"));

		// sizes: the file of the device's texture format, compressed or not, high resolution or not
		ResourceFileSizes sizes = new Gson().fromJson("{'resourceFileSizes':{'g':{'fileType':{"
				+ "'uncompressed':{'resourcesETC1':1,'resourcesPVRTC':2,'resourcesATITC':3,'resourcesS3TC':4,'highResolutionResourcesETC1':5,'highResolutionResourcesS3TC':8},"
				+ "'compressed':{'resourcesPVRTC':12,'highResolutionResourcesATITC':17}}}}}", ResourceFileSizes.class);
		// The third argument selects the compressed map and the fourth the highResolution key. An
		// unknown format "other" falls back to the ETC1 size, 1. PVRTC, true, false gives 12 and
		// ATITC, true, true gives 17.
		assertEquals(List.of(1, 2, 3, 4, 1, 5, 8, 12, 17), List.of(sizes.getFileSize("g", "ETC1", false, false),
				sizes.getFileSize("g", "PVRTC", false, false), sizes.getFileSize("g", "ATITC", false, false), sizes.getFileSize("g", "S3TC", false, false),
				sizes.getFileSize("g", "other", false, false), sizes.getFileSize("g", "ETC1", false, true), sizes.getFileSize("g", "S3TC", false, true),
				sizes.getFileSize("g", "PVRTC", true, false), sizes.getFileSize("g", "ATITC", true, true)));
	}
}
