/*
 * Binds the textview layout, whose LinearLayout root holds a single TextView. inflate creates the
 * tree detached, attaches it on request, then calls bind, which finds the text view and casts the
 * root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.nortavo.multiplayer.game.free.R;

public final class TextViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textView1;

  private TextViewBinding(@NonNull LinearLayout rootView, @NonNull TextView textView1) {
    this.rootView = rootView;
    this.textView1 = textView1;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, returning a root without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView, so the returned view is the layout root. With attachToParent
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.textview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextViewBinding bind(@NonNull View rootView) {
    // One required view needs only this direct null check. A miss throws with textView1's resource
    // name in the message.
    TextView textView1 = ViewBindings.findChildViewById(rootView, R.id.textView1);
    if (textView1 == null) {
      String missingId = rootView.getResources().getResourceName(R.id.textView1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new TextViewBinding((LinearLayout) rootView, textView1);
  }
}
