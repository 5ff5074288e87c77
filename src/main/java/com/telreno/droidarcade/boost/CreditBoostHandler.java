/*
 * Tracks a credit boost whose expiry, a Unix time in seconds, is read from native code on each
 * query, and formats the time left. A shared instance, created lazily, owns one Timer, and each
 * new countdown cancels the old timer so only the latest task keeps running every second.
 */
package com.telreno.droidarcade.boost;

import com.telreno.droidarcade.NativeInterface;

import java.util.Timer;
import java.util.TimerTask;

public class CreditBoostHandler {
	private Timer creditBoostCountdownTimer = new Timer();
	private static CreditBoostHandler _creditBoostHandler;
	
	public static CreditBoostHandler getInstance()
	{
		if(_creditBoostHandler == null)
			_creditBoostHandler = new CreditBoostHandler();
		
		return _creditBoostHandler;
	}

	/**
	 * A cancelled Timer cannot schedule again, so a new one is created; the task runs at once,
	 * then every 1000 ms.
	 */
	public void SetBoostCountdown(final long phase, final TimerTask task) {
		if (this.creditBoostCountdownTimer == null) return;
		// Cancel the old timer        
		this.creditBoostCountdownTimer.cancel();   

		// Create a new timer running the task every second        
		this.creditBoostCountdownTimer = new Timer();
		this.creditBoostCountdownTimer.scheduleAtFixedRate(task, 0, 1000);
	}

	public boolean isCreditBoostActive() {
		long unixTimeSeconds = System.currentTimeMillis() / 1000L;
		return unixTimeSeconds < ExpiryTime();
	}

	public long getBoostTimeLeft() {
		long unixTimeSeconds = System.currentTimeMillis() / 1000L;
		return ExpiryTime() - unixTimeSeconds;
	}

	private static long ExpiryTime() {
		return NativeInterface.GetCreditBoostExpiryTimestamp();
	}

	public String getBoostTimeLeftText() {
		long boostTimeLeft = getBoostTimeLeft();
		if (boostTimeLeft > 0) {
			// For example, 3725 s gives 01:02:05; from 86400 s on, whole days are shown, so 90000
			// s gives "1+ Boost Day Left".
			if (boostTimeLeft < 24 * 60 * 60) {
				int hours = (int) (boostTimeLeft / 3600);
				int minutes = (int) ((boostTimeLeft % 3600) / 60);
				int seconds = (int) ((boostTimeLeft % 60));

				return "Boost Time Left " + String.format("%02d:%02d:%02d", hours, minutes, seconds);
			}
			else {
				int days = (int)(boostTimeLeft / (24 * 60 * 60));
				return days + "+ Boost Day" + (days == 1 ? "" : "s") + " Left";
			}
		}

		// An expired or absent boost, with zero or less time left, yields an empty string.
		return "";
	}
}
