/*
 * Binds the remove_ad_dialog layout to typed fields: a cancel image, a text box, a main container,
 * the weekly, monthly and yearly buttons, a profile image and several info texts. inflate creates
 * the tree detached, adds it to the parent only on request, and finishes in bind. bind resolves
 * all eleven children by id and passes them to the private constructor. If any is missing it stops
 * and throws, naming the first id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.nortavo.multiplayer.game.free.R;

public final class RemoveAdDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancleButton;

  @NonNull
  public final EditText editText;

  @NonNull
  public final View mainContainer;

  @NonNull
  public final Button monthlyBtn;

  @NonNull
  public final TextView noAds;

  @NonNull
  public final TextView openChat;

  @NonNull
  public final ImageView playerProfileImage;

  @NonNull
  public final TextView subsInfo;

  @NonNull
  public final TextView verificationNeeded;

  @NonNull
  public final Button weeklyBtn;

  @NonNull
  public final Button yearlyBtn;

  /**
   * Reached only from bind once every argument is known non-null. The final fields keep the same
   * views for the binding's lifetime.
   */
  private RemoveAdDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cancleButton,
      @NonNull EditText editText, @NonNull View mainContainer, @NonNull Button monthlyBtn,
      @NonNull TextView noAds, @NonNull TextView openChat, @NonNull ImageView playerProfileImage,
      @NonNull TextView subsInfo, @NonNull TextView verificationNeeded, @NonNull Button weeklyBtn,
      @NonNull Button yearlyBtn) {
    this.rootView = rootView;
    this.cancleButton = cancleButton;
    this.editText = editText;
    this.mainContainer = mainContainer;
    this.monthlyBtn = monthlyBtn;
    this.noAds = noAds;
    this.openChat = openChat;
    this.playerProfileImage = playerProfileImage;
    this.subsInfo = subsInfo;
    this.verificationNeeded = verificationNeeded;
    this.weeklyBtn = weeklyBtn;
    this.yearlyBtn = yearlyBtn;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemoveAdDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root the dialog's own layout root. When attachToParent is true, addView
    // attaches it and parent must be non-null.
    View root = inflater.inflate(R.layout.remove_ad_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoveAdDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Each lookup stores its id before searching, so a break leaves the failing id in place. If
    // cancleButton is found but edit_text is not, the error names edit_text and the later nine
    // lookups are skipped.
    missingId: {
      id = R.id.cancleButton;
      ImageView cancleButton = ViewBindings.findChildViewById(rootView, id);
      if (cancleButton == null) {
        break missingId;
      }

      // The ids edit_text and main_container are also read by other bindings. Each resolves only
      // within the rootView passed here.
      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      // Typed as View, so whatever view class the layout uses for main_container is accepted.
      id = R.id.main_container;
      View mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.monthlyBtn;
      Button monthlyBtn = ViewBindings.findChildViewById(rootView, id);
      if (monthlyBtn == null) {
        break missingId;
      }

      id = R.id.noAds;
      TextView noAds = ViewBindings.findChildViewById(rootView, id);
      if (noAds == null) {
        break missingId;
      }

      id = R.id.openChat;
      TextView openChat = ViewBindings.findChildViewById(rootView, id);
      if (openChat == null) {
        break missingId;
      }

      id = R.id.playerProfileImage;
      ImageView playerProfileImage = ViewBindings.findChildViewById(rootView, id);
      if (playerProfileImage == null) {
        break missingId;
      }

      id = R.id.subsInfo;
      TextView subsInfo = ViewBindings.findChildViewById(rootView, id);
      if (subsInfo == null) {
        break missingId;
      }

      id = R.id.verificationNeeded;
      TextView verificationNeeded = ViewBindings.findChildViewById(rootView, id);
      if (verificationNeeded == null) {
        break missingId;
      }

      id = R.id.weeklyBtn;
      Button weeklyBtn = ViewBindings.findChildViewById(rootView, id);
      if (weeklyBtn == null) {
        break missingId;
      }

      id = R.id.yearlyBtn;
      Button yearlyBtn = ViewBindings.findChildViewById(rootView, id);
      if (yearlyBtn == null) {
        break missingId;
      }

      // All eleven lookups succeeded. The root cast throws ClassCastException if the layout root
      // is not a ConstraintLayout.
      return new RemoveAdDialogBinding((ConstraintLayout) rootView, cancleButton, editText,
          mainContainer, monthlyBtn, noAds, openChat, playerProfileImage, subsInfo,
          verificationNeeded, weeklyBtn, yearlyBtn);
    }
    // Converts the failing id to its resource name for the message. The exception is a
    // NullPointerException, matching the @NonNull contract of the fields.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
