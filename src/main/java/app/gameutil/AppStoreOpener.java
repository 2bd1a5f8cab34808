/*
 * Opens a link off the main thread and prefers the app in package com.android.vending when that
 * app can handle the link. The constructor creates a progress dialog and shows it on the UI thread
 * through MainActivity. doInBackground finds which activities can view the first link.
 * onPostExecute closes the dialog and then starts either the intent pinned to the store or a plain
 * view intent. launchTarget reads url, intent and isPlayStoreOnThisDevice, which doInBackground
 * set earlier; AsyncTask makes those values visible in onPostExecute.
 */
package app.gameutil;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.testing.game.MainActivity;

import java.util.List;

public class AppStoreOpener extends AsyncTask<String,Void,String> {

    private ProgressDialog progressDialog;
    private Context context;
    String url;
    Intent intent;
    /**
     * Set only in doInBackground, when a resolver from the store package is found. While it is
     * false, launchTarget opens the link with an unpinned intent and the system picks the handler.
     */
    boolean isPlayStoreOnThisDevice = false;

    public AppStoreOpener(Context context) {
        this.context = context;
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please Wait...");
            MainActivity activity = MainActivity.getInstance();
            activity.runOnUiThread(() -> {
                // Show the progress dialog here
                showProgress(activity);
            });
        }catch (Exception e){
        }
    }

    private void showProgress(MainActivity activity) {
        if(activity.isActive()) progressDialog.show();
    }

    private void launchTarget(MainActivity activity) {
        // Nothing is started unless MainActivity reports itself active; the dialog in showProgress
        // follows the same check.
        if (activity.isActive()) {
            if (!isPlayStoreOnThisDevice) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(i);
            } else {
                context.startActivity(intent);
            }
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... links) {
        // This code will run on a background thread

        try {
            // Only the first argument is used, so execute is called with the link as its first
            // value.
            url = links[0];
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo info : activities) {
                if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    ActivityInfo activity = info.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    // Setting the component pins the intent to the store activity, so no chooser
                    // appears. The loop stops at the first matching resolver.
                    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(name);
                    isPlayStoreOnThisDevice = true;
                    break;
                }

            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().recordException(ex);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // This code will run on the UI thread
        // Dismiss the progress dialog
        try {
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }catch (Exception e){

        }

        try {
            MainActivity activity = MainActivity.getInstance();
            activity.runOnUiThread(() -> {
                launchTarget(activity);
            });
        }catch (Exception ex){
            ErrorReporter.getInstance().recordException(ex);
        }
    }
}
