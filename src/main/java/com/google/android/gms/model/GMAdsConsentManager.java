/*
 * Gathers ad consent through the consent SDK and reports the outcome to a caller's listener.
 * gatherConsent starts a consent info update; on success loadConsentForm either reports at once
 * when ads may already be requested or hands a status callback to the SDK form manager, while a
 * failed update reports its error directly. Both error paths set isErrorOccured, which
 * canRequestAds treats as permission to request ads, and one shared instance keeps that flag
 * between calls.
 */
package com.google.android.gms.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzbl;
import com.google.android.gms.internal.consent_sdk.zzbn;
import com.google.android.gms.internal.consent_sdk.zzcr;

import t8.c_2;
import t8.d_2;
import t8.e_2;

public class GMAdsConsentManager {
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(e_2 error);
    }

    private static final String TAG = "GMAdsConsentManager";

    private boolean isRequestConsentInfoUpdateCalled = false;
    private static GMAdsConsentManager instance;

    private boolean isErrorOccured;
    private final c_2 consentInformation;

    /**
     * The first call creates the instance from its context; later calls return that instance and
     * ignore their context argument.
     */
    public static GMAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GMAdsConsentManager(context);
        }
        return instance;
    }

    private GMAdsConsentManager(Context context) {
        consentInformation = zza.zza(context).zzb();
    }

    /**
     * True when the consent information allows ad requests or when the latest gathering ended with
     * an error, so an error does not block ads.
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds() || isErrorOccured;
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == c_2.c_3.REQUIRED;
    }

    public void gatherConsent(
            Activity activity, GMAdsConsentManager.OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        // Cleared first so that a failure left over from an earlier run does not carry into this
        // one.
        isErrorOccured = false;
        t8.a_2.a_3 debugSettingsBuilder = new t8.a_2.a_3(activity);
        debugSettingsBuilder.c = 1;
        t8.a_2 debugSettings = debugSettingsBuilder.a();

        d_2.a_2 paramsBuilder = new d_2.a_2();
        paramsBuilder.a = debugSettings;
        d_2 params = new d_2(paramsBuilder);

        isRequestConsentInfoUpdateCalled = true;
        // Success continues to loading the form; failure passes the error to onConsentFormResult,
        // which sets the flag and calls the listener.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> runGatherConsent(this, activity, onConsentGatheringCompleteListener),
                error -> handleConsentFormResult(this, onConsentGatheringCompleteListener, error));
    }

    public void resetConsentForm() {
    }

    private void loadConsentForm(final Activity activity, final GMAdsConsentManager.OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        t8.b_2.a_2 onConsentFormStatus =
                error -> handleConsentInfoResult(this, onConsentGatheringCompleteListener, error);
        // When ads may already be requested, the status callback receives null at once, so
        // onConsentInfoResult clears the error flag and the listener receives null.
        if (zza.zza(activity).zzb().canRequestAds()) {
            onConsentFormStatus.a(null);
        } else {
            zzbn formManager = zza.zza(activity).zzc();

            zzcr.zza();
            // The status callback is both wrapped in this listener and passed to zzb directly, so
            // results reported either way reach handleConsentInfoResult.
            zzbl loadListener = new zzbl(activity, onConsentFormStatus);
            formManager.zzb(loadListener,
                    onConsentFormStatus::a);
        }
    }

    public void showPrivacyOptionsForm(Activity activity, t8.b_2.a_2 onConsentFormDismissedListener) {
        zza.zza(activity)
                .zzc()
                .zze(activity, onConsentFormDismissedListener);
    }

    /**
     * Only a non-null error changes the flag here; a null result leaves the flag as it was before
     * the listener is called.
     */
    private void onConsentFormResult(GMAdsConsentManager.OnConsentGatheringCompleteListener onConsentGatheringCompleteListener, e_2 error) {
        if (error != null) {
            isErrorOccured = true;
            Log.d(TAG, String.format("form error->%s: %s", error.a, error.b));
        }
        onConsentGatheringCompleteListener.consentGatheringComplete(error);
    }

    private void onConsentInfoResult(GMAdsConsentManager.OnConsentGatheringCompleteListener onConsentGatheringCompleteListener, e_2 error) {
        if (error != null) {
            isErrorOccured = true;
            Log.d(
                    TAG,
                    String.format(
                            "loadAndShowConsentFormIfRequired Error-> %s: %s", error.a, error.b));
        } else {
            isErrorOccured = false;
        }
        onConsentGatheringCompleteListener.consentGatheringComplete(error);
    }

    /**
     * These static wrappers let the lambdas in gatherConsent and loadConsentForm pass the instance
     * explicitly into the private handlers.
     */
    public static void runGatherConsent(GMAdsConsentManager instance, Activity activity, OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        instance.loadConsentForm(activity, onConsentGatheringCompleteListener);
    }

    public static void handleConsentFormResult(GMAdsConsentManager instance, GMAdsConsentManager.OnConsentGatheringCompleteListener onConsentGatheringCompleteListener, e_2 error) {
        instance.onConsentFormResult(onConsentGatheringCompleteListener, error);
    }

    public static void handleConsentInfoResult(GMAdsConsentManager instance, GMAdsConsentManager.OnConsentGatheringCompleteListener onConsentGatheringCompleteListener, e_2 error) {
        instance.onConsentInfoResult(onConsentGatheringCompleteListener, error);
    }
}
