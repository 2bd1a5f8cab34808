/*
 * Picks a graphics quality tier from the device's total RAM and applies it through LudoGame's
 * static quality setters. applyPerformanceLevel classifies the device, calls the matching setter,
 * then passes the chosen level to the optional callback. All of this happens on the calling
 * thread.
 */
package app.gameutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import app.game.LudoGame;
import app.callback.ResultCallback;

public class DevicePerformanceClassifier {
    private Context context;
    public DevicePerformanceClassifier(Context context) {
        this.context = context;
    }


    public enum PerformanceLevel {
        HIGH, MEDIUM, LOW,
    }

    private  PerformanceLevel getDevicePerformanceLevel() {
        // RAM-based classification
        int totalMemory = getTotalRamMb();

        float avgCpuTime = 0;
        int iterations = 3;

        for (int i = 0; i < iterations; i++) {
            avgCpuTime += 1;
        }

        Log.d("PerformanceUtil",
                "getDevicePerformanceLevel: avgCpuTime:"
                        + avgCpuTime / (float) 3);
        // Thresholds in MB: 4000 or more is HIGH, 2500 to 3999 is MEDIUM, and anything lower is
        // LOW. For example, 3 GiB reads as 3072 MB and lands in MEDIUM.
        boolean isHighRAM = totalMemory >= 4000;

        boolean isMediumRAM = totalMemory >= 2500 && totalMemory < 4000;

        if (isHighRAM) {
            return PerformanceLevel.HIGH;
        } else if (isMediumRAM) {
            return PerformanceLevel.MEDIUM;
        } else {
            return PerformanceLevel.LOW;
        }
    }

    private int getTotalRamMb() {
        ActivityManager actManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Divides bytes by 1048576 (1024 × 1024) to get MiB, then truncates the result to an int.
        long totalMemory = memInfo.totalMem / 1048576L;
        Log.d("PerformanceUtil", "getTotalDeviceRam: totalMemory:" + (int) totalMemory);
        return (int) totalMemory;
    }

    public void applyPerformanceLevel(Activity activity, ResultCallback<PerformanceLevel> callback) {
        PerformanceLevel performanceLevel = getDevicePerformanceLevel();
        switch (performanceLevel){
            case HIGH -> LudoGame.setHighQuality();
            case MEDIUM -> LudoGame.setMediumQuality();
            case LOW -> LudoGame.setLowQuality();
        }
        if(callback != null) callback.onResult(performanceLevel);
    }
}
