/*
 * Runs a countdown kept in its own Preferences store, "schedulepointprefname", so it survives
 * restarts. startSchedule picks a random length, saves it with a start timestamp and clears the
 * collected flag. getRemainingTime derives what is left from those two stored values.
 * markCoinCollected zeroes the time and sets the flag, which lets the next startSchedule call
 * begin a new round.
 */
package app.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ScheduleTimer {

    // Formats milliseconds as hh:mm:ss
    public static String formatDuration(long millis) {
        // Hours are not capped at 24. For example, 3,723,000 ms gives 01:02:03 and 90,000,000 ms
        // gives 25:00:00.
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    public static long getRemainingTime() {
        Preferences prefs = Gdx.app.getPreferences("schedulepointprefname");
        long remainTime = prefs.getLong("scheduletimeremainkey", -1);
        long startTime = prefs.getLong("schedulepointstarttimkey", 0);
        // The result goes negative once the time has run out. For example, 28,800,000 ms saved and
        // started 1,000,000 ms ago gives 27,800,000. With nothing stored, the result is -1 minus
        // the current time.
        return remainTime - (System.currentTimeMillis() - startTime);
    }

    public static boolean isScheduled() {
        return Gdx.app.getPreferences("schedulepointprefname").getBoolean("scheulepointisscheduledss", false);
    }

    public static void startSchedule() {
        Preferences prefs = Gdx.app.getPreferences("schedulepointprefname");
        long remainingTime = prefs.getLong("scheduletimeremainkey", -1);
        boolean isCoinCollected = prefs.getBoolean("schedulepointiscoincolledted", true); //initially true
        // A new schedule starts only when no time is left and the previous coin was collected. The
        // collected flag defaults to true, so the very first call starts a timer.
        if (remainingTime <= 0 && isCoinCollected) {
            Random random = new Random();
            // nextInt(10) returns 0 to 9, so the length is 5 to 14 hours. For example, 3 gives 8
            // hours, or 28,800,000 ms, which still fits in an int.
            int number = random.nextInt(10);
            int hours = number + 5;
            int mills = hours * 60 * 60 * 1000;

            prefs.putLong("scheduletimeremainkey", mills).flush();
            prefs.putBoolean("schedulepointiscoincolledted", false).flush();
            prefs.putLong("schedulepointstarttimkey", System.currentTimeMillis()).flush();
            prefs.putBoolean("scheulepointisscheduledss", true).flush();
        }
    }

    public static void markCoinCollected() {
        Preferences prefs = Gdx.app.getPreferences("schedulepointprefname");
        prefs.putBoolean("schedulepointiscoincolledted", true).flush();
        prefs.putLong("scheduletimeremainkey", 0).flush();
    }

    public static void resetRemainingTime() {
        // Zeroes the time but leaves the collected flag alone, so startSchedule still waits for
        // markCoinCollected.
        Gdx.app.getPreferences("schedulepointprefname").putLong("scheduletimeremainkey", 0).flush();
    }
}
