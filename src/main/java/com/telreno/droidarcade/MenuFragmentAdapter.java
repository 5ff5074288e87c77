/*
 * Copies the manifest's collection titles and game ids into String arrays and runs them through a
 * favourites sort, a credit shuffle and a credit sort. It then builds each page on demand as a
 * ScrollView of tile rows. Each page carries its GameButton list as its tag, which releaseTiles
 * reads back to unhook the tiles' observers.
 */
package com.telreno.droidarcade;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.telreno.droidarcade.gamecollection.GameCollectionFavouritesSorterBehaviour;
import com.telreno.droidarcade.gamecollection.GameCollectionGameCreditSortBehaviour;
import com.telreno.droidarcade.gamecollection.GameCollectionSorter;
import com.telreno.droidarcade.gamecollection.shuffler.GameCollectionGameCreditTopGameShuffler;
import com.telreno.droidarcade.gamecollection.shuffler.GameCollectionShuffler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lobby's pager: one page a manifest collection, titled with the collection's name for the
 * tabs, showing the collection's games as GameButton tiles. The rows are worked out once, when
 * the adapter is made: the favourites row (row 0) is filled, games with credit join it, then each
 * row is sorted by credit. ArcadeAndroidActivity.refreshPager makes a new adapter to show changes.
 * The pages are plain views rather than fragments, so a replaced adapter leaves no fragment state
 * behind; a page's tiles stop observing when the page is destroyed or leaves the window.
 */
public class MenuFragmentAdapter extends PagerAdapter
{
	private final ArcadeAndroidActivity mActivity;
	private final String[] mTitles;
	private final String[][] mRows;

	public MenuFragmentAdapter(FragmentManager fragmentManager, ArcadeAndroidActivity activity)
	{
		mActivity = activity;
		GameManifestManager manifestManager = ArcadeApplication.getGameManifestManager();
		Object[] titles = manifestManager.getCollectionTitles();
		// Arrays.copyOf with String[].class makes a typed copy, and throws ArrayStoreException if
		// any title isn't a String.
		mTitles = Arrays.copyOf(titles, titles.length, String[].class);

		String[][] rows = new String[mTitles.length][];
		for (int i = 0; i < mTitles.length; i++)
		{
			Object[] games = manifestManager.getCollection(mTitles[i]);
			rows[i] = Arrays.copyOf(games, games.length, String[].class);
		}

		// With no collections the three passes are skipped and the empty array is kept.
		if (rows.length > 0)
		{
			rows = GameCollectionSorter.sort(rows, new GameCollectionFavouritesSorterBehaviour());
			rows = GameCollectionShuffler.shuffle(rows, new GameCollectionGameCreditTopGameShuffler());
			rows = GameCollectionSorter.sort(rows, new GameCollectionGameCreditSortBehaviour());
		}
		mRows = rows;
	}

	@Override
	public int getCount()
	{
		return mTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return mTitles[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		final List<GameButton> gameButtons = new ArrayList<GameButton>();
		// Portrait gives one tile a row, otherwise two; five games in landscape make rows of 2, 2
		// and 1.
		int columns = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;

		LinearLayout list = new LinearLayout(mActivity);
		list.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < mRows[position].length; i++)
		{
			// A new row starts at every multiple of columns, including index 0, so row is never
			// null when a tile is added.
			if (i % columns == 0)
			{
				row = new LinearLayout(mActivity);
				row.setGravity(Gravity.CENTER_HORIZONTAL);
				list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			GameButton gameButton = new GameButton(mActivity, mRows[position][i]);
			gameButtons.add(gameButton);
			row.addView(gameButton.GetGameIconButton());
		}

		ScrollView page = new ScrollView(mActivity);
		page.addView(list);
		// The tag is the only link from the page back to its tiles, and releaseTiles depends on
		// it.
		page.setTag(gameButtons);
		page.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
		{
			@Override
			public void onViewAttachedToWindow(View v)
			{
			}

			@Override
			public void onViewDetachedFromWindow(View v)
			{
				// Detaching can come before destroyItem, so both paths release the tiles; the
				// first call clears the list, which makes the second a no-op.
				releaseTiles(v);
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
		releaseTiles((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Pages are their own keys, since instantiateItem returns the view itself.
		return view == object;
	}

	@SuppressWarnings("unchecked")
	private static void releaseTiles(View page)
	{
		List<GameButton> gameButtons = (List<GameButton>) page.getTag();
		for (GameButton gameButton : gameButtons)
		{
			gameButton.RemoveFromObserver();
		}
		// Clearing drops the references, so a repeat call finds nothing to remove.
		gameButtons.clear();
	}
}
