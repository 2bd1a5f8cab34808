/*
 * Binds the enterphonenumberdialog layout to typed fields: a cancel image, a country-code spinner,
 * a text box, several status and error texts, a progress bar, a main container and the send-code
 * and verify buttons. inflate creates the tree detached, optionally adds it to the given parent,
 * and always finishes in bind. bind resolves all eleven children by id before constructing the
 * immutable holder. It throws as soon as one is absent, naming the resource id that was not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.nortavo.multiplayer.game.free.R;

public final class EnterPhoneNumberDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancle;

  @NonNull
  public final AppCompatSpinner countryCode;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView enterPhoneSuggestion;

  @NonNull
  public final TextView errortext;

  @NonNull
  public final View mainContainer;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final TextView purchasecompleted;

  @NonNull
  public final Button sendCodeButton;

  @NonNull
  public final TextView verificationSuccess;

  @NonNull
  public final Button verifyCode;

  private EnterPhoneNumberDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancle, @NonNull AppCompatSpinner countryCode, @NonNull EditText editText,
      @NonNull TextView enterPhoneSuggestion, @NonNull TextView errortext,
      @NonNull View mainContainer, @NonNull ProgressBar progressbar,
      @NonNull TextView purchasecompleted, @NonNull Button sendCodeButton,
      @NonNull TextView verificationSuccess, @NonNull Button verifyCode) {
    this.rootView = rootView;
    this.cancle = cancle;
    this.countryCode = countryCode;
    this.editText = editText;
    this.enterPhoneSuggestion = enterPhoneSuggestion;
    this.errortext = errortext;
    this.mainContainer = mainContainer;
    this.progressbar = progressbar;
    this.purchasecompleted = purchasecompleted;
    this.sendCodeButton = sendCodeButton;
    this.verificationSuccess = verificationSuccess;
    this.verifyCode = verifyCode;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterPhoneNumberDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the dialog's ConstraintLayout and not the parent.
    // attachToParent true with a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.enterphonenumberdialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterPhoneNumberDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Each failed lookup leaves its own id in id and jumps past the return. Only the first missing
    // view in this order is reported, even when several are absent.
    missingId: {
      id = R.id.cancle;
      ImageView cancle = ViewBindings.findChildViewById(rootView, id);
      if (cancle == null) {
        break missingId;
      }

      id = R.id.countryCode;
      // findChildViewById is generic, so the found view is cast to the declared type. A
      // countryCode view that is not an AppCompatSpinner throws ClassCastException rather than
      // breaking to the error below.
      AppCompatSpinner countryCode = ViewBindings.findChildViewById(rootView, id);
      if (countryCode == null) {
        break missingId;
      }

      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.enterPhoneSuggestion;
      TextView enterPhoneSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (enterPhoneSuggestion == null) {
        break missingId;
      }

      id = R.id.errortext;
      TextView errortext = ViewBindings.findChildViewById(rootView, id);
      if (errortext == null) {
        break missingId;
      }

      // main_container is typed only as View, so any view class carrying that id is accepted.
      id = R.id.main_container;
      View mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.purchasecompleted;
      TextView purchasecompleted = ViewBindings.findChildViewById(rootView, id);
      if (purchasecompleted == null) {
        break missingId;
      }

      id = R.id.sendCodeButton;
      Button sendCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (sendCodeButton == null) {
        break missingId;
      }

      id = R.id.verificationSuccess;
      TextView verificationSuccess = ViewBindings.findChildViewById(rootView, id);
      if (verificationSuccess == null) {
        break missingId;
      }

      id = R.id.verifyCode;
      Button verifyCode = ViewBindings.findChildViewById(rootView, id);
      if (verifyCode == null) {
        break missingId;
      }

      // All eleven views were found. The root cast throws ClassCastException if the layout root is
      // not a ConstraintLayout.
      return new EnterPhoneNumberDialogBinding((ConstraintLayout) rootView, cancle, countryCode,
          editText, enterPhoneSuggestion, errortext, mainContainer, progressbar, purchasecompleted,
          sendCodeButton, verificationSuccess, verifyCode);
    }
    // Reads the name of the failing id from the view's resources, so the message shows the
    // resource name instead of the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
