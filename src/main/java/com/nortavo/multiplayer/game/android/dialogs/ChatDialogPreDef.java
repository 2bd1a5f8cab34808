/*
 * Shows a chat dialog with a two-column grid of predefined messages and a hidden free-text chat
 * backed by a Firebase query for the last 50 entries. newInstance copies the game id, the friendly
 * flag, the chat node key and a verified-premium flag into arguments, and onViewCreated reads them
 * back, builds the query and wires the views. The toggle button or focusing the text field reveals
 * the live list and attaches a FirebaseRecyclerAdapter. onStop stops and detaches that adapter,
 * and onStart puts it back. Sending pushes a ChatMessage under the query's reference, notifies the
 * game listener, then dismisses the dialog.
 */
package com.nortavo.multiplayer.game.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;
import com.nortavo.multiplayer.game.core.models.UserProfile;
import com.nortavo.multiplayer.game.free.R;
import com.testing.game.chatmodels.ChatHolder;
import com.testing.game.chatmodels.ChatMessage;

import app.auth.FirebaseSignInManager;
import app.gameutil.AppPreferences;
import app.gameutil.AppUtils;
import app.gameutil.ClickFeedback;
import app.gameutil.ErrorReporter;
import app.ui.binding.ChatDialogFragmentBinding;
import app.ui.binding.TextViewBinding;

import callbacks.GameEventListener;

public class ChatDialogPreDef extends BaseDialogFragment
{

    private OnMessageSentListener sendListener;
    /**
     * Stays null until attachRecyclerAdapter succeeds. onStart only reattaches when it is
     * non-null, and a focus change only builds a new one while it is null.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Built in onViewCreated, and both newAdapter and sendMessage read it, so neither can do
     * useful work before the view exists.
     */
    private Query chatRef;
    boolean isFriendlyPlaying;
    private String gameId    = "12345678";

    private String chatNodeKey    = "cn";
    /**
     * Together with isFriendlyPlaying, decides whether the toggle opens the live chat or shows the
     * verify-profile container.
     */
    private boolean verifiedProfile;
    ChatDialogFragmentBinding binding;


    /**
     * Builds a fresh adapter on every call and replaces any earlier one. Callers guard against a
     * second call: the toggle hides itself, and the focus path checks for null.
     */
    private void attachRecyclerAdapter()
    {
        Log.i("ChatDialogPreDef", "attachRecyclerAdapter");
        if( gameId!=null && !gameId.isEmpty())
        {
            Log.i("ChatDialogPreDef", "attachRecyclerAdapter if");
            adapter = newAdapter();
            // newAdapter returns null after any exception. The failure is reported, and the
            // message list stays empty.
            if(adapter==null)
            {
                Log.i("ChatDialogPreDef", "attachRecyclerAdapter: adapter null");
                ErrorReporter.getInstance().recordException(new Throwable("ChatDialogPreDef.attachRecyclerAdapter: adapter null"));
                return;
            }
            // Keep the newest message in view.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
            {

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount)
                {
                    // The observer can fire after onDestroyView has cleared binding, so both
                    // references are checked first.
                    if(binding!=null && adapter!=null) {
                        binding.openChatMsgRecycler.smoothScrollToPosition(adapter.getItemCount());
                    }
                }

            });

            // The adapter is set on the list before listening starts, so the first inserted items
            // already have a view to land in.
            binding.openChatMsgRecycler.setAdapter(adapter);
            startListening();
        }
    }

    private void detachRecyclerAdapter() {
        // Once the view is destroyed, both steps are skipped.
        if(binding!=null) {
            binding.openChatMsgRecycler.setAdapter(null);
            stopListening();
        }
    }

    FirebaseSignInManager session;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // Centers the window, makes its background transparent and removes the dim behind it,
            // so only the layout itself is visible over the game.
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            return dialog;
    }

    private GameEventListener chatListener;
    /**
     * Fills the fields directly and also mirrors them into arguments. The arguments survive
     * fragment recreation; chatListener is not stored there, so after a recreation it is null and
     * sendMessage skips it.
     */
    public static ChatDialogPreDef newInstance(GameEventListener chatListener)
    {
        ChatDialogPreDef fragment = new ChatDialogPreDef();

        String gameId           = chatListener.getGameId();
        boolean isFriendlyPlaying= chatListener.isFriendlyPlaying();
        String chatNodeKey      = chatListener.getChatNodeKey();

        Bundle args = new Bundle();
        args.putString("gameId", gameId);
        args.putBoolean("isFriendlyPlaying", isFriendlyPlaying);
        args.putString("dynamicChatNodeKey", chatNodeKey);
        AppPreferences ch = AppPreferences.getInstance();
        UserProfile uf = ch.getUserProfile();
        // Counts as verified only when a profile exists, its isV flag is set and the user is
        // premium; a missing profile gives false.
        args.putBoolean("isVerifiedUserProfile",(uf!=null && uf.isV && ch.isPremiumUser()));
        fragment.gameId         = gameId;
        fragment.chatNodeKey    = chatNodeKey;
        fragment.setFriendlyPlaying(isFriendlyPlaying);
        fragment.chatListener = chatListener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = ChatDialogFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared so that late callbacks, which all check binding for null, stop touching
        // destroyed views.
        binding = null;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Arguments take precedence over the values newInstance set. Bundle.getString returns the
        // default when the key is absent or holds null, so gameId and chatNodeKey are never null
        // here.
        if(args!=null)
        {
            gameId          = args.getString("gameId", "123456789");
            isFriendlyPlaying= args.getBoolean("isFriendlyPlaying", false);
            chatNodeKey     = args.getString("dynamicChatNodeKey", "dynamicChat");
            verifiedProfile = args.getBoolean("isVerifiedUserProfile", false);
        }
        else
        {
            gameId = "123456789";
            isFriendlyPlaying = false;
            chatNodeKey = "dynamicChat";
            verifiedProfile = false;
        }

        session = FirebaseSignInManager.getInstance();
        ClickFeedback.setClickAction(binding.cancleChatDialogPreDef, this::onCloseClick);
        // onSingleTapUp returning true makes onTouchEvent report true only at the end of a tap, so
        // scrolls and presses in the grid are not treated as a choice.
        GestureDetector gestureDetector = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        // Only the predefined grid and the toggle start out visible; the live list, text field,
        // send button and verify container stay hidden until the toggle or focus reveals them.
        binding.openChatMsgRecycler.setHasFixedSize(true);
        binding.openChatMsgRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.openChatMsgRecycler.setVisibility(View.GONE);
        binding.editTextOpenChat.setVisibility(View.GONE);
        binding.openchatMsgSendBtn.setVisibility(View.GONE);
        binding.verifyprofilecontainer.setVisibility(View.GONE);
        ClickFeedback.setClickAction(binding.openchatBtn, this::onChatToggleClick);
        binding.predefchatRecyclerview.setLayoutManager(new GridLayoutManager(getContext(),2));

        // The grid and the tap handler below both index the same array, so a tapped adapter
        // position maps straight to its text.
        binding.predefchatRecyclerview.setAdapter(new StringAdapter(AppUtils.predefinedMessages));
        binding.predefchatRecyclerview.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener(){
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View childView = rv.findChildViewUnder(e.getX(), e.getY());
                if(childView != null && gestureDetector.onTouchEvent(e)) {
                    int position = rv.getChildAdapterPosition(childView);
                    if(binding!=null)
                    {
                        // The text goes into the field before sendMessage runs, because
                        // sendMessage reads the message from the field and returns early when it
                        // is empty.
                        binding.editTextOpenChat.setText(AppUtils.predefinedMessages[position]);
                    }
                    sendMessage(rv, position);
                    return true;
                }
                return false;
            }
        });

        // The path is ChatNode/chatNodeKey/gameId/omn. With no explicit ordering, limitToLast
        // sorts by key, and Firebase push keys sort by creation time, so this yields the 50 newest
        // messages.
        chatRef = session.getDatabase()
                .getReference()
                .child("ChatNode")
                .child(chatNodeKey)
                .child(gameId)
                .child("omn")
                .limitToLast(50);

        binding.editTextOpenChat.setOnFocusChangeListener(this::onFocusChanged);
        ClickFeedback.setClickAction(binding.openchatMsgSendBtn, this::onSendButtonClick);
    }

    /**
     * Acts only while the predefined grid is visible. Friendly games or verified profiles get the
     * live chat; everyone else sees the verify container. In both branches the toggle is hidden,
     * so it cannot fire twice.
     */
    private void onChatToggleClick(View view) {
        if(binding.predefchatRecyclerview.getVisibility()==View.VISIBLE)
        {
            if(isFriendlyPlaying || verifiedProfile) {
                binding.predefchatRecyclerview.setVisibility(View.INVISIBLE);
                binding.openchatBtn.setVisibility(View.GONE);
                binding.openChatMsgRecycler.setVisibility(View.VISIBLE);
                binding.editTextOpenChat.setVisibility(View.VISIBLE);
                binding.openchatMsgSendBtn.setVisibility(View.VISIBLE);
                attachRecyclerAdapter();
            }
            else
            {
                binding.verifyprofilecontainer.setVisibility(View.VISIBLE);
                binding.openchatBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onStop()
    {
        // Stops the Firebase listener before the fragment stops, so no updates arrive while the
        // dialog is off screen.
        detachRecyclerAdapter();
        super.onStop();
    }

    /**
     * Reattaches the adapter and restarts the Firebase listener that onStop stopped.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Before the first toggle or focus, adapter is null and nothing happens.
        if(adapter!=null && binding!=null)
        {
            binding.openChatMsgRecycler.setAdapter(adapter);
            startListening();
        }
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        // Focus on the text field swaps the grid for the live list and attaches an adapter only if
        // none exists yet. Losing focus hides the list with INVISIBLE, so it keeps its layout
        // space.
        if(view.getId()==binding.editTextOpenChat.getId() && hasFocus)
        {
            binding.predefchatRecyclerview.setVisibility(View.INVISIBLE);
            binding.openChatMsgRecycler.setVisibility(View.VISIBLE);
            if(adapter ==null)
            {
                attachRecyclerAdapter();
            }
        }
        else
        {
            binding.openChatMsgRecycler.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wraps chatRef in a FirebaseRecyclerAdapter that inflates openchat_itembg rows and hands each
     * ChatHolder the sign-in session. If building fails, the exception is reported and null is
     * returned.
     */
    private RecyclerView.Adapter newAdapter()
    {
        try
        {
            Log.i("ChatDialogPreDef", "newAdapter()");
            FirebaseRecyclerOptions<ChatMessage> options = new FirebaseRecyclerOptions.Builder<ChatMessage>()
                    .setQuery(chatRef, ChatMessage.class)
                    .build();

            FirebaseRecyclerAdapter<ChatMessage, ChatHolder> adapter =
                    new FirebaseRecyclerAdapter<ChatMessage, ChatHolder>(options) {
                        @Override
                        protected void onBindViewHolder(@NonNull ChatHolder holder, int position, @NonNull final ChatMessage model)
                        {
                            Log.i("ChatDialogPreDef", "FirebaseRecyclerAdapter.onBindViewHolder");
                            holder.bind(model);
                        }

                        @Override
                        public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                            Log.i("ChatDialogPreDef", "FirebaseRecyclerAdapter.onCreateViewHolder");
                            return new ChatHolder(LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.openchat_itembg, parent, false),session);
                        }

                        @Override
                        public void onDataChanged()
                        {
                        }

                    };

            return adapter;
        }
        catch(Exception e)
        {
            String err = ChatDialogPreDef.class.getSimpleName()+".newAdapter: Exception:"+e.getMessage();
            Log.d("ChatDialogPreDef", err);
            ErrorReporter.getInstance().recordException(new Throwable(err));
        }
        return null;
   }

    /**
     * The cast holds because newAdapter is the only source of adapter and it always builds a
     * FirebaseRecyclerAdapter.
     */
    private void startListening() {
        if (adapter != null)
        {
            ((FirebaseRecyclerAdapter) adapter).startListening();
        }
    }

    private void stopListening()
    {
        if (adapter != null)
        {
            Log.i("ChatDialogPreDef", "stopListening()");
            ((FirebaseRecyclerAdapter) adapter).stopListening();
        }
    }

    /**
     * Receives the sticker index (-1 for typed text) and the message text.
     */
    public interface OnMessageSentListener {
        void onMessageSent(int whichSticker, String message);
    }
    private void onCloseClick(View view) {
        this.dismiss();
    }

    private void onSendButtonClick(View view) {
        // -1 marks a typed message, as opposed to a predefined message's grid position.
        sendMessage(view,-1);
    }

    /**
     * Called when a predefined message or the send button is clicked.
     */
    private void sendMessage(View view, int whichSticker)
    {

        try {
            // An empty field returns early. Past this point, a missing signed-in user or a missing
            // stored profile throws; the exception is caught below and logged, and nothing is
            // sent.
            if(binding==null ||binding.editTextOpenChat.getText().toString().isEmpty())return;
            String uid = session.getAuth().getCurrentUser().getUid();
            String name = AppPreferences.getInstance().getUserProfile().getN();

            // getRef drops the 50-item limit, and push adds a new uniquely keyed child under omn,
            // which the live query then receives.
            chatRef.getRef().push().setValue(new ChatMessage(name, binding.editTextOpenChat.getText().toString(),uid));

            if (sendListener != null) {
                sendListener.onMessageSent(whichSticker, binding.editTextOpenChat.getText().toString());
            }

            if(chatListener!=null)
            {
                chatListener.onChatMessageSent(whichSticker, binding.editTextOpenChat.getText().toString());
            }

            // The field is cleared only after both listeners have read the text.
            // dismissAllowingStateLoss lets the dialog close even if the fragment's state has
            // already been saved.
            binding.editTextOpenChat.setText("");
            dismissAllowingStateLoss();

            AppUtils.hideKeyboard(getContext(), view);
        }
        catch(Exception e)
        {
            String err = "MessageDialogFragment.sendMsg: exception:"+e.getMessage();
            ErrorReporter.getInstance().logError("ChatDialogPreDef", err);
        }

    }

    /**
     * Shows one text cell per string, and the cell position indexes directly into the array.
     */
    class StringAdapter extends RecyclerView.Adapter<TextViewHolder>
    {

        private final String[] messages;

        public StringAdapter(String[] messages) {
            this.messages = messages;
        }

        @NonNull
        @Override
        public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root view gets no layout params from the grid.
            TextViewBinding binding = TextViewBinding.inflate(getLayoutInflater());
            return new TextViewHolder(binding.getRoot());
        }

        @Override
        public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
            holder.label.setText(messages[position]);
        }

        @Override
        public int getItemCount() {
            return messages.length;
        }
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            // The label is looked up once here and reused on every bind.
            label = itemView.findViewById(R.id.textView1);
        }
    }

    private void setFriendlyPlaying(boolean value)
    {
        isFriendlyPlaying = value;
    }
}
