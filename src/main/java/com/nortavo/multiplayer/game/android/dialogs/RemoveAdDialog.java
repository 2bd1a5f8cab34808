/*
 * Offers three subscription plans for removing ads and reports whether one was picked. onAttach
 * takes the hosting activity as BillingCallbacks. onViewCreated loads the player's avatar, asks
 * that host for subscription product details so onPricesLoaded can put prices on the weekly,
 * monthly and yearly buttons, and wires those buttons to purchase. purchase sets purchased,
 * forwards the product id to the host and dismisses. onDismiss then passes purchased to the
 * ResultCallback set by the caller: a cancel reports false and a plan choice reports true, whether
 * or not billing later succeeds.
 */
package com.nortavo.multiplayer.game.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.billing.BillingCallbacks;
import app.billing.BillingManager;
import app.download.ImageDownloader;
import app.gameutil.AppPreferences;
import app.gameutil.AppUtils;
import app.gameutil.ClickFeedback;
import app.ui.binding.RemoveAdDialogBinding;

import com.android.billingclient.api.ProductDetails;
import com.badlogic.gdx.Gdx;
import com.nortavo.multiplayer.game.core.models.UserProfile;

import app.callback.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class RemoveAdDialog extends BaseDialogFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView; onPricesLoaded checks it because prices
     * can arrive after the view is gone.
     */
    RemoveAdDialogBinding binding;
    private BillingCallbacks purchaseListener;
    private ResultCallback<Boolean> resultCallback;
    /**
     * True once a plan button was pressed, meaning a purchase was requested, not that it
     * completed.
     */
    public boolean purchased;

    public static RemoveAdDialog newInstance() {
        return new RemoveAdDialog();
    }

    /**
     * The callback must be set before dismissal for the result to be delivered.
     */
    public void setResultCallback(ResultCallback<Boolean> callback) {
        this.resultCallback = callback;
    }

    /**
     * The keys read here are the same product ids that purchase sends; a missing key passes null
     * to BillingManager.getPriceOfProduct.
     */
    private void onPricesLoaded(Map products) {
        // Returns without effect when the fragment has lost its view or host, since the price
        // request answers asynchronously.
        if (binding == null || getActivity() == null || getContext() == null) return;

        binding.weeklyBtn.setText(BillingManager.getPriceOfProduct((ProductDetails) products.get("premium_1_week")));
        binding.monthlyBtn.setText(BillingManager.getPriceOfProduct((ProductDetails) products.get("premium_monthly")));
        binding.yearlyBtn.setText(BillingManager.getPriceOfProduct((ProductDetails) products.get("premium_yearly")));
    }

    private void purchase(String pId) {
        // purchased is set before dismissing because onDismiss reads it to report the result.
        purchased = true;
        if (purchaseListener != null) {
            purchaseListener.purchase(pId);
        }
        // The state-loss-tolerant dismissal lets this run even after the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0);
        dialog.getWindow().setDimAmount(0.7f);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BillingCallbacks; otherwise this cast throws
        // ClassCastException during attach.
        purchaseListener = (BillingCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RemoveAdDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether by cancel or by purchase, so the caller gets one result
        // per dismissal.
        if (resultCallback != null) {
            resultCallback.onResult(purchased);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.cancleButton.setOnClickListener(this::onCancelClicked);
        UserProfile profile = AppPreferences.getInstance().getUserProfile();
        if (profile != null) {
            if (profile.getP() != null) {
                String photoUrl = profile.getP();
                Log.d("RemoveAdDialog", "onViewCreated: " + photoUrl);
                Bitmap bitmap = null;
                // Guest avatars ship as assets, other pictures come from the local image cache
                if (photoUrl.startsWith("dp") && !photoUrl.startsWith("http")) {
                    try (InputStream in = getActivity().getAssets().open("guest/" + photoUrl)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    String imageName = ImageDownloader.getInstance().fileNameFromUrl(photoUrl);
                    String dirPath = Gdx.files.local("imageCache").file().getAbsolutePath();
                    File imageFile = new File(dirPath, imageName);
                    // decodeFile returns null when the cache has no such file, and the layout's
                    // default picture is then kept.
                    bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                }
                if (bitmap != null) {
                    binding.playerProfileImage.setImageBitmap(AppUtils.getCircularBitmap(bitmap));
                }
            }
        }
        if (purchaseListener != null) {
            // Prices arrive later through this callback; until then the buttons keep their layout
            // text.
            purchaseListener.requestSubsProductDetail((products) -> onPricesLoaded(products));
        }
        ClickFeedback.setClickAction(binding.yearlyBtn, this::onYearlyClicked);
        ClickFeedback.setClickAction(binding.monthlyBtn, this::onMonthlyClicked);
        ClickFeedback.setClickAction(binding.weeklyBtn, this::onWeeklyClicked);
    }

    private void onDismissClicked(View view) {
        dismissAllowingStateLoss();
    }

    private void onCancelClicked(View view) {
        // The cancel button plays ClickFeedback.revealClick on the view before dismissing.
        ClickFeedback.revealClick(view, this::onDismissClicked);
    }

    private void onYearlyClicked(View view) {
        this.purchase("premium_yearly");
    }

    private void onMonthlyClicked(View view) {
        this.purchase("premium_monthly");
    }


    private void onWeeklyClicked(View view) {
        this.purchase("premium_1_week");
    }


}
