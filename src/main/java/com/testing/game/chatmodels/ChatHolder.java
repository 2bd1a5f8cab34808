/*
 * Binds one ChatMessage into a chat row. The row's two text views are looked up once when the
 * holder is made, and each bind sets the texts and decides alignment by comparing the message's
 * uid with the session's current uid.
 */
package com.testing.game.chatmodels;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavo.multiplayer.game.free.R;

import app.auth.FirebaseSignInManager;

/**
 * One open-chat row (layout openchat_itembg): the sender's name over the text. The signed-in
 * user's own messages are aligned to the end.
 */
public class ChatHolder extends RecyclerView.ViewHolder {
    private final FirebaseSignInManager session;
    private final TextView name;
    private final TextView message;

    public ChatHolder(@NonNull View itemView, FirebaseSignInManager session) {
        super(itemView);
        this.session = session;
        name = itemView.findViewById(R.id.chatName);
        message = itemView.findViewById(R.id.chatMessage);
    }

    /**
     * Runs again each time the holder is reused, so gravity is set on both branches; setting only
     * END would leave a reused row still aligned to the end for someone else's message.
     */
    public void bind(ChatMessage chat) {
        name.setText(chat.getName());
        message.setText(chat.getMessage());
        // A null uid counts as another player's message, and getUid is checked first so equals is
        // never called on null. Example: uid "bob" with current uid "bob" gives END.
        boolean own = chat.getUid() != null && chat.getUid().equals(session.getCurrentUid());
        ((LinearLayout) itemView).setGravity(own ? Gravity.END : Gravity.START);
    }
}
