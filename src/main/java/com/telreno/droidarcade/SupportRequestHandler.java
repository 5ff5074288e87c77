/*
 * Turns support commands of the form "command:argument" into actions on credit, discount mode,
 * player access bits, installed games, dialogs and logs. A command arrives either inside a
 * notification or as a plain string, and handleSupportRequest picks the handler by the text before
 * the first colon. Credit changes go through NativeInterface and then post kCreditChanged so
 * observers can refresh. Dialogs and toasts need a context able to show UI, and addcredit also
 * casts its context to Activity.
 */
package com.telreno.droidarcade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportRequestHandler {
	
	private static AlertDialog createAlertDialog(String title, String message, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		return builder.create();
	}
	
	public static void handleSupportNotification(Notification notification, GameManifestManager gameManifestManager, Context context){
		
		// The payload under "dataFromNative" is cast to String; a null payload is then ignored by
		// handleSupportRequest.
		String supportString = (String) notification.get("dataFromNative");
		
		handleSupportRequest(supportString, gameManifestManager, context);
	}

	public static void handleSupportRequest(String supportString, GameManifestManager gameManifestManager, Context context) {

		// Null or empty input does nothing, and unknown command names fall through every branch
		// silently.
		if((supportString != null) && !(supportString.equals(""))){
			// The limit of 2 keeps any further colons in the argument, so "installgame:a:b" yields
			// the argument "a:b". A command that reads the argument without any colon in the input
			// throws ArrayIndexOutOfBoundsException, and a non-numeric credit amount throws
			// NumberFormatException.
			String[] supportStringComponents = supportString.split(":", 2);
			
			if(supportStringComponents[0].equals("addcredit")){
				handleAddCreditNotification(context, Integer.valueOf(supportStringComponents[1]));
			}
			else if(supportStringComponents[0].equals("setcredit")){
				handleSetCreditNotification(context, Integer.valueOf(supportStringComponents[1]));
			}
            else if(supportStringComponents[0].equals("setdiscountmode")){
                // Boolean.valueOf is true only for "true" in any letter case, so any other
                // argument turns discount mode off.
                handleSetDiscountMode(context, Boolean.valueOf(supportStringComponents[1]));
			}
			else if(supportStringComponents[0].equals("purgeresources")){
				gameManifestManager.UninstallAllGames();
			}
            else if(supportStringComponents[0].equals("displaymessage")){
                // format is displaymessage:title:message
                String[] messageComponents = supportString.split(":", 3);
                // A second split with limit 3 lets the message itself hold colons:
                // "displaymessage:Hi:a:b" shows title "Hi" and message "a:b".
                createAlertDialog(messageComponents[1],messageComponents[2],context).show();
			}			
			else if(supportStringComponents[0].equals("installgame")){
				// force download of game
				gameManifestManager.deleteFilesForGame(supportStringComponents[1]);
				// Deleting first forces a full fresh download even when the game is already
				// installed.
				gameManifestManager.downloadResourcesForGameId(supportStringComponents[1]);
			}
			else if(supportStringComponents[0].equals("hardreset")){
				// Only shows a confirmation dialog; nothing is reset unless the user presses
				// Proceed.
				handleHardResetNotification(gameManifestManager, context);
			}
            else if (supportStringComponents[0].equals("enableEarlyAccess")) {
                handleEnableEarlyAccessNotification(gameManifestManager, supportStringComponents[1]);
            }
            else if (supportStringComponents[0].equals("disableEarlyAccess")) {
                handleDisableEarlyAccessNotification(gameManifestManager, supportStringComponents[1]);
            }
			else if(supportStringComponents[0].equals("sendlogs")){
				NativeInterface.SendSupportEmail();
			}
            else if (supportStringComponents[0].equals("addCreditJSON")) {
                try {
                    // The argument is a JSON object; malformed JSON or a missing key only prints a
                    // stack trace and changes nothing.
                    JSONObject addCreditNotification = new JSONObject(supportStringComponents[1]);
                    handleAddCreditJSON(addCreditNotification);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
		}
	}

	private static void handleSetDiscountMode(Context context, boolean enable) {
        if(enable)
		NativeInterface.EnableDiscountMode();
        else
        NativeInterface.DisableDiscountMode();

	}

    /**
     * Needs the keys showAlert, gameID and creditAmount; a missing key throws JSONException to the
     * caller. The amount and game id go to the two-argument SetCreditStore overload.
     */
    private static void handleAddCreditJSON(JSONObject addCreditNotification) throws JSONException {
        String message;

        if(addCreditNotification.getBoolean("showAlert")) {
            message = addCreditNotification.getString("message");
        }
        String gameIDSubmitted = addCreditNotification.getString("gameID");
        int creditToAdd = addCreditNotification.getInt("creditAmount");

        NativeInterface.SetCreditStore(creditToAdd,gameIDSubmitted);
    }



    /**
     * Adds to the current stored credit, announces the change, logs previous and new totals, then
     * posts the toast through runOnUiThread so it works from any thread, provided the context is
     * an Activity.
     */
    private static void handleAddCreditNotification(Context context,
												    final Integer amount) {
		Integer previousCredit = NativeInterface.GetCreditStore();
		// For example, a stored credit of 10 and an amount of 5 store 15; a negative amount lowers
		// the credit.
		NativeInterface.SetCreditStore(previousCredit+amount);
		ObservingService.getInstance().postNotification(Notification.kCreditChanged);
		EventLogger.logSupportAdd(amount,previousCredit,NativeInterface.GetCreditStore());
		
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, String.valueOf(amount) + " credits have been added to your game by the Reflex Support Team", Toast.LENGTH_LONG).show();
			}
		});
		
		
	}

	/**
	 * Replaces the credit outright. Unlike addcredit, the toast is shown on the calling thread, so
	 * this must run where a toast can be created.
	 */
	private static void handleSetCreditNotification(Context context,
                                                   Integer credit) {
		Integer previousCredit = NativeInterface.GetCreditStore();
		NativeInterface.SetCreditStore(credit); 
		EventLogger.logSupportSet(credit,previousCredit,NativeInterface.GetCreditStore());
		ObservingService.getInstance().postNotification(Notification.kCreditChanged);		
		
		
		Toast.makeText(context, "Your credit has been set to " + credit + " by the Reflex Support Team", Toast.LENGTH_LONG).show();
	}

    /**
     * Player access is a bit mask in which a game's access level n maps to bit n-1; level 3 sets 1
     * << 2 = 4, turning a current level of 1 into 5. A level of 0 or less has no bit, so nothing
     * changes.
     */
    private static void handleEnableEarlyAccessNotification(GameManifestManager gameManifestManager, String gameShortName) {
        int accessBitToShow = gameManifestManager.accessLevelForGame(gameShortName);
        if (accessBitToShow > 0) {
            int currentAccessLevel = NativeInterface.GetPlayerAccessLevel();
            int newAccessLevel = currentAccessLevel | (1 << (accessBitToShow - 1));
            NativeInterface.SetPlayerAccessLevel(newAccessLevel);
        }
    }

    private static void handleDisableEarlyAccessNotification(GameManifestManager gameManifestManager, String gameShortName) {
        int accessBitToHide = gameManifestManager.accessLevelForGame(gameShortName);
        if (accessBitToHide > 0) {
            int currentAccessLevel = NativeInterface.GetPlayerAccessLevel();
            // Clears the same bit the enable handler sets: 5 & ~4 gives 1. Other bits are left as
            // they were.
            int newAccessLevel = currentAccessLevel & ~(1 << (accessBitToHide - 1));
            NativeInterface.SetPlayerAccessLevel(newAccessLevel);
        }
    }

    /**
     * Proceed sets credit to 0, uninstalls every game and only then posts kCreditChanged, so
     * observers see the finished reset; Cancel only dismisses.
     */
    private static void handleHardResetNotification(final GameManifestManager gameManifestManager,
			final Context context) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("WARNING");
		builder.setMessage("This will remove all your existing credit, only proceed with this action if you have been instructed to do so by Reflex Gaming support staff.");
		builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				NativeInterface.SetCreditStore(0);
				
				gameManifestManager.UninstallAllGames();
				
				ObservingService.getInstance().postNotification(Notification.kCreditChanged);
			}
		});
		
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}


}
