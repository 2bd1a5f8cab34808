/*
 * Answers whether an app package is installed. The PackageManager lookup runs on a new thread, and
 * positive answers are kept in a static synchronized map. isAppInstalled returns cached hits at
 * once. Otherwise it queues the name, starts checkNext and returns whatever the cache holds at
 * that moment, so the real answer comes through the callback. The callback is a single field of
 * the singleton, so a newer call replaces it for any lookup that is still running.
 */
package app.gameutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

import app.callback.ResultCallback;

public class PackageInstallChecker {
    private static PackageInstallChecker instance;
    /**
     * Only true results are stored, so a missing package is looked up again on every call.
     */
    public static Map<String,Boolean> installedCache = Collections.synchronizedMap(new HashMap<>());
    private ResultCallback<Boolean> callback;
    private PackageInstallChecker() {
        // Runs only when getInstance first builds the singleton.
        installedCache.clear();
    }

    public static PackageInstallChecker getInstance(){
        if(instance == null){
            instance = new PackageInstallChecker();
        }

        return instance;
    }

    private void checkNext(Context context, Queue<String> appToSearch) {




        new Thread(){

            @Override
            public void run(){
                Log.d("PackageInstallChecker", "run: ");
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = null;
                try {
                    // Each thread handles one name. While names remain, it calls checkNext again,
                    // which starts another thread. On success, only the thread that empties the
                    // queue reports, using the cache entry for the last name.
                    String appName = appToSearch.poll();

                    // The ApplicationInfoFlags overload exists from API 33; older releases use the
                    // overload that takes int flags.
                    if(Build.VERSION.SDK_INT >= 33){
                        appInfo =  pm.getApplicationInfo(appName,PackageManager.ApplicationInfoFlags.of(0));
                    }else{
                        appInfo = pm.getApplicationInfo(appName, 0);
                    }

                    Log.d("PackageInstallChecker", "run: "+appInfo.packageName);
                    if(Objects.equals(appName, appInfo.packageName)){
                        installedCache.put(appName,true);
                    }
                    if(appToSearch.size() > 0){
                        checkNext(context,appToSearch);
                    }else {
                        Log.d("PackageInstallChecker", "run.else: "+appInfo.packageName);
                        if(callback != null){
                            callback.onResult(Boolean.TRUE.equals(installedCache.get(appName)));
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is not found reports false and ends the chain, even if more
                    // names are still queued.
                    if(callback != null){
                        callback.onResult(false);
                    }
                }
            }
        }.start();

    }


    public  boolean isAppInstalled(Context context, String packageName, ResultCallback<Boolean> callback) {
        this.callback = callback;
        try {
            if(Boolean.TRUE.equals(installedCache.get(packageName))){
                Log.d("PackageInstallChecker", "checkAppIsInstall: "+ true);
                if(callback!=null)
                callback.onResult(true);
                return true;
            }
            Queue<String> queue = new LinkedList<>();
            queue.add(packageName);
            checkNext(context,queue);
            return Boolean.TRUE.equals(installedCache.get(packageName));
        } catch (Exception e) {
            Log.d("PackageInstallChecker", "checkAppIsInstall: "+ e.getMessage());
        }

        return false;
    }

}
