package com.telreno.droidarcade;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ObservingService {

	private static final String TAG = "ObservingService";
	private static ObservingService instance;

	Map<String,ArcadeObservable> observables;
	
	/**
	 * Lazily creates the single instance together with its map of per-name observables.
	 */
	public static ObservingService getInstance() {
		if(instance == null) {
			Log.i(TAG, "Constructing ObservingService");
			instance = new ObservingService();
			instance.observables = new HashMap<String,ArcadeObservable>();
		}
		
		return instance;
	}
	
	// adds an observer
	public void addObserver(String notificationName, Observer observer) {
		// The observable for a name is created on first subscription and stays in the map after
		// its last observer is removed.
		ArcadeObservable observable = observables.get(notificationName);
		
		if(observable == null) {
			observable = new ArcadeObservable();
			observables.put(notificationName, observable);
		}
		
		// java.util.Observable ignores an observer that is already registered, so adding the same
		// one twice still gives one callback per post.
		observable.addObserver(observer);
	}
	
	// removes an observer
	public void removeObserver(String notificationName, Observer observer) {
		ArcadeObservable observable = observables.get(notificationName);
		
		if(observable != null) {
			observable.deleteObserver(observer);
		}
	}

	// send a notification
	public void postNotification(String notificationName) {	postNotification(notificationName, new Notification()); }
	/**
	 * Overwrites any "notificationID" already in the passed map. Posting a name nobody has
	 * subscribed to does nothing.
	 */
	public void postNotification(String notificationName, Notification notification) {
		notification.put("notificationID", notificationName);
		
		ArcadeObservable observable = observables.get(notificationName);	
		if(observable != null) {
			observable.triggerObservers(notification);			
		}
	}
	
	public static void postNotificationFromNative(final String notification, final String notificationData) {
		
		if(ArcadeApplication.getActivity() == null) {	// No activity to post on yet
			Log.d(TAG, "ArcadeApplication.getActivity returns null");
			return;
		}
		
		// Observers' update() therefore runs on the UI thread, after this method has returned.
		ArcadeApplication.getActivity().runOnUiThread(new Runnable() {	// Notifications are delivered on the UI thread
			
			@Override
			public void run() {
				
				if(notificationData == null) {
					ObservingService.getInstance().postNotification(notification);					
				} else {
					Notification n = new Notification();
					n.put("dataFromNative", notificationData);
					ObservingService.getInstance().postNotification(notification, n);
					
				}
			}
		});
	}
	
	// NOTE: Observables are supposed to be associated with a specific object but this implementation
	// breaks the intent, making each observable a hub, but it makes the implementation simple...
	private class ArcadeObservable extends Observable {
		public void triggerObservers(Object data) {
			// notifyObservers does nothing unless the changed flag is set, and it clears the flag
			// afterwards, so the flag must be set before every post.
			setChanged();
			notifyObservers(data);
		}
	}
}
