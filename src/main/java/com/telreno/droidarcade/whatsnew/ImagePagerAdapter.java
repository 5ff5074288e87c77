/*
 * Shows a ViewPager one ImageView per entry of a typed array of drawable resources, creating each
 * page view on demand and removing it when the pager drops it; the view itself is the page key.
 */
package com.telreno.droidarcade.whatsnew;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private TypedArray whatsNewDrawables;
	
	public ImagePagerAdapter(Context context, TypedArray whatsNewDrawables) {
		this.whatsNewDrawables = whatsNewDrawables;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// The page count follows the array length, so an empty array gives a pager with no pages.
		return this.whatsNewDrawables.length();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(this.context);
	    int padding = 2;
	    imageView.setPadding(padding, padding, padding, padding);
	    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    // getResourceId returns the -1 default when the entry at this position holds no resource
	    // id.
	    imageView.setImageResource(this.whatsNewDrawables.getResourceId(position, -1));
	    container.addView(imageView, 0);
	    return imageView;		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		  container.removeView((View) object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view as the key, so identity comparison is enough.
		return view == object;
	}
}
