/*
 * Persists settings and game state in a single libGDX Preferences store named "ludogdxPref",
 * reached through one lazily created shared instance. Model objects (ComputerMode, PrivateMode,
 * OnlineGame, CurrentMatchDetail) are written as JSON strings with libGDX Json and rebuilt on
 * read, while flags, counters and URLs use typed keys. Each setter flushes right away, so every
 * value is written as soon as the call returns. processAssetsCredential feeds a JSON document
 * through these setters and compares its version codes with the stored ones to raise the emoji and
 * theme refresh flags.
 */
package app.common;

import app.game.LudoGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.nortavo.multiplayer.game.core.models.ComputerMode;
import com.nortavo.multiplayer.game.core.models.OnlineGame;
import com.nortavo.multiplayer.game.core.models.PrivateMode;
import com.nortavo.multiplayer.game.core.models.multiplayer.CurrentMatchDetail;


public class PreferenceHelper {
    /**
     * The toast tag gets a "test" suffix when LudoGame.debugEnabled is set.
     */
    private static final String TAG = "PrefHelperCore" + (LudoGame.debugEnabled ? "test" : "");
    private static PreferenceHelper instance;

    private Preferences prefs;

    /**
     * The constructor is private so that only getInstance creates the object. Gdx.app must exist
     * by then because the store is opened here.
     */
    private PreferenceHelper() {
        prefs = Gdx.app.getPreferences("ludogdxPref");
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    public void setLocalMultiMode(ComputerMode localMultiMode) {
        // Each setter's key must match the key its getter reads. Here getLocalMultiMode reads this
        // same string.
        prefs.putString("localmultimodehshsa", new Json().toJson(localMultiMode));
        prefs.flush();
    }

    public void setOnlineMultiMode(PrivateMode onlineMultiMode) {
        prefs.putString("onlinemultimodehshsahgs", new Json().toJson(onlineMultiMode));
        prefs.flush();
    }

    public void setPrivateOnlineMultiMode(PrivateMode privateMultiMode) {
        prefs.putString("privateonlinemultimodehshsa", new Json().toJson(privateMultiMode));
        prefs.flush();
    }

    public void setSelectedKey(String selectedKey) {
        prefs.putString("selectedKey", selectedKey);
        prefs.flush();
    }

    public void setSoundOn(boolean soundOn) {
        prefs.putBoolean("isSounOnsetting", soundOn);
        prefs.flush();
    }

    public ComputerMode getComputerMode() {
        // When the key is absent, returns a new ComputerMode, so a first run gets defaults rather
        // than null.
        String json = prefs.getString("compuetmodeplayjnjdj", null);
        if (json != null) {
            return new Json().fromJson(ComputerMode.class, json);
        }
        return new ComputerMode();
    }

    public OnlineGame getOnlineGame() {
        // Unlike the other model getters, an absent or empty value returns null, which callers can
        // read as "no saved online game".
        String json = prefs.getString("currentonlinegameplayetextgsd", "");
        if (!json.isEmpty()) {
            return new Json().fromJson(OnlineGame.class, json);
        }
        return null;
    }

    public CurrentMatchDetail getCurrentMatchDetail() {
        // When nothing was saved, the empty default leads to a fresh CurrentMatchDetail.
        String json = prefs.getString("currentMatchDetailshbjsd", "");
        if (!json.isEmpty()) {
            return new Json().fromJson(CurrentMatchDetail.class, json);
        }
        return new CurrentMatchDetail();
    }

    public ComputerMode getLocalMultiMode() {
        String json = prefs.getString("localmultimodehshsa", null);
        if (json != null) {
            return new Json().fromJson(ComputerMode.class, json);
        }
        return new ComputerMode();
    }

    public PrivateMode getOnlineMultiMode() {
        String json = prefs.getString("onlinemultimodehshsahgs", null);
        if (json != null) {
            return new Json().fromJson(PrivateMode.class, json);
        }
        return new PrivateMode();
    }

    public PrivateMode getPrivateOnlineMultiMode() {
        String json = prefs.getString("privateonlinemultimodehshsa", null);
        if (json != null) {
            return new Json().fromJson(PrivateMode.class, json);
        }
        return new PrivateMode();
    }

    /**
     * Parses the assets credential json and stores its values.
     *
     * @param json the assets credential json
     */
    public void processAssetsCredential(String json) {
        // Null or empty input skips all writes and shows a toast instead.
        if (json != null && !json.isEmpty()) {
            try {
                // Each setter flushes on its own. If a later field is missing and getString or
                // getInt throws, the values stored before it remain saved.
                JsonValue jsonValue = new JsonReader().parse(json);
                setEmojiPack(jsonValue.getString("emoji"));
                setLinkUrl(jsonValue.getString("ltgu"));
                setPageUrl(jsonValue.getString("pagt"));
                int emojiVersionCode = jsonValue.getInt("emojiVersionCode");
                // Stored codes default to -1, so any first code of 0 or more triggers a refresh.
                // For example, with 3 stored, an incoming 4 stores 4 and sets the flag, while an
                // incoming 3 leaves both untouched.
                if (emojiVersionCode > getEmojiSyncVersionCode()) {
                    setEmojiSyncVersionCode(emojiVersionCode);
                    setEmojiRefreshStatus(true);
                }
                int themeVersionCode = jsonValue.getInt("themeVersionCode");
                if (themeVersionCode > getThemeSyncVersionCode()) {
                    setThemeSyncVersionCode(themeVersionCode);
                    setThemeRefreshStatus(true);
                }
            } catch (Exception ex) {
                // Parse and missing-field failures are reported as a long toast rather than
                // rethrown.
                String msg = "processAssetsCredential: Exception:" + ex.getMessage();
                ToastHelper.getInstance().showLongToast(TAG, msg);
            }
        } else {
            ToastHelper.getInstance().showLongToast(TAG, "processAssetsCredential: json string is empty");
        }
    }

    public void setComputerMode(ComputerMode mode) {
        prefs.putString("compuetmodeplayjnjdj", new Json().toJson(mode));
        prefs.flush();
    }

    public void setPageUrl(String url) {
        // putString returns the Preferences object, so flush chains onto the same call.
        prefs.putString("asesboajnxgpat", url).flush();
    }

    public void setLinkUrl(String url) {
        prefs.putString("wtupbabludorq223xvn", url).flush();
    }

    public void setPromotionAds(String promotionAds) {
        prefs.putString("promotionaladstxtjnwefj", promotionAds).flush();
    }

    public void setShowInApp(boolean showInApp) {
        prefs.putBoolean("showinappadjghhf", showInApp).flush();
    }

    public void setThemeRefreshStatus(boolean status) {
        prefs.putBoolean("themerefresstatusnjfd", status).flush();
    }

    public void setThemeSyncVersionCode(int versionCode) {
        prefs.putInteger("themesyncversioncodehh", versionCode).flush();
    }

    public void setTutPlayed(boolean tutPlayed) {
        prefs.putBoolean("istutplayedhjhs", tutPlayed).flush();
    }

    public String getEmojiPack() {
        return prefs.getString("bxjsnnwyip55vzmqyoaff", "");
    }

    public int getAppOpenCount() {
        return prefs.getInteger("appopencountludogdx", 0);
    }

    public int getEmojiSyncVersionCode() {
        // -1 means no emoji version has been synced yet, so any real code counts as newer in
        // processAssetsCredential.
        return prefs.getInteger("emojisyncversioncodejbsbjs", -1);
    }

    public String getPageUrl() {
        return prefs.getString("asesboajnxgpat", "");
    }

    public String getLinkUrl() {
        return prefs.getString("wtupbabludorq223xvn", "");
    }

    public String getPromotionAds() {
        return prefs.getString("promotionaladstxtjnwefj", "");
    }

    public String getSelectedKey() {
        return prefs.getString("selectedKey", "default");
    }

    public boolean isShowInApp() {
        return prefs.getBoolean("showinappadjghhf", false);
    }

    public int getThemeSyncVersionCode() {
        return prefs.getInteger("themesyncversioncodehh", -1);
    }

    public boolean isSoundOn() {
        // Sound counts as on until false has been stored through setSoundOn.
        return prefs.getBoolean("isSounOnsetting", true);
    }

    public boolean isTutPlayed() {
        return prefs.getBoolean("istutplayedhjhs", false);
    }

    public void setEmojiPack(String emojiPack) {
        prefs.putString("bxjsnnwyip55vzmqyoaff", emojiPack).flush();
    }

    public void setAppOpenCount(int openCount) {
        prefs.putInteger("appopencountludogdx", openCount).flush();
    }

    public void setOnlineGame(OnlineGame game) {
        prefs.putString("currentonlinegameplayetextgsd", new Json().toJson(game)).flush();
    }

    public void setCurrentMatchDetail(CurrentMatchDetail detail) {
        prefs.putString("currentMatchDetailshbjsd", new Json().toJson(detail)).flush();
    }

    public void setEmojiRefreshStatus(boolean status) {
        prefs.putBoolean("emojirefreshstatushcbdhchs", status).flush();
    }

    public void setEmojiSyncVersionCode(int versionCode) {
        prefs.putInteger("emojisyncversioncodejbsbjs", versionCode).flush();
    }
}
