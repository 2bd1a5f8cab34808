/*
 * Fragment that hosts the LudoGame view through libGDX, with an AdMob banner in adView.
 * onCreateView builds the game view from MainActivity's instance and game config and adds it to
 * gameContainer. onViewCreated hides the banner when consent forbids ads or the user is premium.
 * Otherwise it attaches a listener that logs load results to analytics, and posts loadBanner so it
 * runs after layout. setBannerVisibility lets other code show or hide the banner later.
 */
package com.testing.game;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ads.AdListenerAdapter;
import app.ads.ConsentManager;
import app.ui.binding.GameFragmentBinding;
import app.game.LudoGame;
import app.gameutil.AppPreferences;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public class GameFragment extends AndroidFragmentApplication {
    GameFragmentBinding binding;
    /**
     * The adaptive size is set only on the first loadBanner call; later loads reuse it.
     */
    private boolean bannerSized = false;

    private void applyVisibility(int visibility) {
        // Skips the change when the binding has not been created.
        if (binding != null) {
            binding.adView.setVisibility(visibility);
        }
    }

    public void setBannerVisibility(int visibility) {
        // Returns quietly when the fragment is hidden or detached; otherwise it posts the change
        // to the UI thread, so callers on other threads can use it.
        if (!isVisible() || getActivity() == null || getContext() == null) return;
        getActivity().runOnUiThread(() -> applyVisibility(visibility));
    }

    private void loadBanner() {
        if (!bannerSized) {
            // The adaptive banner size is computed from adView's current width, so this needs a
            // laid-out view.
            AdSize adSize =
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(),
                    binding.adView.getWidth());
            binding.adView.setAdSize(adSize);
            bannerSized = true;
        }
        binding.adView.loadAd(new AdRequest.Builder().build());
        // Each load request, first or repeated, logs an AdBannerRequest event.
        MainActivity.getInstance().logEvent("AdBannerRequest", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = GameFragmentBinding.inflate(inflater, container, false);

        // initializeForView wraps the game and config into the Android view that renders it.
        View gameView = initializeForView(new LudoGame(MainActivity.getInstance()),
            MainActivity.getInstance().getGameConfig());
        binding.gameContainer.addView(gameView);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Consent is read through MainActivity's instance rather than this fragment's context.
        boolean canRequestAds = ConsentManager.getInstance(MainActivity.getInstance()).canRequestAds();
        boolean isPremium = AppPreferences.getInstance().isPremiumUser();
        // Either condition alone hides the banner, and no ad is requested.
        if (!canRequestAds || isPremium) {
            binding.adView.setVisibility(View.GONE);
        } else {
            binding.adView.setAdListener(new AdListenerAdapter() {
                @Override
                public void onAdLoaded() {
                    Log.d("GdxGameFragment", "Ad successfully loaded");
                    MainActivity.getInstance().logEvent("AdBannerLoaded", "");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Joins domain, numeric code and message into one string, sent both to the log
                    // and to the AdBannerFailed event.
                    String errorMsg = String.format("domain: %s, code: %d, message: %s",
                        adError.getDomain(), adError.getCode(), adError.getMessage());

                    Log.d("GdxGameFragment", "Ad failed to load: " + errorMsg);

                    MainActivity.getInstance().logEvent("AdBannerFailed", errorMsg);
                }
            });
            // Posting defers loadBanner until adView has been measured, so getWidth in loadBanner
            // returns the laid-out width.
            binding.adView.post(this::loadBanner);
        }
    }

    public static GameFragment newInstance() {
        return new GameFragment();
    }
}
