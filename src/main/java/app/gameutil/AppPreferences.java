/*
 * Keeps the game's locally stored settings in one private SharedPreferences file, reached through
 * a lazily created singleton. Flags and numbers are stored directly. Token, statistics,
 * pending-write and profile objects are turned into JSON with libGDX Json and parsed again on
 * every read. Each getter returns a default when nothing is stored. Each setter writes with
 * apply(), so the new value can be read at once while the disk write finishes in the background.
 */
package app.gameutil;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.Constants;

import com.badlogic.gdx.utils.Json;
import com.nortavo.multiplayer.game.core.models.FirebaseTokenDetails;
import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.nortavo.multiplayer.game.core.models.StatsPendingWrite;
import com.nortavo.multiplayer.game.core.models.UserProfile;
import com.testing.game.MyApp;

import app.game.LudoGame;

public class AppPreferences {
	private final static String tag = "PrefHelper" + (LudoGame.debugEnabled ? "test" : "");

    private static AppPreferences instance;


   public final  SharedPreferences prefs;

    /**
     * The Context argument is not used; the file is always opened from the MyApp application
     * instance. The constructor also assigns instance itself, so getInstance returns this object
     * from then on.
     */
    private AppPreferences(Context context) {
        instance = this;
       prefs = MyApp.getInstance().getSharedPreferences("ludopreferencesjhjfjd", Context.MODE_PRIVATE);
    }


    public static AppPreferences getInstance() {
        if(instance == null) instance = new AppPreferences(MyApp.getInstance());
        return instance;
    }

    public  FirebaseTokenDetails getTokenDetails() {
        // A new Json parser is made on each call. If parsing yields null, an empty
        // FirebaseTokenDetails is returned instead, so this method does not hand back null.
        FirebaseTokenDetails details = new Json().fromJson(FirebaseTokenDetails.class, prefs.getString("", ""));
        if (details == null) details = new FirebaseTokenDetails();
        return details;
    }

    public  LudoStatisticsFirestore getStatistics() {
       String json = prefs.getString("setludostatsfirestorejnkqzbkvpud", "");
        // With nothing stored, the statistics come from Constants.createStatistics(). That default
        // is not written back, so each call builds a new one until setStatistics saves a value.
        if (json == null || json.isEmpty()) return Constants.createStatistics();//initialize stats firestore
        return new Json().fromJson(LudoStatisticsFirestore.class, json);
    }

    public  StatsPendingWrite getStatsPendingWrite() {
       String json = prefs.getString("statspendingwriteskjqgtkxvys", "");
        if (json == null || json.isEmpty()) return new StatsPendingWrite();
        return new Json().fromJson(StatsPendingWrite.class, json);
    }

    public  UserProfile getUserProfile() {
        String json = prefs.getString("userfirestoreqpmzgeisb", "");
        // Only emptiness is checked; because getString is given a non-null default, a missing key
        // comes back as the empty string and yields a blank UserProfile.
        if (json.isEmpty()) return new UserProfile();
        return new Json().fromJson(UserProfile.class, json);
    }

    public void setTesterIds(String[] ids) {
        if(ids == null)return;
        // Every id is followed by '~', the last one included: {"a", "b"} is stored as "a~b~" and
        // an empty array stores "". A null array returns before any edit, so the earlier value
        // stays.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            sb.append(ids[i]);
            sb.append("~");
        }
        prefs.edit().putString("testeridskjfkjdkpuurqbbiz", "" + sb.toString()).apply();
    }

    public int getDeprecatedVersionCode() {
        // Returns 125 while no code has been stored.
        return prefs.getInt("gamedepricateversioncode", 125);
    }

    public boolean isFirstTimeUser() {
        return prefs.getBoolean("isfirsttimeusershsbs", false);
    }

    public String getPrivacyPolicyUrl() {
        // Falls back to a built-in default address until setPrivacyPolicyUrl stores one.
        return prefs.getString("privacypolicyurlhjvxh", "https://legal.example/");
    }

    public boolean isPremiumUser() {
        return prefs.getBoolean("jsisPremiumUserhgsh", false);
    }

    public void setTokenDetails(FirebaseTokenDetails details) {
        prefs.edit().putString("", new Json().toJson(details)).apply();
    }

    public void setDeprecatedVersionCode(int code) {
        prefs.edit().putInt("gamedepricateversioncode", code).apply();
    }

    public void setFirstTimeUser(boolean isFirstTimeUser) {
        prefs.edit().putBoolean("isfirsttimeusershsbs", isFirstTimeUser).apply();
    }

    public void setPremiumUser(boolean isPremiumUser) {
        prefs.edit().putBoolean("jsisPremiumUserhgsh", isPremiumUser).apply();
    }

    public void setStatistics(LudoStatisticsFirestore stats) {
        prefs.edit().putString("setludostatsfirestorejnkqzbkvpud", new Json().toJson(stats)).apply();
    }

    public void setPrivacyPolicyUrl(String url) {
        prefs.edit().putString("privacypolicyurlhjvxh", url).apply();
    }
    public void setStatsPendingWrite(StatsPendingWrite stats) {
        prefs.edit().putString("statspendingwriteskjqgtkxvys", new Json().toJson(stats)).apply();
    }

    public void setUserProfile(UserProfile userProfile) {
        prefs.edit().putString("userfirestoreqpmzgeisb", new Json().toJson(userProfile)).apply();
    }
}
