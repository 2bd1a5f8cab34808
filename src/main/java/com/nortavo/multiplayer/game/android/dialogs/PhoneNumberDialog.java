/*
 * Runs phone-number verification in a dialog in two stages: the user enters a number and asks for
 * a code, then enters the received code and confirms it. setupListeners, called from
 * onViewCreated, wires the buttons and the country spinner, and the spinner listener keeps
 * countryCode current. onSendCodeClicked builds fullPhoneNumber from that code and passes it to
 * FirebaseSignInManager with a callback; the callback's onCodeSent switches the layout to the code
 * stage and sets codeSent. onVerifyClicked proceeds only after codeSent is true, and onVerified
 * writes the verified flag and number to the user profile. View updates check binding first,
 * because it becomes null when the view is destroyed or the dialog is closed while a request is
 * pending.
 */
package com.nortavo.multiplayer.game.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.auth.FirebaseSignInManager;
import app.gameutil.AppUtils;
import app.gameutil.ClickFeedback;
import app.ui.binding.EnterPhoneNumberDialogBinding;

import com.nortavo.multiplayer.game.core.models.Country;
import com.nortavo.multiplayer.game.free.R;
import com.testing.game.MainActivity;

import phoneauth.PhoneAuthCallback;

import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PhoneNumberDialog extends BaseDialogFragment {

    /**
     * View binding set in onCreateView and cleared in onDestroyView and onCloseClicked; callbacks
     * that can arrive later test it for null before touching views.
     */
    EnterPhoneNumberDialogBinding binding;
    /**
     * Set to true only in onCodeSent, and it gates onVerifyClicked so a code cannot be submitted
     * before one was sent.
     */
    boolean codeSent = false;
    /**
     * Number actually sent for verification, including any added prefix; it is kept so onVerified
     * can store it in the profile.
     */
    String fullPhoneNumber;
    /**
     * Dialling code of the spinner's current country, written by countrySelectedListener; it stays
     * null until a selection event has fired.
     */
    private String countryCode;

    /**
     * Dismisses the dialog, then looks up the fragment tagged "PhoneNumberDialog" in the
     * activity's fragment manager and adds its removal to a new transaction.
     */
    private void removeDialogFragment() {
        dismiss();
        androidx.fragment.app.FragmentManager fragmentManager = MainActivity.getInstance().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment phoneDialog = fragmentManager.findFragmentByTag("PhoneNumberDialog");
        if (phoneDialog != null) {
            transaction.remove(phoneDialog);
        }
    }

    /**
     * Hides the verify button and the error text so the dialog opens in the number-entry stage,
     * fills the spinner, then attaches the click handlers.
     */
    private void setupListeners() {
        ClickFeedback.setClickAction(binding.cancle, this::onCloseClicked);
        binding.verifyCode.setVisibility(View.INVISIBLE);
        binding.errortext.setVisibility(View.INVISIBLE);
        this.setupCountrySpinner();
        ClickFeedback.setClickAction(binding.sendCodeButton, this::onSendCodeClicked);
        ClickFeedback.setClickAction(binding.verifyCode, this::onVerifyClicked);
    }

    private void onCloseClicked(View view) {
        removeDialogFragment();
        // With the binding dropped, verification callbacks that arrive late skip their view
        // updates.
        this.binding = null;
    }

    private void onSendCodeClicked(View view) {
        fullPhoneNumber = binding.editText.getText().toString();
        // An empty field stops here with an error message, so no request is made and the progress
        // bar stays hidden.
        if (fullPhoneNumber.isEmpty()) {
            showError("Please provide phone number!");
            return;
        }
        // Prefix the selected country's dialling code unless the number is already international
        if (!fullPhoneNumber.startsWith("+")) {
            // Example: with a selected code of "+91" and input "9876543210", the request uses
            // "+919876543210", while input "+15551234" is sent unchanged.
            fullPhoneNumber = countryCode + fullPhoneNumber;
        }

        if (binding != null) {
            binding.progressbar.setVisibility(View.VISIBLE);
        }
        // The request is answered through the callback below, and each of its branches hides the
        // progress bar shown above.
        FirebaseSignInManager.getInstance().verifyPhoneNumber(fullPhoneNumber, MainActivity.getInstance(), new PhoneAuthCallback() {
            @Override
            public void onError(Exception e) {
                if (binding != null) {
                    binding.progressbar.setVisibility(View.GONE);
                }
                // A message is shown only when there is an exception to read; a null exception
                // just clears the progress bar.
                if (binding != null && e != null) {
                    showError("Error:" + e.getMessage());
                }
            }

            @Override
            public void onCodeSent() {
                codeSent = true;
                if (binding != null) {
                    // The same text field now takes the code, and the country spinner is hidden
                    // because the number is fixed from here on.
                    binding.editText.setText("");
                    binding.editText.setHint("enter code");
                    binding.sendCodeButton.setVisibility(View.INVISIBLE);
                    binding.verifyCode.setVisibility(View.VISIBLE);
                    binding.enterPhoneSuggestion.setText(R.string.enter_code_sent_your_mobile);
                    binding.countryCode.setVisibility(View.GONE);
                }
                if (binding != null) {
                    binding.progressbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onVerified() {
                // The profile update is sent even when the dialog was closed before the answer came.
                Map<String, Object> updates = new HashMap<>();
                // isV marks the account as verified; countryCode stores the app's country code
                // from AppUtils, not the spinner's dialling code.
                updates.put("isV", Boolean.TRUE);
                updates.put("phoneNumber", fullPhoneNumber);
                updates.put("countryCode", AppUtils.getCountryCode());

                FirebaseSignInManager.getInstance().updateUserProfileToServer(updates);
                // Hides every entry control and the error text, leaving only the success view.
                if (binding != null) {
                    binding.editText.setVisibility(View.GONE);
                    binding.errortext.setVisibility(View.INVISIBLE);
                    binding.verifyCode.setVisibility(View.INVISIBLE);
                    binding.sendCodeButton.setVisibility(View.INVISIBLE);
                    binding.purchasecompleted.setVisibility(View.INVISIBLE);
                    binding.enterPhoneSuggestion.setVisibility(View.INVISIBLE);
                    binding.verificationSuccess.setVisibility(View.VISIBLE);
                }
                if (binding != null) {
                    binding.progressbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(FirebaseException e) {
                if (binding != null) {
                    binding.progressbar.setVisibility(View.GONE);
                }
                if (binding != null && e != null) {
                    showError("Error:" + e.getMessage());
                }
            }
        });
    }

    private void onVerifyClicked(View view) {
        // Only codeSent is checked here, so an empty code field is still passed to verifyCode.
        if (!codeSent) {
            showError("Verification code have not sent yet!");
            return;
        }
        if (binding != null) {
            String code = binding.editText.getText().toString();
            FirebaseSignInManager.getInstance().verifyCode(code);
            binding.progressbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The error stays visible until onVerified hides it, and a later error overwrites the message.
     */
    private void showError(String error) {
        if (binding != null) {
            binding.errortext.setVisibility(View.VISIBLE);
            binding.errortext.setText(error);
        }
    }

    private void setupCountrySpinner() {
        List<Country> countryList = AppUtils.getCountryList();
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, countryList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.countryCode.setAdapter(adapter);
        binding.countryCode.setOnItemSelectedListener(countrySelectedListener);

        String userCountryCode = AppUtils.getCountryCode();

        // Preselect the country matching the user's current country code
        for (int i = 0; i < countryList.size(); i++) {
            // Matching is by display name: the two-letter country code is turned into a country
            // name in the device's default locale and compared, ignoring case, with each Country
            // name. For example, "IN" gives "India" in an English locale. If nothing matches, the
            // spinner keeps its first item.
            if (countryList.get(i).getName().equalsIgnoreCase(new Locale("", userCountryCode).getDisplayCountry())) {
                binding.countryCode.setSelection(i);
                break;
            }
        }
    }

    /**
     * Keeps countryCode in step with the spinner; an empty selection leaves the last code in
     * place.
     */
    private final AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Country country = (Country) parent.getItemAtPosition(position);
            countryCode = country.getPhoneCode();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Centres the dialog on a transparent window and disables cancelling by the back key or by an
     * outside touch, leaving the cancel button to close it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0);
        dialog.getWindow().setDimAmount(0.7f);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = EnterPhoneNumberDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks in the verification callbacks depend on clearing the binding here.
        binding = null;
    }

    /**
     * Listeners are wired here because the binding they use exists only after onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupListeners();
    }
}
