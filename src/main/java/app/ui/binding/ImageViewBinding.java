/*
 * Binds the imageview layout, whose LinearLayout root holds a single ImageView. inflate creates
 * the tree detached, adds it to the parent on request, then calls bind, which finds the image and
 * casts the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.nortavo.multiplayer.game.free.R;

public final class ImageViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView1;

  private ImageViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView1) {
    this.rootView = rootView;
    this.imageView1 = imageView1;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, giving a root without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens through addView, so with attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.imageview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageViewBinding bind(@NonNull View rootView) {
    // With one required view, a direct null check takes the place of the labeled block used for
    // longer layouts. The message names imageView1 through its resource name.
    ImageView imageView1 = ViewBindings.findChildViewById(rootView, R.id.imageView1);
    if (imageView1 == null) {
      String missingId = rootView.getResources().getResourceName(R.id.imageView1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new ImageViewBinding((LinearLayout) rootView, imageView1);
  }
}
