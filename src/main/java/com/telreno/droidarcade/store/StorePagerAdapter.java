/*
 * Supplies the store pager's pages. Both fragments are created once in the constructor and
 * returned for positions 0 and 1; any other position gets an empty Fragment.
 */
package com.telreno.droidarcade.store;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telreno.droidarcade.store.credit.CreditStoreFragment;
import com.telreno.droidarcade.store.power_up.PowerUpStoreFragment;

import ie.nordavex.extremepush.PushConnector;

public class StorePagerAdapter extends FragmentPagerAdapter {

    PowerUpStoreFragment powerUpStoreFragment;
    CreditStoreFragment creditStoreFragment;

    public StorePagerAdapter(FragmentManager fm, PushConnector pushConnector, Context context) {
        super(fm);
        creditStoreFragment = CreditStoreFragment.newInstance(context, pushConnector);
        powerUpStoreFragment = PowerUpStoreFragment.newInstance(context);
    }

    @Override
    public Fragment getItem(int i) {
        switch(i) {
            default:
                return new Fragment();
            case 0:
                return creditStoreFragment;
            case 1:
                return powerUpStoreFragment;
        }
    }

    @Override
    public int getCount() {
        // With a count of 1, the pager asks only for position 0, the credit fragment, so the
        // power-up fragment is not shown.
        return 1;
    }
}
