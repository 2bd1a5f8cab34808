/*
 * Binds the chatdialog_fragment layout to typed fields: a cancel image, the open-chat text box,
 * two buttons, two RecyclerViews, a main container and a RelativeLayout. inflate builds the view
 * tree without attaching it, adds it to the parent only on request, then calls bind. bind looks up
 * each child by id and passes the results to the private constructor. It either returns a binding
 * with every field set or throws, so callers never receive a partly filled holder.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.nortavo.multiplayer.game.free.R;

public final class ChatDialogFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancleChatDialogPreDef;

  @NonNull
  public final EditText editTextOpenChat;

  @NonNull
  public final View mainContainer;

  @NonNull
  public final RecyclerView openChatMsgRecycler;

  @NonNull
  public final Button openchatBtn;

  @NonNull
  public final Button openchatMsgSendBtn;

  @NonNull
  public final RecyclerView predefchatRecyclerview;

  @NonNull
  public final RelativeLayout verifyprofilecontainer;

  /**
   * Only bind calls this constructor, and only after every view has been found non-null. The
   * fields are final, so the held views never change after construction.
   */
  private ChatDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancleChatDialogPreDef, @NonNull EditText editTextOpenChat,
      @NonNull View mainContainer, @NonNull RecyclerView openChatMsgRecycler,
      @NonNull Button openchatBtn, @NonNull Button openchatMsgSendBtn,
      @NonNull RecyclerView predefchatRecyclerview,
      @NonNull RelativeLayout verifyprofilecontainer) {
    this.rootView = rootView;
    this.cancleChatDialogPreDef = cancleChatDialogPreDef;
    this.editTextOpenChat = editTextOpenChat;
    this.mainContainer = mainContainer;
    this.openChatMsgRecycler = openChatMsgRecycler;
    this.openchatBtn = openchatBtn;
    this.openchatMsgSendBtn = openchatMsgSendBtn;
    this.predefchatRecyclerview = predefchatRecyclerview;
    this.verifyprofilecontainer = verifyprofilecontainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root. With attachToParent true, addView
    // does the attaching, so parent must be non-null or that call throws NullPointerException.
    View root = inflater.inflate(R.layout.chatdialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatDialogFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Lookups run in field order, and the first null skips the rest. If both the cancel image and
    // editText_openChat were missing, only cancleChatDialogPreDef would be named in the error.
    missingId: {
      id = R.id.cancleChatDialogPreDef;
      // findChildViewById searches the children of rootView, so an id set on the root itself never
      // matches.
      ImageView cancleChatDialogPreDef = ViewBindings.findChildViewById(rootView, id);
      if (cancleChatDialogPreDef == null) {
        break missingId;
      }

      id = R.id.editText_openChat;
      EditText editTextOpenChat = ViewBindings.findChildViewById(rootView, id);
      if (editTextOpenChat == null) {
        break missingId;
      }

      id = R.id.main_container;
      View mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.openChat_msg_recycler;
      RecyclerView openChatMsgRecycler = ViewBindings.findChildViewById(rootView, id);
      if (openChatMsgRecycler == null) {
        break missingId;
      }

      id = R.id.openchatBtn;
      Button openchatBtn = ViewBindings.findChildViewById(rootView, id);
      if (openchatBtn == null) {
        break missingId;
      }

      id = R.id.openchat_msg_sendBtn;
      Button openchatMsgSendBtn = ViewBindings.findChildViewById(rootView, id);
      if (openchatMsgSendBtn == null) {
        break missingId;
      }

      id = R.id.predefchat_recyclerview;
      RecyclerView predefchatRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (predefchatRecyclerview == null) {
        break missingId;
      }

      id = R.id.verifyprofilecontainer;
      RelativeLayout verifyprofilecontainer = ViewBindings.findChildViewById(rootView, id);
      if (verifyprofilecontainer == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ChatDialogFragmentBinding((ConstraintLayout) rootView, cancleChatDialogPreDef,
          editTextOpenChat, mainContainer, openChatMsgRecycler, openchatBtn, openchatMsgSendBtn,
          predefchatRecyclerview, verifyprofilecontainer);
    }
    // id still holds the lookup that failed. getResourceName turns it into its package-qualified
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
