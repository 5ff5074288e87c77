/*
 * Shows the release-notes images in a swipeable pager with a dot indicator, and holds back the
 * system back action until the user reaches the last image. The same drawable array sets the page
 * count and the last-page test. Once backButtonEnabled turns true nothing here sets it false
 * again, so swiping backwards does not relock it. The array is shared with the adapter and
 * recycled only when the activity is destroyed.
 */
package com.telreno.droidarcade.whatsnew;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.telreno.droidarcade.R;
import com.viewpagerindicator.CirclePageIndicator;

public class WhatsNewActivity extends Activity  implements ViewPager.OnPageChangeListener {

	ViewPager viewPager;
	TypedArray whatsNewDrawables;
	boolean backButtonEnabled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whats_new);
		
		this.whatsNewDrawables = this.getResources().obtainTypedArray(R.array.whats_new_images);		
		ImagePagerAdapter adapter = new ImagePagerAdapter(this, this.whatsNewDrawables);
	    this.viewPager = (ViewPager) findViewById(R.id.whats_new_view_pager);
	    viewPager.setAdapter(adapter);
	    viewPager.addOnPageChangeListener(this);
	    CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.whats_new_view_pager_indicator);
	    indicator.setViewPager(viewPager);
	    
	    // With zero or one image there is no later page to reach, so back is unlocked at once.
	    if (this.whatsNewDrawables.length() <= 1) {
	    	this.backButtonEnabled = true;
	    	Toast.makeText(this, "Press the back button to return to the main menu", Toast.LENGTH_LONG).show();
	    }
	}
	
	@Override
	public void onBackPressed() {
		if (this.backButtonEnabled) {
			super.onBackPressed();
			return;
		}
		
		// While locked, back shows this hint instead of closing the screen.
		Toast.makeText(this, "Swipe left to see what else is new in this version", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onPageScrollStateChanged(int state) { }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) {
		this.refreshBackButtonState();
		
		// After unlocking, this hint repeats on every later page selection, not only the first.
		if (this.backButtonEnabled) {
			Toast.makeText(this, "Press the back button to return to the main menu", Toast.LENGTH_LONG).show();
		}
	}
	
	private void refreshBackButtonState() {
		// With 3 images, index 2 is at least 3 - 1 and unlocks; with an empty array the bound is
		// -1, so any index passes.
		if (this.viewPager.getCurrentItem() >= this.whatsNewDrawables.length() - 1) {
			this.backButtonEnabled = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.whatsNewDrawables.recycle();
	}
}
