/*
 * Runs a bonus draw for a purchased package, credits the win to the native credit store at once,
 * and shows twelve values in a window sized to the screen. onCreate reads the package table from
 * the StoreInventory.json asset with Gson, restores any saved draw, and builds the view. getView
 * draws only when winningValues is null, and onSaveInstanceState keeps the draw, so rebuilding the
 * screen neither draws again nor credits again. When the HAND_STOPPED notification arrives, update
 * shows the win dialog, switches the music to the reveal sound and animates the credit display up
 * to the new total. The observer is added in onCreate and removed in onDestroy.
 */
package com.telreno.droidarcade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class BonusGameActivity extends Activity implements Observer
{
	private final String TAG = "BonusGameController";
	
	String mSku;

	private final int NUMBER_OF_VALUES = 12;

	/**
	 * Credits won by this draw; update also subtracts it from the credit store to find where the
	 * counter animation starts.
	 */
	private int mWinningValue;

	/**
	 * Index of the winning value inside winningValues after the shuffle, handed to BonusGameView.
	 */
	private int winningValuePos;

	/**
	 * Stays null until the first draw; once set, getView shows these values again without drawing
	 * or crediting.
	 */
	int[] winningValues;

	private BonusGameView bonusView;
	
	private StoreInventory mStoreInventory;
		
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Returns before the observer is registered or the inventory is loaded, so this instance
		// does no bonus work.
		if (ArcadeApplication.getNeedColdStart())
		{
			Log.i(TAG, "Performing manual cold start because Android is too stupid to do it for itself");
			
			final Intent intent = new Intent(BonusGameActivity.this, SplashScreenActivity.class);
            startActivity(intent);
	    	finish();
			return;
		}
		
		((ArcadeApplication) getApplication()).getTracker(ArcadeApplication.TrackerName.APP_TRACKER);
				
		mSku = getIntent().getStringExtra("sku");
		ObservingService.getInstance().addObserver(Notification.HAND_STOPPED, this);
		
		InputStream istr = null;
		try
		{
			istr = getAssets().open("StoreInventory.json");
		}
		catch (final IOException e)
		{
			Log.e(TAG, e.getMessage());
		}
		final InputStreamReader isr = new InputStreamReader(istr);
		final Gson gson = new Gson();
		mStoreInventory = gson.fromJson(isr, StoreInventory.class);		
		try
		{
			isr.close();
		}
		catch (final IOException e)
		{
			Log.e(TAG, e.getMessage());
		}
		
		// A screen recreated after a rotation shows the values already drawn and credited.
		if (savedInstanceState != null)
		{
			winningValues = savedInstanceState.getIntArray("winningValues");
			mWinningValue = savedInstanceState.getInt("winningValue");
			winningValuePos = savedInstanceState.getInt("winningValuePos");
		}
		
		setRequestedOrientation(ArcadeApplication.getOrientation());
		setContentView(getView(mSku));
	}
		
    @Override
    protected void onStart()
    {
        super.onStart();
        // Report the activity start to analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
		
	private AlertDialog buildWinDialog(final int pCredits)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Congratulations!");
		builder.setMessage("You won an extra " + pCredits + " credits!");

		builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				dialog.dismiss();
				
				// Below API 17 no dismiss listener is set, so the OK button has to finish the
				// activity itself.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					finish();
				}
			}
		});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event)
			{
				// Returns true only for a back-key release that was not canceled, which consumes
				// it so back cannot close the dialog.
				return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled();
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			builder.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(final DialogInterface dialog)
				{
					finish();
				}
			});
			return builder.create();
		}
		
		final AlertDialog alert = builder.create();
		// Only reached below API 17, where the dialog also ignores touches outside it.
		alert.setCanceledOnTouchOutside(false);
		
		return alert;
	}
	
	public int[] getBonusValuesForPackage(String pSKU)
	{
		// FOR TESTING ONLY
		if (pSKU.equals("android.test.purchased"))
		{
			return mStoreInventory.getStoreInventory().get("arcade_package3").getBonusValues();
		}
		else {
			return mStoreInventory.getStoreInventory().get(pSKU).getBonusValues();
		}
	}
	
	public int getCreditsForPackage(String pSKU)
	{
		return mStoreInventory.getStoreInventory().get(pSKU).getValue();
	}
	
	public int[] getAwardWeightingsForPackage(String pSKU)
	{
		// FOR TESTING ONLY
		if (pSKU.equals("android.test.purchased"))
		{
			return mStoreInventory.getStoreInventory().get("arcade_package3").getAwardWeightings();
		}
		else {
			return mStoreInventory.getStoreInventory().get(pSKU).getAwardWeightings();
		}
	}
	
	public int[] getDisplayWeightingsForPackage(String pSKU)
	{
		return mStoreInventory.getStoreInventory().get(pSKU).getDisplayWeightings();
	}

	private View getView(String sku)
	{
		// The values are drawn, and the win credited, once per bonus game; a rotation shows them
		// again. The draw also sets winningValuePos, which BonusGameView needs below.
		if (winningValues == null)
		{
			winningValues = determineValuesToShow(sku);
		}
		// BonusGameView gets its own copy, so the stored draw is not changed through the view.
		final int[] intArrayToDisplay = winningValues.clone();

		int screenWidth;
		int screenHeight;
		final LinearLayout ll = new LinearLayout(BonusGameActivity.this);

		switch (getResources().getConfiguration().orientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
				final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				screenWidth = (int) (1f * ((screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? ArcadeApplication.getDisplayWidth() : ArcadeApplication.getDisplayWidth()));
				// Portrait height is 1.5 times the width: a width of 800 gives a height of 1200.
				screenHeight = (int) (1.5f * screenWidth); // (256x384 = 1.50f
																					// ratio)
				break;

			default:
				screenWidth = (int) (1f * ArcadeApplication.getDisplayWidth());
				// Landscape height is 0.563 times the width: 1280 × 0.563 = 720.64, which the cast
				// truncates to 720.
				screenHeight = (int) (0.563f * screenWidth); // (256x144 = 0.563f
																				// ratio)
		}

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		ll.setLayoutParams(params);

		bonusView = new BonusGameView(BonusGameActivity.this, screenWidth, screenHeight, intArrayToDisplay, winningValuePos);

		ll.addView(bonusView);

		// The window takes the computed size, so the bonus screen is shown at that size over
		// whatever lies behind it.
		getWindow().setLayout(screenWidth, screenHeight);
		
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bonus_credits_background));

		return ll;
	}

	private int[] determineValuesToShow(String sku)
	{
		int[] intArrayToDisplay = new int[NUMBER_OF_VALUES];

		// Cloned because the steps below swap entries in this array, and the inventory's own array
		// must stay as loaded.
		int[] intArrayToUseForLookup = getBonusValuesForPackage(sku).clone();

		mWinningValue = determineWinningValue(intArrayToUseForLookup, getAwardWeightingsForPackage(sku).clone());
		
		// Log which value we won
		String message = ArcadeApplication.getCurrentSystemTimeFormatted(ArcadeApplication.LOG_TIME_FORMAT);		
		message = message + "  [BONUS GAME       ]  ";
		message = message + "Winning Value: ";
		NativeInterface.LogEvent(message + Integer.toString(mWinningValue));
		
		int credits = NativeInterface.GetCreditStore();
		// The win is credited here, at draw time, before the hand stops; update relies on the
		// store already holding it.
		NativeInterface.SetCreditStore(credits + mWinningValue);

		intArrayToDisplay[0] = mWinningValue;

		// Moves the first copy of the winning value to the last slot, so the draw below, which
		// only picks from the front of the array, cannot show that copy again.
		for (int x = 0; x < intArrayToUseForLookup.length; x++)
		{
			if (intArrayToUseForLookup[x] == mWinningValue)
			{
				intArrayToUseForLookup[x] = intArrayToUseForLookup[intArrayToUseForLookup.length - 1];
				intArrayToUseForLookup[intArrayToUseForLookup.length - 1] = mWinningValue;

				break;
			}
		}

		// A draw without replacement: at step x the pool is indices 0 to length−1−x, which is
		// length−x entries. After each pick the pool's last entry is copied into the picked slot.
		// With a 12-entry array, step 1 picks from indices 0–10 and step 11 picks from index 0
		// only. The lookup array therefore needs at least 12 entries, or unusedCount reaches zero.
		for (int x = 1; x < NUMBER_OF_VALUES; x++)
		{
			int unusedCount = ((intArrayToUseForLookup.length - 1 - x) - 0) + 1;
			int randomIndex = (int) (Math.random() * unusedCount);

			intArrayToDisplay[x] = intArrayToUseForLookup[randomIndex];

			intArrayToUseForLookup[randomIndex] = intArrayToUseForLookup[(intArrayToUseForLookup.length - 1) - x];
		}

		// Shuffled so the winning value, placed at index 0, can land in any of the twelve
		// positions.
		shuffleArray(intArrayToDisplay);

		// Takes the first match, so if other copies of the winning value were drawn, the earliest
		// position is used.
		for (int x = 0; x < NUMBER_OF_VALUES; x++)
		{
			if (mWinningValue == intArrayToDisplay[x])
			{
				winningValuePos = x;

				break;
			}
		}

		return intArrayToDisplay;
	}

	// Implementation of the Fisher-Yates shuffle algorithm
	private void shuffleArray(int[] intArrayToShuffle)
	{
		Random rng = new Random(); // i.e., java.util.Random.

		for (int i = intArrayToShuffle.length - 1; i > 0; i--)
		{
			int index = rng.nextInt(i + 1);

			int temp = intArrayToShuffle[index];
			intArrayToShuffle[index] = intArrayToShuffle[i];
			intArrayToShuffle[i] = temp;
		}
	}

	/**
	 * Sums the weights, takes a random number in [0, total), and subtracts the weights in order
	 * until the remainder is ≤ 0. With weights {5,3,2} and a random value of 6.5, the remainder is
	 * 1.5 after the first weight and −1.5 after the second, so index 1 wins. The weights array
	 * must be at least as long as the values array.
	 */
	private int determineWinningValue(int[] awardValueArray, int[] winningWeightingArray)
	{
		int total = 0;
		int winningIndex = -1;

		for (int f : winningWeightingArray)
		{
			total += f;
		}

		double random = Math.random() * total;

		for (int x = 0; x < awardValueArray.length; x++)
		{
			random -= winningWeightingArray[x];

			if (random <= 0.0d)
			{
				winningIndex = x;

				break;
			}
		}

		return awardValueArray[winningIndex];
	}

	@Override
	public void onBackPressed()
	{
		// Back does nothing, so the screen closes only through the win dialog.
		return;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		Notification notification = (Notification) data;

		if (notification.isNotificationType(Notification.HAND_STOPPED))
		{			
			// Log that the hand stopped
			String message = ArcadeApplication.getCurrentSystemTimeFormatted(ArcadeApplication.LOG_TIME_FORMAT);		
			message = message + "  [BONUS GAME       ]  ";
			message = message + "Hand stopped";
			NativeInterface.LogEvent(message + ", ");
						
			// The store already holds the win, so the counter animates from total − win up to
			// total.
			int finalCreditStore = NativeInterface.GetCreditStore();
			
			AlertDialog winDialog = buildWinDialog(mWinningValue);
			winDialog.show();
			
			ArcadeApplication.stopSound(ArcadeApplication.mBonusGameMusic);
			ArcadeApplication.playSound(ArcadeApplication.mBonusRevealSound);
			
			AnimateCreditDisplay.getInstance().InitialiseAndStart(finalCreditStore-mWinningValue, finalCreditStore, 50);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes the registration made in onCreate, so no notification reaches a destroyed
		// activity.
		ObservingService.getInstance().removeObserver(Notification.HAND_STOPPED, this);
		ArcadeApplication.stopSound(ArcadeApplication.mBonusGameMusic);
	}
	
	public void resetForOrientation()
	{
	}
	
	/**
	 * Skips super, so no view state is saved; only the draw is kept, for onCreate to restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle pOutState)
	{
		// onCreate reads these keys back, which makes getView reuse the draw instead of crediting
		// a second time.
		pOutState.putIntArray("winningValues", winningValues);
		pOutState.putInt("winningValue", mWinningValue);
		pOutState.putInt("winningValuePos", winningValuePos);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// The music is paused with the screen and resumed in onResume; it is stopped when the hand
		// stops and again in onDestroy.
		ArcadeApplication.pauseSound(ArcadeApplication.mBonusGameMusic);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();		
		ArcadeApplication.resumeSound(ArcadeApplication.mBonusGameMusic);
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// winningValues is already set, so the rebuilt view sizes itself to the new orientation
		// but shows the same draw.
		setContentView(getView(mSku));
	}
}
