/*
 * Binds the reportuserdialog layout to typed fields: a cancel image, chat and emoji icons with
 * their blocked variants, a coin row with pile image and value, a country-flag text, the player's
 * icon and name, an image-typed main container and a report button. Both inflate overloads create
 * the tree detached, attach it only on request, and pass it to bind. bind resolves the thirteen
 * children in order. It either builds the immutable holder or throws naming the first missing id,
 * so no field is ever null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.nortavo.multiplayer.game.free.R;

public final class ReportUserDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancel;

  @NonNull
  public final ImageView chatIcon;

  @NonNull
  public final ImageView chatIconBlocked;

  @NonNull
  public final LinearLayout coinContainer;

  @NonNull
  public final ImageView coinPile;

  @NonNull
  public final TextView coinValue;

  @NonNull
  public final TextView countryFlag;

  @NonNull
  public final ImageView emojiIcon;

  @NonNull
  public final ImageView emojiIconBlocked;

  @NonNull
  public final ImageView mainContainer;

  @NonNull
  public final ImageView playerIcon;

  @NonNull
  public final TextView playerName;

  @NonNull
  public final Button reportPlayer;

  /**
   * Private and called only by bind after all thirteen lookups returned non-null views.
   */
  private ReportUserDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cancel,
      @NonNull ImageView chatIcon, @NonNull ImageView chatIconBlocked,
      @NonNull LinearLayout coinContainer, @NonNull ImageView coinPile,
      @NonNull TextView coinValue, @NonNull TextView countryFlag, @NonNull ImageView emojiIcon,
      @NonNull ImageView emojiIconBlocked, @NonNull ImageView mainContainer,
      @NonNull ImageView playerIcon, @NonNull TextView playerName,
      @NonNull Button reportPlayer) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.chatIcon = chatIcon;
    this.chatIconBlocked = chatIconBlocked;
    this.coinContainer = coinContainer;
    this.coinPile = coinPile;
    this.coinValue = coinValue;
    this.countryFlag = countryFlag;
    this.emojiIcon = emojiIcon;
    this.emojiIconBlocked = emojiIconBlocked;
    this.mainContainer = mainContainer;
    this.playerIcon = playerIcon;
    this.playerName = playerName;
    this.reportPlayer = reportPlayer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportUserDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach, so the root comes back detached and without parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportUserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the result is the dialog root rather than the parent.
    // attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.reportuserdialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportUserDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Lookups follow field order, and the first null breaks out with its id kept. Several missing
    // views still produce a single error naming only the earliest.
    missingId: {
      id = R.id.cancel;
      ImageView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.chatIcon;
      ImageView chatIcon = ViewBindings.findChildViewById(rootView, id);
      if (chatIcon == null) {
        break missingId;
      }

      id = R.id.chatIconBlocked;
      ImageView chatIconBlocked = ViewBindings.findChildViewById(rootView, id);
      if (chatIconBlocked == null) {
        break missingId;
      }

      id = R.id.coinContainer;
      LinearLayout coinContainer = ViewBindings.findChildViewById(rootView, id);
      if (coinContainer == null) {
        break missingId;
      }

      id = R.id.coinPile;
      ImageView coinPile = ViewBindings.findChildViewById(rootView, id);
      if (coinPile == null) {
        break missingId;
      }

      id = R.id.coinValue;
      TextView coinValue = ViewBindings.findChildViewById(rootView, id);
      if (coinValue == null) {
        break missingId;
      }

      id = R.id.countryFlag;
      TextView countryFlag = ViewBindings.findChildViewById(rootView, id);
      if (countryFlag == null) {
        break missingId;
      }

      id = R.id.emojiIcon;
      ImageView emojiIcon = ViewBindings.findChildViewById(rootView, id);
      if (emojiIcon == null) {
        break missingId;
      }

      id = R.id.emojiIconBlocked;
      ImageView emojiIconBlocked = ViewBindings.findChildViewById(rootView, id);
      if (emojiIconBlocked == null) {
        break missingId;
      }

      id = R.id.main_container;
      // Here main_container is declared as ImageView. The found view is cast to that type, so any
      // other view class with this id throws ClassCastException instead of reaching the
      // missing-view error.
      ImageView mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.playerIcon;
      ImageView playerIcon = ViewBindings.findChildViewById(rootView, id);
      if (playerIcon == null) {
        break missingId;
      }

      id = R.id.playerName;
      TextView playerName = ViewBindings.findChildViewById(rootView, id);
      if (playerName == null) {
        break missingId;
      }

      id = R.id.reportPlayer;
      Button reportPlayer = ViewBindings.findChildViewById(rootView, id);
      if (reportPlayer == null) {
        break missingId;
      }

      // Runs only after every lookup succeeded. The root must be a ConstraintLayout, or the cast
      // throws ClassCastException.
      return new ReportUserDialogBinding((ConstraintLayout) rootView, cancel, chatIcon,
          chatIconBlocked, coinContainer, coinPile, coinValue, countryFlag, emojiIcon,
          emojiIconBlocked, mainContainer, playerIcon, playerName, reportPlayer);
    }
    // Resolves the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
