package com.qualavel.sierra_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Used by Module.scanbarcode to check for an installed barcode scanner app before sending it the
 * SCAN intent, and to offer its store page when there is none.
 */
public class IntentIntegrator {

    static final String SCANNER_PACKAGE = "com.google.zxing.client.android";

    private final Activity activity;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    /** The package of the first installed app that answers the intent, or null if none does. */
    public String findTargetAppPackage(Intent intent) {
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> availableApps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (availableApps != null) {
            for (ResolveInfo info : availableApps) {
                if (info.activityInfo != null) {
                    return info.activityInfo.packageName;
                }
            }
        }
        return null;
    }

    /** Offers to open the scanner's store page. The caller ignores the returned dialog. */
    public AlertDialog showDownloadDialog() {
        AlertDialog.Builder download = new AlertDialog.Builder(activity);
        download.setTitle("Install Barcode Scanner?");
        download.setMessage("This application requires Barcode Scanner. Would you like to install it?");
        download.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=" + SCANNER_PACKAGE);
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // no store app on the device: nothing can be opened
                }
            }
        });
        download.setNegativeButton("No", null);
        return download.show();
    }
}
