/*
 * Button subclass for layout XML. Its constructor reads the StoreButton styleable attributes,
 * including storeButtonType, then recycles the TypedArray.
 */
package com.telreno.droidarcade.store;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.telreno.droidarcade.R;

public class StoreButton extends Button {

    public StoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialise(context, attrs);
    }

    private void initialise(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StoreButton);
        typedArray.getString(R.styleable.StoreButton_storeButtonType);
        typedArray.recycle();
    }
}
