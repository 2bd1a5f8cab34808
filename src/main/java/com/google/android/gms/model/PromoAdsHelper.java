/*
 * Holds promotional game listings: an access key plus a list of game entries, each with an id,
 * name, cover image, description, redirect link, package name and visibility flag. PROMOTEXT is a
 * built-in JSON sample whose keys are spelled exactly like the public fields, access_key and games
 * at the top and the seven Games fields inside each entry. The no-argument constructors and public
 * setters let an instance be created empty and filled field by field. The argument constructors
 * set every field at once. Games is a non-static inner class, so each Games object belongs to an
 * enclosing PromoAdsHelper instance.
 */
package com.google.android.gms.model;

import java.util.List;

public class PromoAdsHelper {


    /**
     * JSON text with a placeholder access key and three game entries that differ only in id (101,
     * 102, 103); all three have visibility 1 and an empty description and package_name.
     */
    public static final String PROMOTEXT = "{\n" +
            "  \"access_key\": \"YOUR_ACCESS_KEY\",\n" +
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
    /**
     * Public and named like the JSON key, but getAccessCode and setAccessCode read and write it
     * under a different name, so code that works by accessor name sees AccessCode rather than
     * access_key.
     */
    public String access_key;

    /**
     * Stays null until a constructor or setGames supplies a list; no empty default list is
     * created.
     */
    public List<Games> games;

    public PromoAdsHelper(){

    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show through
     * getGames.
     */
    public PromoAdsHelper(String access_key, List<Games> games) {
        this.access_key = access_key;
        this.games = games;
    }

    public String getAccessCode(){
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
     * Being non-static, it needs an outer instance to be created, as in helper.new Games(...);
     * from a static context or another class, a bare new Games() does not compile.
     */
    public class Games{
        public String  id,
                name,
                cover_image,
                description,
                redirect_url,
                package_name;

        /**
         * Mirrors the integer visibility key, which is 1 in every PROMOTEXT entry; nothing in this
         * class reads it to decide what is shown.
         */
        public int visibility;

        public Games(String id, String name, String cover_image, String description, String redirect_url, String package_name, int visibility) {
            this.id = id;
            this.name = name;
            this.cover_image = cover_image;
            this.description = description;
            this.redirect_url = redirect_url;
            this.package_name = package_name;
            this.visibility = visibility;
        }

        /**
         * Leaves every string null and visibility at 0 until the setters fill them.
         */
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
