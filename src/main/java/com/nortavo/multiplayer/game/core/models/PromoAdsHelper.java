/*
 * Models a promotion list: an access_key plus a list of Games entries, each with an id, name,
 * cover image, description, redirect link, package name and visibility. PROMOTEXT is a built-in
 * JSON text of the same shape, with three game entries whose keys match the field names of this
 * class and of Games. The class holds no parsing code, so anything that loads PROMOTEXT must map
 * the keys onto fields by name.
 */
package com.nortavo.multiplayer.game.core.models;

import java.util.List;

public class PromoAdsHelper {
    /**
     * The field name, not the getAccessCode and setAccessCode accessor names, matches the
     * access_key key in PROMOTEXT.
     */
    String access_key;
    /**
     * Null after the no-argument constructor until setGames or the two-argument constructor sets
     * it.
     */
    List<Games> games;

    /**
     * Every entry in this text has visibility 1 and empty description and package_name strings.
     */
    public static final String PROMOTEXT = "{\n" +
            "  \"access_key\": \"hjhj\",\n" +
            "  \"games\": [\n" +
            "    {\n" +
            "      \"id\": \"101\",\n" +
            "      \"name\": \"Chess\",\n" +
            "      \"cover_image\": \"https://promo.example/promo_content/main/chess_promo_gif.gif\",\n" +
            "      \"description\": \"\",\n" +
            "      \"redirect_url\": \"https://play.google.com/store/apps/details?id=com.chess.multiplayer&referrer=utm_source%3DLudo Game%26utm_medium%3Dicon%26utm_content%3DLudo Game\",\n" +
            "      \"package_name\": \"\",\n" +
            "      \"visibility\": 1\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"102\",\n" +
            "      \"name\": \"Chess\",\n" +
            "      \"cover_image\": \"https://promo.example/promo_content/main/chess_promo_gif.gif\",\n" +
            "      \"description\": \"\",\n" +
            "      \"redirect_url\": \"https://play.google.com/store/apps/details?id=com.chess.multiplayer&referrer=utm_source%3DLudo Game%26utm_medium%3Dicon%26utm_content%3DLudo Game\",\n" +
            "      \"package_name\": \"\",\n" +
            "      \"visibility\": 1\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"103\",\n" +
            "      \"name\": \"Chess\",\n" +
            "      \"cover_image\": \"https://promo.example/promo_content/main/chess_promo_gif.gif\",\n" +
            "      \"description\": \"\",\n" +
            "      \"redirect_url\": \"https://play.google.com/store/apps/details?id=com.chess.multiplayer&referrer=utm_source%3DLudo Game%26utm_medium%3Dicon%26utm_content%3DLudo Game\",\n" +
            "      \"package_name\": \"\",\n" +
            "      \"visibility\": 1\n" +
            "    }\n" +
            "  ]\n" +
            "}";

    public PromoAdsHelper() {
    }

    public PromoAdsHelper(String access_key, List<Games> games) {
        this.access_key = access_key;
        this.games = games;
    }

    public String getAccessCode() {
        return access_key;
    }

    public List<Games> getGames() {
        return games;
    }

    public void setAccessCode(String access_key) {
        this.access_key = access_key;
    }

    public void setGames(List<Games> games) {
        this.games = games;
    }

    /**
     * Static so it can be built without an enclosing PromoAdsHelper. The no-argument constructor
     * leaves every string null and visibility 0.
     */
    public static class Games {
        String id;
        String name;
        String cover_image;
        String description;
        String redirect_url;
        String package_name;
        /**
         * Stored as an int, matching the numeric visibility values in PROMOTEXT.
         */
        int visibility;

        /**
         * Parameters follow the same order as the keys of each entry in PROMOTEXT.
         */
        public Games(String id, String name, String cover_image, String description, String redirect_url, String package_name, int visibility) {
            this.id = id;
            this.name = name;
            this.cover_image = cover_image;
            this.description = description;
            this.redirect_url = redirect_url;
            this.package_name = package_name;
            this.visibility = visibility;
        }

        public Games() {
        }

        public String getCover_image() {
            return cover_image;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getRedirect_url() {
            return redirect_url;
        }

        public int getVisibility() {
            return visibility;
        }

        public void setCover_image(String cover_image) {
            this.cover_image = cover_image;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public void setRedirect_url(String redirect_url) {
            this.redirect_url = redirect_url;
        }

        public void setVisibility(int visibility) {
            this.visibility = visibility;
        }
    }
}
