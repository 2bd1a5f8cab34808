/*
 * Binds the userprofileselectiondialog layout to typed fields: a cancel image, a name box, a
 * profile image, a RecyclerView with its parent view, a save button, a country spinner and a main
 * container. inflate builds the tree detached, attaches it to the parent only on request, then
 * calls bind. bind looks up all eight children in order and constructs the holder, or throws
 * naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.nortavo.multiplayer.game.free.R;

public final class UserProfileSelectionDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancleButton;

  @NonNull
  public final View mainContainer;

  @NonNull
  public final EditText nameEditText;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View recyclerViewParent;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final AppCompatSpinner spinnerCountry;

  /**
   * Only bind calls this, after each lookup returned non-null, so every public field holds a view.
   */
  private UserProfileSelectionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancleButton, @NonNull View mainContainer,
      @NonNull EditText nameEditText, @NonNull ImageView profileImage,
      @NonNull RecyclerView recyclerView, @NonNull View recyclerViewParent,
      @NonNull Button saveButton, @NonNull AppCompatSpinner spinnerCountry) {
    this.rootView = rootView;
    this.cancleButton = cancleButton;
    this.mainContainer = mainContainer;
    this.nameEditText = nameEditText;
    this.profileImage = profileImage;
    this.recyclerView = recyclerView;
    this.recyclerViewParent = recyclerViewParent;
    this.saveButton = saveButton;
    this.spinnerCountry = spinnerCountry;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserProfileSelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the dialog root. addView attaches it when asked, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.userprofileselectiondialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfileSelectionDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // The first failed lookup breaks out with its id stored, and later lookups are skipped. Only
    // that one id appears in the error.
    missingId: {
      // The field cancleButton is filled from the id cancle, so a missing cancel image is reported
      // as cancle.
      id = R.id.cancle;
      ImageView cancleButton = ViewBindings.findChildViewById(rootView, id);
      if (cancleButton == null) {
        break missingId;
      }

      id = R.id.main_container;
      View mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.nameEditText;
      EditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.profileImage;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // recyclerView_parent is typed as plain View, so any view class with that id is accepted.
      id = R.id.recyclerView_parent;
      View recyclerViewParent = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewParent == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.spinnerCountry;
      AppCompatSpinner spinnerCountry = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCountry == null) {
        break missingId;
      }

      // Reached only after all eight views were found. The root cast throws ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new UserProfileSelectionDialogBinding((ConstraintLayout) rootView, cancleButton,
          mainContainer, nameEditText, profileImage, recyclerView, recyclerViewParent, saveButton,
          spinnerCountry);
    }
    // Looks up the resource name of the failing id so the message names the view instead of giving
    // a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
