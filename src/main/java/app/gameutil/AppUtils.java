package app.gameutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.nortavo.multiplayer.game.core.models.Country;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.common.Constants;

/**
 * Small Android helpers shared by sign-in and the Android dialogs.
 */
public class AppUtils {
    public static String[] predefinedMessages = Constants.chatMessages;
    /**
     * E-mail of the last Google account picked at sign-in; used when the Firebase user has none.
     */
    public static String userEmail;

    /**
     * "Guest" and four digits; UserProfile.isValidName rejects such names, so the user is asked
     * for a real one later.
     */
    public static String generateGuestName() {
        return "Guest" + (1000 + new Random().nextInt(9000));
    }

    /**
     * The user's ISO 3166 country, from the device locale.
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getUserCountryCode() {
        return getCountryCode();
    }

    /**
     * Every country with a dialing code, sorted by its name in the device language; the phone code
     * is written "+91".
     */
    public static List<Country> getCountryList() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String code : phoneUtil.getSupportedRegions()) {
            int phoneCode = phoneUtil.getCountryCodeForRegion(code);
            countries.add(new Country(new Locale("", code).getDisplayCountry(), code, "+" + phoneCode));
        }
        countries.sort(Comparator.comparing(Country::getName));
        return countries;
    }

    public static List<Country> getCountries() {
        return getCountryList();
    }

    /**
     * The bitmap cut to the largest centred circle.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A photo name starting "dp" is a guest avatar in the assets' guest folder; anything else is a
     * picture URL.
     */
    public static void loadImage(Context context, ImageView imageView, String photo) {
        if (photo == null || photo.isEmpty()) return;
        Object source = photo.startsWith("dp") ? Uri.parse("file:///android_asset/guest/" + photo) : photo;
        Glide.with(context).load(source).into(imageView);
    }
}
