/*
 * Callback a store fragment uses to pass a URI to its host.
 */
package com.telreno.droidarcade.store;

import android.net.Uri;

public interface StoreFragmentListener {

    void onFragmentInteraction(Uri uri);
}
