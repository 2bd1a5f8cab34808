/*
 * Binds the game_fragment layout: an ad container FrameLayout, the AdView inside the layout and
 * the RelativeLayout that holds the game. inflate creates the tree unattached, adds it to the
 * parent only when asked, and hands it to bind. bind finds the three children in order and either
 * builds the holder or throws naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.nortavo.multiplayer.game.free.R;

public final class GameFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final AdView adView;

  @NonNull
  public final RelativeLayout gameContainer;

  private GameFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull AdView adView,
      @NonNull RelativeLayout gameContainer) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adView = adView;
    this.gameContainer = gameContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the fragment root. A true attachToParent needs a non-null
    // parent for the addView call.
    View root = inflater.inflate(R.layout.game_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Lookups stop at the first null, leaving that view's id in id for the error below.
    missingId: {
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.adView;
      // The declared type makes the found view be cast to the Google Mobile Ads AdView. A plain
      // view with this id throws ClassCastException.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.gameContainer;
      RelativeLayout gameContainer = ViewBindings.findChildViewById(rootView, id);
      if (gameContainer == null) {
        break missingId;
      }

      // Runs only after all three views are found. A root that is not a ConstraintLayout throws
      // ClassCastException.
      return new GameFragmentBinding((ConstraintLayout) rootView, adContainer, adView,
          gameContainer);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
