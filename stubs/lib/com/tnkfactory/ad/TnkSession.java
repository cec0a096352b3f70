// Stand-in for the Tnk offerwall SDK (an ad service, not served): a dialog listing a few install ads of its own.
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class TnkSession {
    /** The stand-in's ads: title, points, package to install. */
    private static final String[][] ADS = {
            {"Puzzle Garden", "300", "com.example.puzzlegarden"},
            {"Daily Quiz", "150", "com.example.dailyquiz"},
            {"Step Counter", "500", "com.example.stepcounter"},
    };

    private static String sUserName;

    /** The app's user the rewards are credited to. */
    public static void setUserName(Context context, String userName) {
        sUserName = userName;
    }

    /** Shows the offerwall; picking an ad opens its store page. */
    public static void showAdList(final Activity activity) {
        String[] items = new String[ADS.length];
        for (int i = 0; i < ADS.length; i++) {
            items[i] = ADS[i][0] + "  +" + ADS[i][1] + "P";
        }
        new AlertDialog.Builder(activity)
                .setTitle("Tnk (" + sUserName + ")")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ADS[which][2]));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no store on this device
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
