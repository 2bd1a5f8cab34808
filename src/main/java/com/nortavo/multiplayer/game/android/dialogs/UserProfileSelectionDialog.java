/*
 * Lets the user edit a display name, pick an avatar from the assets guest folder and choose a
 * country, then sends only the changed fields to the profile manager. newInstance stores the name
 * and photo; onViewCreated treats them as the originals, fills the form, loads the preview, sets
 * up the country spinner and builds the avatar grid. Tapping an avatar updates currentPhotoUrl and
 * the preview. Save compares the current values with the originals and the detected country, then
 * dismisses, and onDismiss reports to the optional callback. The dialog cannot be cancelled; it
 * closes only through its own buttons.
 */
package com.nortavo.multiplayer.game.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nortavo.multiplayer.game.core.models.Country;
import com.nortavo.multiplayer.game.core.models.UserProfile;
import com.testing.game.MainActivity;
import com.testing.game.MyApp;

import app.gameutil.AppUtils;
import app.gameutil.ClickFeedback;
import app.ui.binding.ImageViewBinding;
import app.ui.binding.UserProfileSelectionDialogBinding;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.callback.ResultCallback;

public class UserProfileSelectionDialog extends DialogFragment
{
    /**
     * The original values are fixed when the view is created, while the current values follow the
     * user's edits; onSaveClick compares the two pairs.
     */
    String currentName;
    String currentPhotoUrl;
    String originalName;
    String originalPhotoUrl;

    private String phoneCode;
    private String countryCode;
    /**
     * A Spinner reports its initial selection through onItemSelected. When the user's country is
     * not found in the list, this flag stays set, so that automatic callback is ignored and
     * countryCode stays null until the user picks a country. When the country is found, the flag
     * is cleared so the callback records it.
     */
    private boolean skipInitialSelection;
    /**
     * Keeps the dialing code and the ISO code of the last selected country.
     */
    private final AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            if (skipInitialSelection) {
                skipInitialSelection = false;
                return;
            }
            // The cast holds because setupCountrySpinner fills the spinner with an ArrayAdapter of
            // Country.
            Country selectedCountry = (Country) adapterView.getItemAtPosition(position);
            phoneCode = selectedCountry.getPhoneCode();
            countryCode = selectedCountry.getCode();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Do nothing
        }
    };

    /**
     * The map holds only changed keys. For example, name "A" changed to "B" with the same photo
     * gives {"name":"B"}. With no changes, an empty map is still sent before dismissing (the
     * sign-in manager sends nothing for it).
     */
    private void onSaveClick(View view) {
        // The name is read from the field at save time, so any typing up to the click counts.
        currentName = binding.nameEditText.getText().toString();
        Map<String,Object> map = new HashMap<>();
        // A name is sent only when UserProfile accepts it (not empty, no "Guest" prefix).
        UserProfile edited = new UserProfile();
        edited.setN(currentName);
        if(!Objects.equals(currentName,originalName) && edited.isValidName())
        {
            map.put("name",currentName);
        }
        if(!Objects.equals(currentPhotoUrl,originalPhotoUrl))
        {
            map.put("photoUrl",currentPhotoUrl);
        }
        // countryCode is null when no selection was recorded. It is compared with the detected
        // code, not with a stored original, so choosing the detected country adds no key.
        if(countryCode != null && !Objects.equals(countryCode,AppUtils.getUserCountryCode()))
        {
            map.put("countryCode",countryCode);
        }

        // The map is sent before dismiss, and dismiss then triggers onDismiss and the callback.
        MainActivity.getInstance().getProfileManager().updateUserProfileToServer(map);
        dismiss();
    }

    public static UserProfileSelectionDialog newInstance(String userName, String photoUrl){
        UserProfileSelectionDialog dialog = new UserProfileSelectionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("name",userName);
        bundle.putString("photo",photoUrl);
        dialog.setArguments(bundle);
        return dialog;
    }

    UserProfileSelectionDialogBinding binding;
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The no-title request is made here, before the fragment sets its content view. The dialog
        // ignores back presses and outside touches, so only the cancel and save buttons close it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    GestureDetector gestureDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = UserProfileSelectionDialogBinding.inflate(inflater, container, false); // Initialize binding
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null; // Nullify binding reference to avoid leaks
    }

    /**
     * Called with true on every dismiss, whether it comes from save or cancel.
     */
    private ResultCallback<Boolean> dismissCallback;

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissCallback!=null){
            dismissCallback.onResult(true);
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();
        if(getDialog()!=null)
        {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Width and height come from the activity at each start, overriding the size the
                // layout would give.
                layoutParams.width  = MainActivity.getInstance().getDialogWidth();
                layoutParams.height = MainActivity.getInstance().getDialogHeight();
                window.setAttributes(layoutParams);
            }
        }
    }

    public void setOnDismissCallback(ResultCallback<Boolean> callback) {
        this.dismissCallback = callback;
    }

    /**
     * Selects the user's country by comparing each list entry's name, ignoring case, with the
     * display name of the detected code in the default locale. For example, with an English
     * locale, "FR" gives "France", so an entry named France is selected. Only the first match is
     * used.
     */
    private void setupCountrySpinner() {
        List<Country> countryList = AppUtils.getCountries();

        ArrayAdapter<Country> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, countryList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerCountry.setAdapter(adapter);
        binding.spinnerCountry.setOnItemSelectedListener(countrySelectedListener);
        String userCountryCode = AppUtils.getUserCountryCode();
        Log.d("UserProfileSelectionDia", "detectCountryCodeAndSetInSpinner: userCountryCode:"+userCountryCode);
        skipInitialSelection = true;
        for (int i = 0; i < countryList.size(); i++) {
            //get iso country name of user country code
            if (countryList.get(i).getName().equalsIgnoreCase(new Locale("",userCountryCode).getDisplayCountry())) {
                binding.spinnerCountry.setSelection(i);
                skipInitialSelection = false;
                break;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Both buttons go through ClickFeedback.revealClick, which receives the real handler as
        // its action.
        binding.cancleButton.setOnClickListener(this::onCloseButtonClick);
        binding.saveButton.setOnClickListener(this::onSaveButtonClick);

        Bundle args = getArguments();
        // newInstance always supplies arguments, so these literal defaults apply only when the
        // fragment has none.
        String name = args==null? "Timepass Ludo":args.getString("name");
        String photo= args == null? "dp_icon.png":args.getString("photo");
        originalName = name;
        originalPhotoUrl = photo;
        binding.nameEditText.setText(name);
        currentPhotoUrl = originalPhotoUrl;
        currentName     = originalName;
        AppUtils.loadImage(getContext(), binding.profileImage, originalPhotoUrl);
        setupCountrySpinner();


        gestureDetector = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return true;
            }
        });

        try {
            // The asset file names become the avatar grid, and each name is later stored as
            // currentPhotoUrl without a folder prefix.
            String[] list = getActivity().getAssets().list("guest");
            for (int i = 0; i < list.length; i++)
            {
            }

            Log.d("UserProfileSelectionDia", "onViewCreated: list:"+list.length);

            // Three avatars per row.
            binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
            binding.recyclerView.setAdapter(new AvatarAdapter(list));
            binding.recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    try {
                        View childView = rv.findChildViewUnder(e.getX(), e.getY());
                        if (childView != null && gestureDetector.onTouchEvent(e)) {
                            int position = rv.getChildAdapterPosition(childView);
                            // The tapped cell's file name becomes the new photo value and reloads
                            // the preview. A stale position would throw here; the exception is
                            // logged below and the tap is ignored.
                            currentPhotoUrl = ((AvatarAdapter) rv.getAdapter()).getAvatarName(position);
                            AppUtils.loadImage(getContext(),binding.profileImage, currentPhotoUrl);
                            //User selected photo from recyclerview
                            Log.d("UserProfileSelectionDia", "onInterceptTouchEvent: position:" + position);
                            return true;
                        }
                    }
                    catch (Exception e1)
                    {
                        Log.d("UserProfileSelectionDia", "onInterceptTouchEvent: "+e1.getMessage());

                    }
                    return false;
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class AvatarViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarImage;
        public AvatarViewHolder( ImageViewBinding itemView) {
            super(itemView.getRoot());
            this.avatarImage = itemView.imageView1;
        }
    }

    static class AvatarAdapter extends RecyclerView.Adapter<AvatarViewHolder>
    {
        private final String[] avatarNames;

        public AvatarAdapter(String[] avatarNames) {
            this.avatarNames = avatarNames;
        }

        @Override
        public void onBindViewHolder(@NonNull AvatarViewHolder holder, int position) {
            String imagePath = "file:///android_asset/guest/" + avatarNames[position];
            Glide.with(MyApp.getInstance()).load(Uri.parse(imagePath)).into(holder.avatarImage);
        }

        @NonNull
        @Override
        public AvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // Inflated from the activity's inflater without a parent, so the cell root gets no
            // layout params from the grid.
            ImageViewBinding binding = ImageViewBinding.inflate(MainActivity.getInstance().getLayoutInflater());
            return new AvatarViewHolder(binding);
        }

        /**
         * Returns the bare asset file name, which is the same value the photo preview and the save
         * map use.
         */
        public String getAvatarName(int adapterPosition) {
            return avatarNames[adapterPosition];
        }

        @Override
        public int getItemCount() {
            return avatarNames.length;
        }
    }

    private void onDismissClick(@NonNull View view) {
     dismiss();
    }

    private void onCloseButtonClick(View view) {
        ClickFeedback.revealClick(view, this::onDismissClick);
    }
    private void onSaveButtonClick(View view) {
        ClickFeedback.revealClick(view, this::onSaveClick);
    }
}
