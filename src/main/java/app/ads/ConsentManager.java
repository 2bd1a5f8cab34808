/*
 * Wraps the UMP consent information in one lazily created instance and answers whether ads may be
 * requested. requestConsent refreshes the consent info and then loads and shows the form if one is
 * required. The refresh-error path and the form-result path both report to the listener, and
 * either may set a form-error flag that canRequestAds treats as permission. The region check uses
 * the device locale's country, not a location lookup.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.gameutil.ErrorReporter;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide singleton around the UMP consent information. It decides whether ads may be
 * requested and runs the consent form flow.
 */
public class ConsentManager {
    private static ConsentManager instance;
    private final ConsentInformation consentInformation;
    /**
     * Country codes treated as the consent region: the EU codes plus IS, LI and NO. They are
     * matched against Locale country codes, which are upper-case two-letter values.
     */
    private static final List<String> euCountryCodes = Arrays.asList(
            "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GR", "HR",
            "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK",
            "IS", "LI", "NO");
    private boolean requestingConsent;
    /**
     * Set when the refresh or form step reports an error, and canRequestAds then allows ads even
     * inside the consent region. It is cleared at the start of each requestConsent and on an
     * error-free form result.
     */
    private boolean hasFormError;
    private String countryCode = null;

    private ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
        // Captured once, for logging only; isInEeaCountry reads the locale again on each call, so
        // later locale changes do affect it.
        countryCode = Locale.getDefault().getCountry();
        Log.d("GMAdsConsentManager", "GMAdsConsentManager: local country:" + countryCode);
    }

    /**
     * Synchronized so concurrent first calls build a single instance; any context passed after the
     * first call is ignored.
     */
    public synchronized static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    private void handleConsentFormResult(ConsentResultListener resultListener, FormError formError) {
        if (formError != null) {
            hasFormError = true;
            Log.d("GMAdsConsentManager", String.format("loadAndShowConsentFormIfRequired Error-> %s: %s",
                    formError.getErrorCode(), formError.getMessage()));
        } else {
            hasFormError = false;
        }
        resultListener.onResult(formError);
    }

    private void handleConsentFormError(ConsentResultListener resultListener, FormError
            formError) {
        // Only sets the flag, so a null error leaves an earlier value as it was; the listener
        // still receives the null.
        if (formError != null) {
            hasFormError = true;
            Log.d("GMAdsConsentManager", String.format("form error->%s: %s",
                    formError.getErrorCode(), formError.getMessage()));
        }
        resultListener.onResult(formError);
    }

    public boolean canRequestAds() {

        try {
            // Example: locale country "US" gives true whatever UMP says, while "DE" gives true
            // only if UMP allows requests or a form error was recorded. Any exception is logged
            // and reported as false.
            boolean canRequestAds = consentInformation.canRequestAds() || hasFormError;
            return isInEeaCountry() && canRequestAds || !isInEeaCountry();
        } catch (Exception e) {
            String msg = "canRequestAds:" + e.getMessage();
            ErrorReporter.getInstance().logError("GMAdsConsentManager", msg);
            return false;
        }
    }

    public void requestConsent(@NonNull Activity activity, @NonNull ConsentResultListener resultListener) {
        hasFormError = false;
        // The debug geography asks UMP to treat the device as being in the EEA for this request.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .build();
        ConsentRequestParameters params = new ConsentRequestParameters.
                Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        requestingConsent = true;

        // On success the form step runs; on failure the listener gets the error and no form is
        // shown.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> showConsentForm(activity, resultListener),
                formError -> handleConsentFormError(resultListener, formError));
    }

    public boolean isInEeaCountry() {
        String countryCode = Locale.getDefault().getCountry();
        if (euCountryCodes.contains(countryCode)) {
            return true;
        }
        return false;
    }

    private void showConsentForm(@NonNull Activity activity, @NonNull ConsentResultListener resultListener) {

        // UMP shows the form only when the consent status requires one; otherwise the callback
        // runs with a null error.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                formError -> handleConsentFormResult(resultListener, formError));
    }


    public void reset() {
    }

    public interface ConsentResultListener {

        void onResult(@Nullable FormError formError);
    }
}
