/*
 * Builds one-line records of purchases, free-credit claims and support adjustments and passes them
 * to the native layer, which stores them and returns them as bytes. Every public method adds a
 * label, joins its values with ", " and hands the text to logEvent, which puts a formatted time in
 * front before the native call. The labels are padded to the same width, so the fields after them
 * line up in the log.
 */
package com.telreno.droidarcade;

public class EventLogger {
    private static final String PURCHASE_FAILED   = "  [PURCHASE FAILED  ]  ";
    private static final String PURCHASE_ATTEMPT  = "  [PURCHASE ATTEMPT ]  ";
    private static final String PURCHASE_COMPLETE = "  [PURCHASE COMPLETE]  ";
    private static final String PURCHASE_ERROR    = "  [PURCHASE ERROR   ]  ";
    private static final String FREE_CREDIT_CLAIM = "  [FREE CREDIT CLAIM]  ";
    private static final String SUPPORT_ADD       = "  [SUPPORT ADD      ]  ";
    private static final String SUPPORT_SET       = "  [SUPPORT SET      ]  ";

    public static void logPurchaseFailure(String message) {
        logEvent(PURCHASE_FAILED + message);
    }

    public static void logPurchaseAttempt(String message) {
        logEvent(PURCHASE_ATTEMPT + message);
    }

    /**
     * Example: ("x", "0.99", 100, 250) gives "  [PURCHASE COMPLETE]  x, 0.99, 100, 250" after the
     * time. productPrice is a String and is added as is, so null shows as "null".
     */
    public static void logPurchaseComplete(String message, String productPrice, Integer totalPrice, Integer creditStore) {
        String final_message = PURCHASE_COMPLETE + message;
        final_message += ", ";
        final_message += productPrice;
        final_message += ", ";
        // Integer.toString takes an int, so each Integer is unboxed first and a null argument
        // throws NullPointerException before anything is logged; the same holds for every Integer
        // parameter in this class.
        final_message += Integer.toString(totalPrice);
        final_message += ", ";
        final_message += Integer.toString(creditStore);

        logEvent(final_message);
    }

    public static void logPurchaseError(String message){
        logEvent(PURCHASE_ERROR + message);
    }

    public static void logFreeCreditClaim(String message, Integer freeCreditPrice, Integer freeCreditsEarned, Integer creditStore) {
        String final_message = FREE_CREDIT_CLAIM + message;
        final_message += ", ";
        final_message += Integer.toString(freeCreditPrice);
        final_message += ", ";
        final_message += Integer.toString(freeCreditsEarned);
        final_message += ", ";
        final_message += Integer.toString(creditStore);

        logEvent(final_message);
    }

    public static void logSupportAdd(Integer supportDebitAmount, Integer supportDebitTotal, Integer creditStore) {
        // Support records take no message, so the first number comes straight after the label.
        String final_message = SUPPORT_ADD;
        final_message += Integer.toString(supportDebitAmount);
        final_message += ", ";
        final_message += Integer.toString(supportDebitTotal);
        final_message += ", ";
        final_message += Integer.toString(creditStore);

        logEvent(final_message);
    }

    public static void logSupportSet(Integer creditStore, Integer supportDebitTotal, Integer totalPrice) {
        String final_message = SUPPORT_SET;
        final_message += Integer.toString(creditStore);
        final_message += ", ";
        final_message += Integer.toString(supportDebitTotal);
        final_message += ", ";
        final_message += Integer.toString(totalPrice);

        logEvent(final_message);
    }

    private static void logEvent(String reason){
        // The time comes first and the label's own leading spaces keep it apart from the text.
        String message = ArcadeApplication.getCurrentSystemTimeFormatted(ArcadeApplication.LOG_TIME_FORMAT);
        message += reason;
        NativeInterface.LogEvent(message);
    }

    /**
     * Returns whatever bytes the native layer holds.
     */
    static byte[] getLog(){
        return NativeInterface.GetLogs();
    }
}
