/*
 * Turns the raw log text into PurchaseInfo objects, kept in log order. CreateFromLogs scans each
 * line for the purchase-complete marker. It pulls the timestamp and package name out of that line
 * with the private parsers. It reads a bonus wheel amount only from the line directly after it.
 */
package com.telreno.droidarcade.purchases;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseInfoFactory {

    static String TAG = "PurchaseInfoFactory";

    public static List<PurchaseInfo> CreateFromLogs(String logs) {
        String[] logLines = logs.split("\n");
        List<PurchaseInfo> purchaseInfoList = new ArrayList<>();

        for (int i = 0; i < logLines.length; i++) {
            String logLine = logLines[i];

            if (logLine.contains("[PURCHASE COMPLETE]")) {
                String dateString = parseDateTime(logLine);
                String purchaseInfoPackage = parsePurchaseInfoPackage(logLine);

                //If there is a next line and it is a bonus wheel entry then get the bonus wheel credit amount.
                int bonusWheelCreditAmount = 0;
                // The bounds check stops a marker on the last line from reading past the array. A
                // following line that is not a bonus entry yields 0.
                if ((i + 1) < logLines.length) {
                    bonusWheelCreditAmount = parseBonusWheelCreditAmount(logLines[i + 1]);
                }

                PurchaseInfo purchaseInfo = new PurchaseInfo(purchaseInfoPackage, dateString, bonusWheelCreditAmount);
                purchaseInfoList.add(purchaseInfo);
            }
        }

        return purchaseInfoList;
    }

    private static String parsePurchaseInfoPackage(String logLine) {
        // Example: a line ending in "[PURCHASE COMPLETE] arcade_package2, x" splits into a prefix
        // and " arcade_package2, x". Removing spaces gives "arcade_package2,x", and the first
        // comma field is "arcade_package2". A marker at the very end of the line leaves one
        // element, so the result is "".
        String[] purchaseCompleteLogLineArray = logLine.split("\\[PURCHASE COMPLETE\\]");

        if (purchaseCompleteLogLineArray.length > 1) {
            String purchaseCompleteString = purchaseCompleteLogLineArray[1];

            //Get rid of the whitespace
            purchaseCompleteString = purchaseCompleteString.replaceAll(" ", "");

            //The package name is the first comma separated value after the marker
            String[] purchaseInfoArray = purchaseCompleteString.split(",");
            if (purchaseInfoArray.length > 0) {
                return purchaseInfoArray[0];
            }
        }

        return "";
    }

    private static String parseDateTime(String logLine) {
        Pattern datePattern = Pattern.compile("(\\d{2}-\\d{2}-\\d{4} \\d{2}:\\d{2}:\\d{2})");
        Matcher dateMatcher = datePattern.matcher(logLine);

        if (dateMatcher.find()) {
            // Only the first timestamp on the line is used. With none found, the empty string
            // makes the PurchaseInfo constructor fall back to the current time.
            return dateMatcher.group(0);
        }

        return "";
    }

    private static int parseBonusWheelCreditAmount(String logLine) {
        if (logLine.contains("[BONUS GAME       ]")) {
            String[] bonusWheelValuesString = logLine.split("Winning Value:");
            if (bonusWheelValuesString.length > 1) {
                String bonusWheelAmount = bonusWheelValuesString[1];
                bonusWheelAmount = bonusWheelAmount.replace(" ", "");
                // Strips a carriage return left over from splitting on \n alone, so " 500\r"
                // becomes "500" and parses to 500. Anything else non-numeric makes
                // Integer.parseInt throw NumberFormatException, which propagates out of
                // CreateFromLogs.
                bonusWheelAmount = bonusWheelAmount.replaceAll("(\\r|\\n)", "");

                return Integer.parseInt(bonusWheelAmount);
            }
        }

        return 0;
    }
}
