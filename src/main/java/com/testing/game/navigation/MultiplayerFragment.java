/*
 * Runs one online multiplayer match screen. It picks a start flow from the gameStartType argument:
 * random search, a friends room (create or join), an accepted match request, or resuming the last
 * match. Searching, room, join and game-board child fragments are placed into container b, and
 * server events reach the screen through onlineListener. A shared LudoHelper and the static fields
 * LudoHelper.b0 and LudoHelper.c0 hold match state, and goBack and onDestroy dispose of them in
 * the same order. Results come in through showWinnerBoxWhoActuallyWin, which builds a PlayerStatus
 * list sorted by position and posts it to the result panel. Between onSaveInstanceState and the
 * next onResume, isActionAllowed is false, and goBack and canPerformedAction then do nothing.
 */
package com.testing.game.navigation;

import a.AdHelper;
import a.ErrorUtils;
import a.Text;

import af.SearchingFragment;
import af.SearchTimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.a_2;
import androidx.fragment.app.b0_2;
import androidx.fragment.app.c0_2;

import b9.DataSnapshot;
import b9.DbError;
import b9.MutableData;
import b9.ServerValues;
import b9.Transaction;
import b9.ValueListener;

import cf.AppState;
import cf.Clicks;
import cf.FirebaseSign;
import cf.JsonUtils;
import cf.PrefHelper;
import cf.ViewUtils;

import com.facebook.internal.t0_2;
import com.google.android.gms.model.COP;
import com.google.android.gms.model.CP;
import com.google.android.gms.model.EmojiInfo;
import com.google.android.gms.model.FriendsMode;
import com.google.android.gms.model.MatchDeleteRequest;
import com.google.android.gms.model.MatchUpdateToDelete;
import com.google.android.gms.model.OPD;
import com.google.android.gms.model.PM;
import com.google.android.gms.model.TextChatInfo;
import com.google.android.gms.model.Winners;
import com.nortavo.multiplayer.game.free.R;
import com.testing.game.MainActivity;
import com.testing.game.MyApp;

import dialogs.GameExitDialog;
import dialogs.PreDefinedChatDialog;
import dialogs.ResultListener;

import fc.BaseFragment;
import fc.ClickHandler;
import fc.MatchClickHandler;
import fc.NoPlayerOk;
import fc.RoomListener;
import fc.SearchRunnable;

import i7.WinLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import l.ClockTask;
import l.NoPlayerTask;

import qe.ChatRunnable;
import qe.CreateRoomFragment;
import qe.EmojiAnimListener;
import qe.ErrorCallback;
import qe.FragmentListener;
import qe.GameFragment;
import qe.JoinRoomFragment;
import qe.JoinRoomListener;
import qe.LeaveListener;
import qe.LeaveRoomListener;
import qe.LudoHelper;
import qe.OnlineListener;

import re.PlayerColor;

import screens.FriendsModeScreen;

import ta.RandomJoinListener;
import ta.WinnerTask;

import t.Flags;
import t.Logs;
import v7.CrashReporter;
import v4.EmojiCallback;
import j3.ClickAction;
import z3.SortComparator;
import ec.ExitListener;
import be.Views;
import ac.MultiplayerBinding;
import ac.RequestedMatchBinding;
import oe.StatsListener;
import pe.PlayerStatus;
import l8.UserRecord;

@Keep
public class MultiplayerFragment extends BaseFragment {


    private static final String TAG = "MultiplayerFragment";

    /**
     * isActionAllowed turns true in onResume and false in onSaveInstanceState, and both goBack and
     * canPerformedAction refuse to act while it is false. isConnected is only ever reset to false,
     * in onViewCreated.
     */
    private boolean isConnected = false, isActionAllowed = false;

    public PrefHelper mPrefHelper;

    public MultiplayerBinding binding;

    /**
     * mPlaying starts true, so onBackPressAction takes its in-game branch whenever a helper
     * exists. friendsMode is set from gameStartType in onViewCreated and chooses the leave path
     * and which saved-state keys are written and read.
     */
    private boolean mPlaying = true, friendsMode;

    /**
     * Player count text from FriendsModeScreen.getPlayers. startSearching compares it with "2" and
     * "3", and it is handed to the searching, create-room and join-room fragments.
     */
    private String playerCountMode;

    /**
     * Colour handed to the board in playMatchTask. reconnectToMatch picks one at random when it is
     * null, and a restored fragment resyncs its match only when this is non-null.
     */
    private PlayerColor currentPlayerColor;

    public FirebaseSign mFirebaseSign;

    /**
     * Start flow read in onViewCreated, with a default of "randomeGame". onBackPressAction checks
     * it again, so a requested match clears its R3 entry on back.
     */
    public String gameStartType = "";
    private boolean isRandomSearching;
    private boolean isRematchGame;
    /**
     * While true, goBack, showGameExitDialog and onBackPressAction only show a "please wait"
     * toast. startTimerForPlayerMatch sets it, and onClockTimeUp and playMatchTask clear it.
     */
    public boolean isSearchingPlayer = false;
    private boolean gameStarted;
    private int joinRoomType;

    /**
     * The same listener instance is given to every JoinRoomFragment created in onPrivateMode.
     */
    private final JoinRoomFragment.Listener joinRoomFragmentListener = new RoomListener(this);

    /**
     * Search timeouts in milliseconds: 45 000 is 45 s and 60 000 is 60 s. startTimerForPlayerMatch
     * uses the 45 000 value for both the delayed runnable and the SearchingFragment countdown.
     */
    public static final long TIMER_2PLAYER_SEARCHING = 45000;
    public static final long TIMER_4PLAYER_SEARCHING = 60000;

    public Dialog matchNotStart;
    private Dialog noPlayerFoundDialog;

    public JoinRoomFragment joinRoomFragment;
    public CreateRoomFragment createRoomFragment;
    public SearchingFragment searchingFragment;

    /**
     * Set to 1 when searching, creating, joining or accepting a request begins, and to 4 by
     * showGameScreenState(4). onClockTimeUp treats any value below 3 as a match that never
     * started.
     */
    private int gameState;

    /**
     * Set by onPlayerMatched while a searching fragment exists. onClockTimeUp reads it to decide
     * whether the searching fragment is told that nobody matched.
     */
    private boolean isPlayerMatched = false;

    /**
     * Built without a Looper argument, so it posts to the thread that constructs the fragment. It
     * only schedules mRanSearchRunnable.
     */
    private final Handler mHandler = new Handler();

    public LudoHelper ludoHelper;

    /**
     * Kept as one instance so startTimerForPlayerMatch can remove it before reposting and
     * playMatchTask can remove it once a match starts. Without that, a stale timeout could still
     * fire after play begins.
     */
    private final Runnable mRanSearchRunnable = new SearchRunnable(this, 1);


    /**
     * gameFragment is non-null once playMatchTask has added the board, which also stops a second
     * board being added. gameViewCreated must be true before incoming moves are passed to the
     * board.
     */
    public GameFragment gameFragment;
    public boolean gameViewCreated = false;
    /**
     * alreadyWin stops mStatsListener.G from being called more than once per fragment across
     * showMultiPlayerGameOver and showMultiplayerWinnerScreen. gameToDelUpdating stops a second
     * mdr transaction from starting while one is still running.
     */
    private boolean alreadyWin = false;
    public boolean gameToDelUpdating = false;

    /**
     * Gives the board the string array from ludoHelper.i for a player key, or null while no helper
     * is set.
     */
    private final FragmentListener multiPlayerGameFragmentListener = new FragmentListener() {
        @Override
        public final String[] getPlayerNames(String playerKey) {
            return ludoHelper != null ? ludoHelper.i(playerKey) : null;
        }
    };
    public StatsListener mStatsListener;
    private int bonusPoint = 0;

    /**
     * Installed on the helper in onViewCreated, so the match's server events for moves, room
     * closure, chat, emoji, join failure and syncing end up here.
     */
    private OnlineListener onlineListener = new OnlineListener() {
        // The move and its event time are stored first, whether or not they are applied. The move
        // reaches the board, with the helper's q value and l() result, only once gameViewCreated
        // is true. moveProcess is set only in that case.
        @Override
        public final void onMoveReceived(PM pm, String eventTime) {
            lastMove = pm;
            clockData = eventTime;
            if (gameFragment != null && ludoHelper != null && gameViewCreated) {
                dismissProgressDialog();
                int binstate = ludoHelper.l();
                gameFragment.o(pm, ludoHelper.q, binstate, eventTime);
                moveProcess = true;
            } else Log.i("MainActivity", "onMoveFromServer else");
        }

        // The room is gone, so open dialogs are closed and goBack(true) runs the full exit. That
        // exit includes the server-side leave steps when the game had started.
        @Override
        public final void onRoomClosed() {
            dismissGameExitDialog();
            dismissProgressDialog();
            goBack(true);
        }

        // Chat ids of zero or more index the JsonUtils.b array. A negative id means the text
        // travels inside the event, which matches onChatSelected setting a message only for
        // negative ids. The sender key becomes a board position through D.j, and the bubble is
        // posted to the UI thread. Any exception is logged and reported instead of thrown.
        @Override
        public final void onPreDefinedChatReceived(TextChatInfo preDefinedTextChat, String key) {
            GameFragment gameFragment = MultiplayerFragment.this.gameFragment;
            if (gameFragment != null) {
                try {
                    Log.d("MultiplayerGameFragment", "onPreDefinedChatReceived: "+ preDefinedTextChat.toString()+" key:"+key);
                    // Returns early when the board has no D or no activity, since both the
                    // position lookup and the UI post need them.
                    if (gameFragment.D == null || gameFragment.getActivity() == null) return;
                    String message = preDefinedTextChat.getId() >= 0 ? JsonUtils.b[preDefinedTextChat.getId()] : preDefinedTextChat.getMessage();
                    int position = gameFragment.D.j(key);
                    gameFragment.getActivity().runOnUiThread(new ChatRunnable(gameFragment, message, position, 0));
                } catch (Exception exception) {
                    String errorMessage = "MultiplayerGameFragment.onPreDefinedChatReceived: Exception:" + exception.getMessage();
                    Log.d("MultiplayerGameFragment", errorMessage);
                    CrashReporter.getInstance().report(new Throwable(errorMessage));
                }
            }
        }
        // Animates an emoji from the sender's seat to the target's seat on the board. It returns
        // early when this fragment or the board is detached.
        @Override
        public final void onEmojiReceived(EmojiInfo emojiChatInfo) {
            Log.d(TAG, "OnlineListener.onEmojiChateReceivedFromServer: " + emojiChatInfo.toString());
            if (getContext() == null || !isAdded()) return;
            GameFragment oyalGameFragment = gameFragment;
            if (oyalGameFragment != null) {
                String key = emojiChatInfo.getF();
                String targetKey = emojiChatInfo.getT();
                String emoji = emojiChatInfo.getD();
                Log.d("MultiplayerGameFragment", "onEmojiChatReceived: fromKey:" + key + " targetKey:" + targetKey + " url:" + emoji);

                // The board must be attached because its views supply the animation's start and
                // end points.
                if (oyalGameFragment.getContext() == null || !oyalGameFragment.isAdded() || oyalGameFragment.getActivity() == null)
                    return;
                // The sender and target views are found from their board positions. The sender's
                // position also picks which of the four emoji image views moves.
                final View oldFrom = oyalGameFragment.i(oyalGameFragment.D.j(key));
                final View oldTo = oyalGameFragment.i(oyalGameFragment.D.j(targetKey));
                int position = oyalGameFragment.D.j(key);
                ImageView imageView;
                // Positions 0 to 3 pick views B, G, L and Q. Any other position falls back to B,
                // the same view as position 0.
                switch (position) {
                    case 0:
                        imageView = oyalGameFragment.r.B;
                        break;
                    case 1:
                        imageView = oyalGameFragment.r.G;
                        break;
                    case 2:
                        imageView = oyalGameFragment.r.L;
                        break;
                    case 3:
                        imageView = oyalGameFragment.r.Q;
                        break;
                    default:
                        imageView = oyalGameFragment.r.B;
                        break;
                }
                imageView.setVisibility(View.VISIBLE);
                imageView.clearAnimation();
                imageView.setBackgroundResource(R.drawable.emoji_bg_when_animate);
                try {
                    // The image is loaded through Glide from MyApp.g(), a slash and the emoji
                    // name. If loading throws, the error is logged and the animation below still
                    // runs.
                    com.bumptech.glide.b_2.e(MyApp.u).k(MyApp.g() + "/" + emoji).w(imageView);
                } catch (Exception e) {
                    Text.logError("MultiplayerGameFragment", ErrorUtils.describe(e, Text.builder("onEmojiChatReceived: Exception:")));
                }
                try {
                    // The image starts centred on the sender. With the sender at window x 300 and
                    // an 80 px wide image, setX receives 300 - 80 / 2 = 260. It then moves toward
                    // the target over 4000 ms: x is offset by half the width again, y has no
                    // centring offset, and EmojiAnimListener is attached to the animation.
                    int[] imageLocation = new int[2];
                    oldFrom.getLocationInWindow(imageLocation);
                    imageView.setX(imageLocation[0] - imageView.getWidth() / 2);
                    imageView.setY(imageLocation[1] - imageView.getHeight() / 2);
                    oldTo.getLocationInWindow(imageLocation);
                    imageView.animate()
                            .translationX(imageLocation[0] - imageView.getWidth() / 2)
                            .translationY(imageLocation[1])
                            .setDuration(4000)
                            .setListener(new EmojiAnimListener(oyalGameFragment, imageView))
                            .start();
                } catch (Exception exception) {
                    Text.logError("MultiplayerGameFragment", ErrorUtils.describe(exception, Text.builder("onEmojiChatReceived: Exception2:")));
                }
            }
        }

        @Override
        public final void onJoinFailed() {
            // The toast appears only while actions are allowed. The stats listener's progress is
            // hidden in every case.
            if (canPerformedAction()) {
                showToast(getString(R.string.roomJoinFailed), Toast.LENGTH_LONG);
            }
            if (mStatsListener != null) mStatsListener.hideProgress();
        }

        // When show is true the blocking progress dialog opens; when false it is dismissed. Both
        // are skipped while this fragment is detached.
        @Override
        public final void onSyncing(boolean show) {
            if (getContext() == null || !isAdded()) return;
            if (show) showSyncingInProgress(5);
            else dismissProgressDialog();
        }
    };

    /**
     * clockData, moveProcess and lastMove are written by onMoveReceived.
     */
    public String clockData;
    private final GameExitDialog.Listener gameExitDialogListener = new GameExitDialog.Listener() {
    };
    public boolean moveProcess;
    public PM lastMove;

    public GameExitDialog mGameExitDialog;

    public AdHelper mInterstitialAdHelper;

    private ProgressDialog progressDialog;

    /**
     * These static bridges let other classes that receive this fragment as an argument call its
     * private handlers. Each one forwards its arguments unchanged.
     */
    public static void runMatchNotStartedOk(MultiplayerFragment instance, View v) {
        instance.onMatchNotStartedOk(v);
    }

    public static void runNoPlayerClick(MultiplayerFragment instance, View v) {
        instance.onNoPlayerFoundClick(v);
    }

    public static void runMatchNotStartedWatch(MultiplayerFragment instance, View v) {
        instance.onMatchNotStartedWatch(v);
    }

    public static void runRestartClick(MultiplayerFragment instance, View v) {
        instance.onRestartClicked(v);
    }

    public static void runNoPlayerOk(MultiplayerFragment instance, View v) {
        instance.onNoPlayerFoundOk(v);
    }

    public static void runGameOver(MultiplayerFragment instance, boolean isEnd, List<PlayerStatus> list) {
        instance.updateGameOverViews(isEnd, list);
    }

    public static void runMatchRequestAccepted(MultiplayerFragment instance, String key, View v) {
        instance.onRestartMatchTask(key, v);
    }

    public static void runViewCreatedGoBack(MultiplayerFragment instance, View view) {
        instance.onGoBackClicked(view);
    }

    public static void runPlayMatch(MultiplayerFragment instance) {
        instance.playMatchTask();
    }

    public static void runAutoRollRequest(MultiplayerFragment instance, Boolean dialShow) {
        instance.onAutoRollRequested(dialShow);
    }

    public static void runJoinRoom(MultiplayerFragment instance, String roomId) {
        instance.onRoomIdEntered(roomId);
    }

    public static void runShowAnimatedEmoji(MultiplayerFragment instance, String emojiUrl, String[] players) {
        instance.onEmojiPlayersLoaded(emojiUrl, players);
    }

    public static void runClockTimeUp(MultiplayerFragment instance) {
        instance.onClockTimeUp();
    }

    public static void runBackPressClick(MultiplayerFragment instance, View view) {
        instance.onBackClicked(view);
    }

    /**
     * Static form of compareByWinningPosition, for callers outside the instance.
     */
    public static int runCompareByWinningPosition(PlayerStatus player1, PlayerStatus player2) {
        return compareByWinningPosition(player1, player2);
    }

    private void onRoomIdEntered(String roomId) {
        onJoinRoom(roomId);
    }

    private void onEmojiPlayersLoaded(String emojiUrl, String[] players) {
        showAnimatedEmoji(players, emojiUrl);
    }

    private void onGoBackClicked(View view) {
        goBack(false);
    }

    private void onBackClicked(View view) {
        onBackPressAction();
    }


    /**
     * Both OK handlers dismiss their own dialog and then run the normal back-press logic. Leaving
     * after a failed search therefore follows the same rules as pressing back.
     */
    private void onMatchNotStartedOk(View view) {
        if (matchNotStart != null) matchNotStart.dismiss();
        onBackPressAction();
    }

    private void onNoPlayerFoundOk(View view) {
        if (noPlayerFoundDialog != null) noPlayerFoundDialog.dismiss();
        onBackPressAction();
    }

    private void onMatchNotStartedWatch(View view) {
        Clicks.b(view, new MatchClickHandler(this, 1));
    }

    private void onNoPlayerFoundClick(View view) {
        Clicks.b(view, new ClickHandler(this, 1));
    }


    /**
     * Called when the match clock runs out. It checks that the fragment is attached and then moves
     * the work to the UI thread through ClockTask.
     */
    public void onClockTickingTimeUp() {
        if (getActivity() != null && getContext() != null && isAdded()) {
            getActivity().runOnUiThread(new ClockTask(this, 14));
        }
    }

    private void onClockTimeUp() {
        // Searching stops in every case. Only when the match never reached state 3 and nobody
        // matched is the searching fragment told first. The match-not-started dialog appears
        // either way.
        isSearchingPlayer = false;
        if (getContext() != null && gameState < 3 && !isPlayerMatched) {
            onNoPlayerMatched();
            showMatchNotStartedDialog();
        } else {
            showMatchNotStartedDialog();
        }
    }

    private void onNoPlayerMatched() {
        // Reads the field once so the null check and the use see the same fragment, then drops the
        // reference. A later onPlayerMatched therefore falls through to the create-room or
        // join-room branches.
        SearchingFragment searching = searchingFragment;
        if (searching != null) {
            Activity activity = searching.getActivity();
            if (activity != null && searching.o != null) {
                activity.runOnUiThread(new NoPlayerTask(searching, 14));
            }
        }
        searchingFragment = null;
    }

    /**
     * Leaves a room or queue that has not started. Every path that leaves first shows the blocking
     * progress dialog. The outcome then comes back through a listener or onRoomClosed.
     */
    private void leaveBeforeStart() {
        if (friendsMode) {
            showSyncingInProgress(0);

            // With no room id in w, there is nothing on the server to clear, so onRoomClosed runs
            // directly. With an id and l below 2, the R3/<id> node goes to LeaveRoomListener.
            // Otherwise onRoomClosed again runs directly.
            if (ludoHelper.w == null || ludoHelper.w.isEmpty()) {
                if (ludoHelper.u != null) ludoHelper.u.onRoomClosed();
            } else if (ludoHelper.l < 2) {
                Text.ref(ludoHelper.G, "R3")
                        .i(ludoHelper.w)
                        .l(new LeaveRoomListener(ludoHelper));
            } else {
                if (ludoHelper.u != null) ludoHelper.u.onRoomClosed();
            }
        } else {
            // In random play before the start, k is incremented and the queue path is built from c
            // and b. For example, c "2" and b 1 give M_2_1, whose uid child goes to LeaveListener.
            // Once gameStarted is true, nothing runs here.
            if (!gameStarted) {
                showSyncingInProgress(0);
                ludoHelper.k++;
                ludoHelper.G.d()
                        .a()
                        .i(Text.builder("M_")
                                .append(ludoHelper.c)
                                .append("_")
                                .append(ludoHelper.b)
                                .toString())
                        .i("uid")
                        .l(new LeaveListener(ludoHelper));
            }
        }
    }

    private void onRestartMatchTask(String key, View v) {
        // Passes null for the R3 node of the requested key, then exits through the full goBack.
        ludoHelper.G.d().a().i("R3").i(key).m(null);
        goBack(true);
    }

    private void onRestartClicked(View view) {
        // The action is chosen by the button's text. The text must therefore be compared with the
        // same localized strings that updateGameOverViews sets on it.
        if (!canPerformedAction()) return;
        TextView button = (Button) view;
        if (button == null) return;
        // "Watch game" only hides result panel g and returns, skipping the rematch check below.
        if (button.getText().toString().equals(getString(R.string.watch_game))) {
            if (binding != null) {
                binding.g.setVisibility(View.GONE);
                return;
            }
        }
        if (button.getText().toString().equals(getString(R.string.rematch))) {
            try {
                if (ludoHelper != null) {
                    // For a rematch, the opponent data t supplies the opponent id, the arrays from
                    // ludoHelper.i and the friend flag, all passed to MainActivity.i0. In mode 1
                    // with key "p3", the other seat resolves to "p1", since any key other than
                    // "p1" maps there.
                    OPD opponent = ludoHelper.t;
                    String opponentId = opponent.getOpid();
                    String[] player = ludoHelper.i(opponent.getPk());
                    int playerMode = LudoHelper.g(opponent);
                    String playerKey = opponent.getPk();
                    // in two-player mode the other seat is the opposite key
                    String[] otherPlayer = ludoHelper.i(playerMode == 1
                            ? (playerKey.equals("p1") ? "p2" : "p1")
                            : playerKey);
                    ((MainActivity) getActivity()).i0(opponentId, player[0], otherPlayer[0], opponent.isFr());
                }
            } catch (Exception e) {
                String err = "onViewCreated: restart button Click Exception:" + e.getMessage();
                Log.i(TAG, err);
                CrashReporter.getInstance().report(new Throwable(err));
            }
        }
    }

    private void updateGameOverViews(boolean gameOver, List<PlayerStatus> winners) {
        // Shows the result panel and then sets the action row. While the game goes on, a "restart"
        // label becomes "watch game". When it is over, the row appears only for exactly two
        // entries, labelled "rematch".
        if (binding != null) binding.g.setVisibility(View.VISIBLE);
        if (!gameOver && binding != null) {
            ((LinearLayout) binding.f.v).setVisibility(View.VISIBLE);
            TextView t = binding.f.u;
            if (t != null && t.getText().toString().equals(getString(R.string.restart))) {
                t.setText(getString(R.string.watch_game));
            }
        } else if (binding != null) {
            ((LinearLayout) binding.f.v).setVisibility(View.GONE);
            if (winners != null && winners.size() == 2) {
                ((LinearLayout) binding.f.v).setVisibility(View.VISIBLE);
                TextView t = binding.f.u;
                if (t != null) t.setText(getString(R.string.rematch));
            }
        }
        // Fills up to four result boxes, q, r, s and t, from list indexes 0 to 3, and hides a box
        // whose index is missing or null. gameOver sorts its list by position before posting it.
        if (binding != null) {
            if (winners.size() > 0 && winners.get(0) != null) {
                ((LinearLayout) binding.f.q).setVisibility(View.VISIBLE);
                showWinnersInBox((LinearLayout) ((LinearLayout) binding.f.q).getChildAt(0), winners.get(0));
            } else {
                ((LinearLayout) binding.f.q).setVisibility(View.GONE);
            }

            if (winners.size() > 1 && winners.get(1) != null) {
                ((LinearLayout) binding.f.r).setVisibility(View.VISIBLE);
                showWinnersInBox((LinearLayout) ((LinearLayout) binding.f.r).getChildAt(0), winners.get(1));
            } else {
                ((LinearLayout) binding.f.r).setVisibility(View.GONE);
            }

            if (winners.size() > 2 && winners.get(2) != null) {
                binding.f.s.setVisibility(View.VISIBLE);
                showWinnersInBox((LinearLayout) binding.f.s.getChildAt(0), winners.get(2));
            } else {
                binding.f.s.setVisibility(View.GONE);
            }

            if (winners.size() > 3 && winners.get(3) != null) {
                ((LinearLayout) binding.f.t).setVisibility(View.VISIBLE);
                showWinnersInBox((LinearLayout) ((LinearLayout) binding.f.t).getChildAt(0), winners.get(3));
            } else {
                ((LinearLayout) binding.f.t).setVisibility(View.GONE);
            }
        }
        // Only at game over, onGameOver is called and AppState.exitRecorded is set. With the flag
        // set, the exit-dialog callback does not call onGameOver a second time.
        if (gameOver && mStatsListener != null) {
            mStatsListener.onGameOver();
            AppState.exitRecorded = true;
        }
    }


    /**
     * Picks the friends flow from saved preferences: create a room unless v is set, join one
     * unless x is set, treat joinRoomType 2 as a rematch, otherwise resync an existing match.
     * onViewCreated restores v and x before calling here. A restored fragment with those flags set
     * therefore moves on to the later branches.
     */
    private void onPrivateMode() {
        try {
            Log.d(TAG, "onPrivateMode: ");
            isRematchGame = false;
            FriendsMode fp = mPrefHelper.a();
            if (fp.isCreateMode() && !ludoHelper.v) {
                createRoom(FriendsModeScreen.getPlayersInt(fp));
            } else if (fp.isJoinMode() && !ludoHelper.x) {
                joinRoomFragment = new JoinRoomFragment();
                joinRoomFragment.q = playerCountMode;
                joinRoomFragment.o = joinRoomFragmentListener;
                b0_2 fragManager = getChildFragmentManager();
                a_2 trans = new a_2(fragManager);
                trans.e(binding.b.getId(), joinRoomFragment, null);
                trans.g();
            } else if (joinRoomType == 2) {
                isRematchGame = true;
            } else {
                reconnectToMatch();
            }
        } catch (Exception e) {
            String stack = "MultiplayerFragment.onPrivateMode: " + e.getMessage();
            Log.i(TAG, stack);
            CrashReporter.getInstance().report(new Throwable(stack));
        }
    }


    private void onRandomSearch() {
        startSearching();
    }

    /**
     * Adds the create-room screen. For players 1 or 3, it also makes a new id in w and passes it
     * to n: for 1 the second argument follows friendsMode, for 3 it is always true. Any other
     * count shows the screen without creating an id.
     */
    private void createRoom(int players) {
        Logs.log("createRoom: ", players, TAG);
        gameState = 1;
        createRoomFragment = new CreateRoomFragment();
        createRoomFragment.o = playerCountMode;
        b0_2 mb0 = getChildFragmentManager();
        a_2 v2 = new a_2(mb0);
        v2.e(binding.b.getId(), createRoomFragment, null);
        v2.g();
        if (ludoHelper != null) {
            if (players == 1) {
                ludoHelper.m = 1;
                ludoHelper.w = LudoHelper.createId();
                ludoHelper.n(ludoHelper.w, friendsMode);
            } else if (players == 3) {
                ludoHelper.m = 3;
                ludoHelper.w = LudoHelper.createId();
                ludoHelper.n(ludoHelper.w, true);
            }
        }
    }

    /**
     * Does nothing unless actions are allowed. Otherwise it shows progress, stores the entered
     * room id in w, and hands R3/<roomId> to JoinRoomListener.
     */
    private void onJoinRoom(String roomId) {
        if (canPerformedAction()) {
            if (mStatsListener != null) mStatsListener.showProgress(getString(R.string.please_wait));
            gameState = 1;
            if (ludoHelper != null) {
                ludoHelper.w = roomId;
                ludoHelper.q("roomJoin");
                ludoHelper.G.d().a().i("R3").i(roomId).l(new JoinRoomListener(ludoHelper));
            }
        }
    }

    /**
     * Shows the requested-match panel and calls u with the key and the friend flag. The cancel
     * button gets ClickAction 10 bound to the key, and a 60-second countdown label starts.
     * Exceptions are logged and reported.
     */
    private void onMatchRequestAcceptedMode(String matchKey, boolean asFriend, int type) {
        try {
            gameState = 1;
            binding.e.setVisibility(View.VISIBLE);
            ludoHelper.u(matchKey, asFriend);
            Clicks.c(binding.d.a, new ClickAction(10, this, matchKey));
            ViewUtils.e(binding.d.g, 4000);
            // Updates label h once a second and writes 00:00 at the end. binding is checked on
            // every call because onDestroyView can set it to null while the timer runs.
            new CountDownTimer(60000, 1000) {
                @Override
                public final void onFinish() {
                    if (binding != null) {
                        RequestedMatchBinding requestedMatch = binding.d;
                        if (requestedMatch != null) {
                            requestedMatch.h.setText("00:00");
                        }
                    }
                }

                @Override
                public final void onTick(long millisUntilFinished) {
                    if (binding != null && binding.d != null) {
                        // Gives the minutes within the hour and the seconds within the minute. For
                        // 75 000 ms that is 1 minute and 75 - 60 = 15 seconds, shown as "01:15".
                        TimeUnit unit = TimeUnit.MILLISECONDS;
                        long minutes = unit.toMinutes(millisUntilFinished)
                                - TimeUnit.HOURS.toMinutes(unit.toHours(millisUntilFinished));
                        long seconds = unit.toSeconds(millisUntilFinished)
                                - TimeUnit.MINUTES.toSeconds(unit.toMinutes(millisUntilFinished));
                        String time = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
                        binding.d.h.setText(time);
                    }
                }
            }.start();
        } catch (Exception e) {
            String err = "MultiplayerFragment.onMatchRequestAcceptedMode: " + e.getMessage();
            Log.i(TAG, err);
            CrashReporter.getInstance().report(new Throwable(err));
        }
    }


    /**
     * Exits the match screen, and a running search blocks it with a toast. With forceGoBack and a
     * started game, it first updates the server: it may pass the turn on, and it writes mps 3 for
     * this seat. Both paths then dispose of the helper and clear the static fields before calling
     * M().O() on the activity.
     */
    public void goBack(boolean forceGoBack) {
        if (isSearchingPlayer && canPerformedAction()) {
            showToast(getString(R.string.please_wait_player_searching), Toast.LENGTH_LONG);
            return;
        }
        // Needs isActionAllowed, so after onSaveInstanceState this does nothing until the next
        // onResume.
        if (getContext() != null && getActivity() != null && isAdded() && isActionAllowed) {
            if (forceGoBack) {
                if (gameStarted && ludoHelper != null && LudoHelper.c0 != null) {
                    LudoHelper.A("onExit");
                    ludoHelper.q("exitFromGame");
                    ludoHelper.p();
                    if (ludoHelper.u != null) updateGameToDelete();
                    // Server steps run only when l is not 4. The helper's q value, "p1" to "p4",
                    // picks the matching CP from p, and any other value leaves it null, so both
                    // steps are skipped.
                    if (ludoHelper.l != 4) {
                        CP myPlayer = null;
                        if (ludoHelper.q != null && ludoHelper.p != null) {
                            switch (ludoHelper.q) {
                                case "p1":
                                    myPlayer = ludoHelper.p.getP1();
                                    break;
                                case "p2":
                                    myPlayer = ludoHelper.p.getP2();
                                    break;
                                case "p3":
                                    myPlayer = ludoHelper.p.getP3();
                                    break;
                                case "p4":
                                    myPlayer = ludoHelper.p.getP4();
                                    break;
                                default:
                                    break;
                            }
                        }
                        // hand the turn to the next player when leaving during our own turn
                        if (myPlayer != null && myPlayer.getMps() == 1) {
                            String turnKey = ludoHelper.a_5;
                            if (turnKey != null && turnKey.equals(ludoHelper.q)) {
                                String nextTurn = ludoHelper.j(ludoHelper.a_5);
                                HashMap<String, Object> move = new HashMap<>();
                                move.put("move/cu", nextTurn);
                                // The map holds slash paths under move: cu gets the key returned
                                // by j, tc gets B + 1, ti gets the server timestamp and cm is
                                // emptied. All of it is passed to n on the match node under
                                // Games2.
                                move.put("move/tc", ludoHelper.B + 1);
                                move.put("move/ti", ServerValues.TIMESTAMP);
                                move.put("move/cm", "");
                                Text.ref(ludoHelper.G, "Games2").i(LudoHelper.c0).n(move);
                            }
                        }
                        // mark this player as having left the match
                        if (myPlayer != null && myPlayer.getMps() != 4) {
                            // Writes mps 3 for this seat only when its current mps is not 4, and
                            // the result goes to ResultListener(1).
                            Text.ref(ludoHelper.G, "Games2").i(LudoHelper.c0).i("PS").i(ludoHelper.q).i("mps").m(3)
                                    .c(new ResultListener(1));
                        }
                    }
                }
            } else {
                if (ludoHelper != null) {
                    ludoHelper.p();
                }
            }
            // Same disposal as onDestroy: p(), r(), B reset to 0, and b0 and c0 cleared. The
            // static match id in c0 therefore does not carry into the next match.
            if (ludoHelper != null) {
                Log.d("MultiplayerLudoHelper", "MultiplayerLudoHelper.dispose: ");
                ludoHelper.p();
                ludoHelper.r();
                ludoHelper.B = 0;
                LudoHelper.b0 = null;
                LudoHelper.c0 = null;
            }
            getActivity().M().O();
        }
    }

    /**
     * With no board yet, the exit is immediate. Once the board exists, the stats listener asks for
     * confirmation, and only callback a exits and then calls onGameOver if exitRecorded is still
     * false. Nothing happens when mStatsListener is null.
     */
    public final void showGameExitDialog() {
        if (isSearchingPlayer && canPerformedAction()) {
            showToast(getString(R.string.please_wait_player_searching), Toast.LENGTH_LONG);
        } else if (mStatsListener != null) {
            if (gameFragment == null) {
                goBack(true);
            } else {
                mStatsListener.confirmExit(new ExitListener() {
                    @Override
                    public final void a() {
                        goBack(true);
                        if (!AppState.exitRecorded && mStatsListener != null) {
                            mStatsListener.onGameOver();
                            AppState.exitRecorded = true;
                        }
                    }

                    @Override
                    public final void b() {

                    }
                });
            }
        }
    }

    /**
     * State 6 leaves the progress dialog up. State 4 marks the game as started, which goBack needs
     * before it runs its server-side leave. Every state then posts SearchRunnable(this, 0) to the
     * UI thread.
     */
    public final void showGameScreenState(int state) {

        if (getContext() == null || !isAdded()) return;
        if (state != 6) dismissProgressDialog();
        if (state == 4) {
            gameStarted = true;
            gameState = 4;
        }
        playMatch();
    }

    private void playMatch() {
        if (getActivity() != null && getContext() != null) {
            getActivity().runOnUiThread(new SearchRunnable(this, 0));
        }
    }

    /**
     * The dialog cannot be cancelled, so only its OK button (NoPlayerOk) closes it. Any earlier
     * instance is dismissed first so two never stack, and failures are only reported.
     */
    private void showNoPlayerFoundDialog() {
        try {
            if (noPlayerFoundDialog != null) noPlayerFoundDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View view = View.inflate(getContext(), R.layout.no_player_found_dialog, null);
            builder.setView(view);
            TextView message = view.findViewById(R.id.message_textView);
            message.setText(R.string.noplayerfound_text);
            Button ok = view.findViewById(R.id.ok);
            ok.setOnClickListener(new NoPlayerOk(this, 0));
            builder.setCancelable(false);
            noPlayerFoundDialog = builder.create();
            noPlayerFoundDialog.getWindow().setGravity(Gravity.CENTER);
            noPlayerFoundDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            noPlayerFoundDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            noPlayerFoundDialog.show();
        } catch (Exception exception) {
            CrashReporter.getInstance().report(exception);
        }
    }

    private void showGameOverInterstitial() {
    }

    private void updateLeaderboard() {
    }


    /**
     * Takes StatsListener from the host context. A host that does not implement it throws
     * ClassCastException, which is caught and leaves mStatsListener null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            mStatsListener = ((StatsListener) context);
        } catch (Exception exception) {

        }


    }



    /**
     * Passes the emoji url to the stats listener's y inside an EmojiCallback bound to this
     * fragment, but only while the fragment is attached.
     */
    public final void onEmojiIconClicked(String emojiUrl) {
        if (getActivity() != null && isAdded() && getContext() != null) {
            if (mStatsListener != null) mStatsListener.y(new EmojiCallback(8,
                    this, emojiUrl));
        }
    }

    /**
     * Opens the quick-chat dialog with the match key from f() and the opponent's friend flag. A
     * chosen message is written under Games2/<c0>/CN, keyed by the helper's q value, and only
     * while c0 is a non-empty match id.
     */
    public final void showPrefDefinedChatDialog() {
        try {
            if (getActivity() != null && isAdded() && getContext() != null) {
                PreDefinedChatDialog chatDialog = new PreDefinedChatDialog();
                chatDialog.N = ludoHelper.f();
                chatDialog.J = new PreDefinedChatDialog.ChatCallback() {
                    @Override
                    public final void onChatSelected(int id, String message) {
                        LudoHelper helper = ludoHelper;
                        if (helper == null) return;
                        Log.d("MultiplayerLudoHelper", "sendPreDefMessage: id:" + id + " message:" + message);
                        String matchId = LudoHelper.c0;
                        if (matchId != null && !matchId.isEmpty()) {
                            TextChatInfo info = new TextChatInfo();
                            info.setId(id);
                            // Only custom messages, with a negative id, carry text. Stock ids are
                            // turned back into text from JsonUtils.b in onPreDefinedChatReceived.
                            if (id < 0) {
                                info.setMessage(message);
                            }
                            // U is post-incremented, so each send carries the current counter
                            // value: with U at 5, this message gets 5 and U becomes 6.
                            info.setC(helper.U++);
                            HashMap<String, Object> chat = new HashMap<>();
                            chat.put(helper.q, info);
                            Text.ref(helper.G, "Games2").i(LudoHelper.c0).i("CN").n(chat);
                        }
                    }
                };
                chatDialog.K = ludoHelper != null && ludoHelper.t.isFr();
                c0_2 fragManager = getActivity().M();
                a_2 transaction = new a_2(fragManager);
                String tag = PreDefinedChatDialog.class.getSimpleName();
                if (fragManager.C(tag) != null) {
                    transaction.j(fragManager.C(tag));
                }
                transaction.c(null);
                chatDialog.j(fragManager, tag);
            }
        } catch (Exception e) {
            Text.logError(TAG, ErrorUtils.describe(e, Text.builder("showPrefDefinedChatDialog: Exception:")));
        }
    }


    /**
     * The order matters. A running search refuses first, then a requested match clears its R3
     * entry. While playing with a helper, a friends game with l at most 1 leaves before start if v
     * or x is set and otherwise goes straight back; every other game asks for confirmation. With
     * no helper, goBack runs. A helper with mPlaying false takes goBack in friends mode and
     * leaveBeforeStart otherwise.
     */
    public void onBackPressAction() {
        if (getContext() == null) return;
        if (isSearchingPlayer && canPerformedAction()) {
            showToast(getString(R.string.please_wait_player_searching),
                    Toast.LENGTH_LONG);
            return;
        }
        if (gameStartType.equals("requestMatchType")) {
            Bundle bundle = getArguments();
            if (ludoHelper != null && bundle != null) {
                // Uses the same default key as onViewCreated when the argument is missing, so both
                // code paths address the same entry.
                String matchKey = bundle.getString("requestedmatchid", "12345678");
                ludoHelper.G.d().a().i("R3").i(matchKey).m(null);
            }
        }
        if (mPlaying) {
            if (ludoHelper != null) {
                if (friendsMode && ludoHelper.l <= 1) {
                    if (friendsMode) {
                        if (ludoHelper.v || ludoHelper.x) {
                            leaveBeforeStart();
                        } else goBack(true);
                    } else {
                        leaveBeforeStart();
                    }
                } else {
                    showGameExitDialog();
                }
                return;
            }
        }
        if (ludoHelper == null || friendsMode) goBack(true);
        else {
            leaveBeforeStart();
        }
    }


    /**
     * Builds an enabled back callback that forwards to onBackPressAction and hands it, with this
     * fragment as owner, to the activity. load is then called on the interstitial helper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.activity.h_2 onBackPressedCallback = new androidx.activity.h_2(true) {
            @Override
            public final void a() {
                onBackPressAction();
            }
        };
        this.requireActivity().u.a(this, onBackPressedCallback);
        mInterstitialAdHelper.load();
    }

    /**
     * Binds views by hand. Each lookup first stores its id, and a null result breaks out of block
     * l1, so the exception names the id that failed. binding is built and the root returned only
     * when every view is found.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("test", "MultiplayerFragment<===>onCreateView");
        View rootView = inflater.inflate(R.layout.privateroom, container, false);
        int id =  R.id.actionbar_compmode;
        RelativeLayout actionbarCompmode = (RelativeLayout) Views.find(rootView, R.id.actionbar_compmode);
        l1: {
            if (actionbarCompmode == null) break l1;
            id = R.id.cationbar_titlename;
            TextView navTitle = (TextView) Views.find(rootView, R.id.cationbar_titlename);
            if (navTitle == null) break l1;
            id = R.id.containerFrag;
            FrameLayout fragmentContainer = (FrameLayout) Views.find(rootView, R.id.containerFrag);
            if (fragmentContainer == null) break l1;
            id = R.id.myActionBar_multi;
            LinearLayout actionBarMulti = (LinearLayout) Views.find(rootView, R.id.myActionBar_multi);
            if (actionBarMulti == null) break l1;
            id = R.id.requestedMatchUi;
            View requestedMatchUi = Views.find(rootView, R.id.requestedMatchUi);
            if (requestedMatchUi == null) break l1;
            id = R.id.cancleBtn;
            ImageView cancleBtn = (ImageView) Views.find(requestedMatchUi, R.id.cancleBtn);
            if (cancleBtn == null) break l1;
            id = R.id.main_container;
            View mainContainer = Views.find(requestedMatchUi, R.id.main_container);
            if (mainContainer == null) break l1;
            id = R.id.player1Name;
            TextView player1Name = (TextView) Views.find(requestedMatchUi, R.id.player1Name);
            if (player1Name == null) break l1;
            id = R.id.player2Name;
            TextView player2Name = (TextView) Views.find(requestedMatchUi, R.id.player2Name);
            if (player2Name == null) break l1;
            id = R.id.playerDp1;
            ImageView playerDp1 = (ImageView) Views.find(requestedMatchUi, R.id.playerDp1);
            if (playerDp1 == null) break l1;
            id = R.id.playerDp2;
            ImageView playerDp2 = (ImageView) Views.find(requestedMatchUi, R.id.playerDp2);
            if (playerDp2 == null) break l1;
            id = R.id.playermessage;
            TextView messageView = (TextView) Views.find(requestedMatchUi, R.id.playermessage);
            if (messageView == null) break l1;
            id = R.id.star;
            ImageView star = (ImageView) Views.find(requestedMatchUi, R.id.star);
            if (star == null) break l1;
            id = R.id.timerTextView;
            TextView timerTextView = (TextView) Views.find(requestedMatchUi, R.id.timerTextView);
            if (timerTextView == null) break l1;
            RequestedMatchBinding requestedMatchBinding = new RequestedMatchBinding(cancleBtn,
                    mainContainer,
                    player1Name, player2Name, playerDp1, playerDp2,
                    star,
                    timerTextView);
            id = R.id.requestedMatchUiParent;
            FrameLayout requestedMatchUiParent = (FrameLayout) Views.find(rootView, R.id.requestedMatchUiParent);
            if (requestedMatchUiParent == null) break l1;
            id = R.id.winLayout;
            View winLayoutView = Views.find(rootView, R.id.winLayout);
            if (winLayoutView == null) break l1;
            WinLayout winLayout = WinLayout.bind(winLayoutView);
            id = R.id.winnerDetails;
            FrameLayout winnerDetails = (FrameLayout) Views.find(rootView, R.id.winnerDetails);
            if (winnerDetails == null) break l1;
            binding = new MultiplayerBinding((RelativeLayout) rootView,actionbarCompmode, fragmentContainer,actionBarMulti, requestedMatchBinding,
                    requestedMatchUiParent, winLayout, winnerDetails);
            return rootView;
        }
        // getResourceName turns the last id tried into a readable resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Runs the same disposal as goBack, so a destroy that never went through goBack still clears
     * the helper and the static match fields.
     */
    @Override
    public void onDestroy() {
        Log.i("MultiplayerFragment", "MultiplayerFragment<===>onDestroy");
        if (ludoHelper != null) {
            Log.d("MultiplayerLudoHelper", "MultiplayerLudoHelper.dispose: ");
            ludoHelper.p();
            ludoHelper.r();
            ludoHelper.B = 0;
            LudoHelper.b0 = null;
            LudoHelper.c0 = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The view is gone, so binding is cleared. Callbacks that can still run, such as the
        // request countdown, check it for null.
        super.onDestroyView();
        binding = null;
    }

    /**
     * Turns actions back on and keeps the screen on while the fragment is visible. onStop clears
     * the flag again.
     */
    @Override
    public void onResume() {
        super.onResume();
        isActionAllowed = true;
        Log.i("test", "MultiplayerFragment<===>onResume");
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Actions are switched off before anything is saved. The method then stores the match key and,
     * in friends mode, the room id and the v and x flags under the keys onViewCreated reads back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        isActionAllowed = false;
        if (ludoHelper != null) {
            outState.putString("matchkeysaveinsgdhd", ludoHelper.f());
            if (friendsMode) {
                outState.putString("roomidsaiijof", ludoHelper.w);
                outState.putBoolean("isRoomcreatedinsatance", ludoHelper.v);
                outState.putBoolean("isRoomjoininsatance", ludoHelper.x);
            }
        }
        Log.d("MultiplayerFragment", Text.builder("MultiplayerFragment.onSaveInstanceState: ")
                .append(outState.toString())
                .append(" helper-object:")
                .append(this.ludoHelper)
                .toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        Log.i("test", "MultiplayerFragment<===>onStop");
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onStop();
    }





    /**
     * Wires the result buttons, reads colour and player count from preferences, installs
     * onlineListener and a new D on the helper, then branches on gameStartType. A fresh start
     * assigns a new LudoHelper.Callback to b0 and runs the chosen flow. A restore sets the mode
     * flags, then either restarts the flow (no saved key) or resyncs the match (a saved key and a
     * colour).
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.g.setVisibility(View.GONE);
        binding.e.setVisibility(View.GONE);
        Clicks.c(
                (Button) binding.f.p,
                new RoomListener(this)
        );
        Clicks.c(
                binding.a,
                new ClickHandler(this, 0)
        );
        ((LinearLayout) binding.f.v).setVisibility(View.GONE);
        Clicks.c(
                binding.f.u,
                new MatchClickHandler(this, 0)
        );
        FriendsMode fp = mPrefHelper.a();
        currentPlayerColor = FriendsModeScreen.getSelectedColor(fp);
        playerCountMode = FriendsModeScreen.getPlayers(fp);
        ludoHelper.u = onlineListener;
        ludoHelper.D = new androidx.lifecycle.s_2<>();
        ludoHelper.v = false;
        ludoHelper.x = false;
        Bundle bundle = getArguments();
        // Arguments must be present here. A missing gameStartType means random search.
        gameStartType = bundle.getString("gameStartType", "randomeGame");
        Log.d(TAG, Text.builder("onViewCreated: gameStartType:").append(gameStartType).toString());
        if (savedInstanceState == null) {
            LudoHelper.b0 = new LudoHelper.Callback(this.getActivity(), ludoHelper);
            ludoHelper.D = new androidx.lifecycle.s_2<>();
            ludoHelper.v = false;
            ludoHelper.x = false;
            if (gameStartType.equals("randomeGame")) {
                isRandomSearching = true;
                friendsMode = false;
                onRandomSearch();
            } else if (gameStartType.equals("friendGame")) {
                friendsMode = true;
                isRandomSearching = false;
                onPrivateMode();
            } else if (gameStartType.equals("requestMatchType")) {
                ludoHelper.q("GAME_START_REQUESTED_MATCH");
                Log.d(TAG, "onViewCreated: " + bundle.toString());
                String requestedMatchKey = bundle.getString("requestedmatchid", "12345678");
                // The flag is stored as a string and parsed, so any text other than "true"
                // (case-insensitive) counts as false.
                boolean isPlayerList = Boolean.parseBoolean(bundle.getString("isAsFriend", "false"));
                Log.d(TAG, "onViewCreated: isFriend:" + isPlayerList);
                onMatchRequestAcceptedMode(requestedMatchKey, isPlayerList, 0);
            } else if (gameStartType.equals("lastmatchcompletion")) {
                ludoHelper.y();
            }
            isConnected = false;
        } else {
            if (gameStartType.equals("randomeGame")) {
                friendsMode = false;
                isRandomSearching = true;
            } else if (gameStartType.equals("friendGame")) {
                friendsMode = true;
                isRandomSearching = false;
            } else if (gameStartType.equals("requestMatchType")) {
                ludoHelper.q("GAME_START_REQUESTED_MATCH");
            } else if (gameStartType.equals("lastmatchcompletion")) {
                ludoHelper.y();
            }
            isConnected = false;
            String key = savedInstanceState.getString("matchkeysaveinsgdhd");
            if (friendsMode) {
                ludoHelper.w = savedInstanceState.getString("roomidsaiijof");
                ludoHelper.v = savedInstanceState.getBoolean("isRoomcreatedinsatance");
                ludoHelper.x = savedInstanceState.getBoolean("isRoomjoininsatance");
            }
            // With no saved match key, no match was in progress, so the start flow runs again.
            // With a key, the helper resyncs, but only when a colour was read from preferences.
            if (key == null || key.isEmpty()) {
                if (friendsMode) {
                    onPrivateMode();
                } else {
                    if (isRandomSearching) onRandomSearch();
                }
            } else {
                if (currentPlayerColor != null) {
                    showSyncingInProgress(5);
                    ludoHelper.y();
                }
            }
        }

        // The observer is tied to the view's lifecycle owner, so it stops with this view. It is
        // registered after D was last reassigned above, so it watches the current instance.
        ludoHelper.D.d(getViewLifecycleOwner(), new RoomListener(this));
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, Text.builder("MultiplayerFragment.onViewStateRestored: ")
                .append(savedInstanceState == null ? "" : savedInstanceState.toString())
                .append(" helper-object:")
                .append(this.ludoHelper)
                .toString());
    }

    /**
     * Sorts the given list in place with SortComparator(6). gameOver calls this before posting
     * results.
     */
    public void sortPlayerAccoringWinngPosition(List<PlayerStatus> playerStatuses) {
        Collections.sort(playerStatuses, new SortComparator(6));
    }

    /**
     * Orders by g in ascending order. A player with g 1 sorts before one with g 3 (returns -1),
     * and equal values return 0.
     */
    private static int compareByWinningPosition(PlayerStatus player1, PlayerStatus player2) {
        int position1 = player1.g;
        int position2 = player2.g;
        if (position1 > position2) {
            return 1;
        } else if (position1 == position2) {
            return 0;
        } else return -1;
    }

    /**
     * Builds the result list from the server's winners and player states. W1 to W3 come first with
     * consecutive positions and the winning status. The remaining seats p1 to p4, up to the number
     * of non-null players, follow in seat order. If at most one non-winner remains, it gets h 5;
     * otherwise each status comes from its mps through getLocalPlayerStatus.
     */
    private List<PlayerStatus> getPlayerList(Winners winners, COP onlinePlayers) {
        Log.d(TAG, "MultiplayerFragment.getPlayerList: ");
        int players = getPlayerCount(onlinePlayers);
        List<PlayerStatus> playerList = new ArrayList<>(4);
        List<String> list = new ArrayList<>(4);
        int pos;
        if ((winners != null) && (winners.getW1() != null)) {
            list.add(winners.getW1());
            String[] player = ludoHelper.i(winners.getW1());
            playerList.add(getLocalPlayerStatus(4, new PlayerStatus(player[0], player[1], 1)));
            pos = 2;
        } else {
            // Without a W1, positions start at 1, so a W2, if present, ranks first.
            pos = 1;
        }
        if ((winners != null) && (winners.getW2() != null)) {
            list.add(winners.getW2());
            String[] player = ludoHelper.i(winners.getW2());
            playerList.add(getLocalPlayerStatus(4, new PlayerStatus(player[0], player[1], pos)));
            pos++;
        }
        if ((winners != null) && (winners.getW3() != null)) {
            list.add(winners.getW3());
            String[] player = ludoHelper.i(winners.getW3());
            playerList.add(getLocalPlayerStatus(4, new PlayerStatus(player[0], player[1], pos)));
            pos++;
        }
        // Example with 4 players and W1 "p2": one key is listed, and 4 - 1 = 3 > 1, so p1, p3 and
        // p4 take positions 2, 3 and 4 with statuses from their mps. With 2 players and W1 "p1", 2
        // - 1 = 1, so p2 gets h 5 at position 2.
        if (!list.contains("p1") && (players >= 1)) {
            if (players - list.size() <= 1) {
                String[] player = ludoHelper.i("p1");
                PlayerStatus ps = new PlayerStatus(player[0], player[1], pos);
                ps.h = 5;
                playerList.add(ps);
                pos++;
            } else {
                String[] player = ludoHelper.i("p1");
                PlayerStatus ps = new PlayerStatus(player[0], player[1], pos);
                playerList.add(getLocalPlayerStatus(getOnlinePlayerStatus("p1", onlinePlayers), ps));
                pos++;
            }
        }
        if (!list.contains("p2") && (players >= 2)) {
            if (players - list.size() <= 1) {
                String[] player = ludoHelper.i("p2");
                PlayerStatus ps = new PlayerStatus(player[0], player[1], pos);
                ps.h = 5;
                playerList.add(ps);
                pos++;
            } else {
                String[] player = ludoHelper.i("p2");
                PlayerStatus ps = new PlayerStatus(player[0], player[1], pos);
                playerList.add(getLocalPlayerStatus(getOnlinePlayerStatus("p2", onlinePlayers), ps));
                pos++;
            }
        }
        if (!list.contains("p3") && (players >= 3)) {
            if (players - list.size() <= 1) {
                String[] player = ludoHelper.i("p3");
                PlayerStatus ps = new PlayerStatus(player[0], player[1], pos);
                ps.h = 5;
                playerList.add(ps);
                pos++;
            } else {
                String[] player = ludoHelper.i("p3");
                PlayerStatus ps = new PlayerStatus(player[0], player[1], pos);
                playerList.add(getLocalPlayerStatus(getOnlinePlayerStatus("p3", onlinePlayers), ps));
                pos++;
            }
        }
        if (!list.contains("p4") && (players >= 4)) {
            if (players - list.size() <= 1) {
                String[] player = ludoHelper.i("p4");
                PlayerStatus ps = new PlayerStatus(player[0], player[1], pos);
                ps.h = 5;
                playerList.add(ps);
            } else {
                String[] player = ludoHelper.i("p4");
                PlayerStatus ps = new PlayerStatus(player[0], player[1], pos);
                playerList.add(getLocalPlayerStatus(getOnlinePlayerStatus("p4", onlinePlayers),
                        ps));
            }
        }
        return playerList;
    }

    /**
     * Returns the seat's mps. It returns -1 when the players object or the seat entry is null, or
     * the key is not p1 to p4; getLocalPlayerStatus maps -1 to h 4.
     */
    public int getOnlinePlayerStatus(String playerKey, COP onlinePlayers) {
        if (onlinePlayers != null) {
            switch (playerKey) {
                case "p1":
                    CP p1 = onlinePlayers.getP1();
                    if (p1 != null) {
                        return p1.getMps();
                    }
                    break;
                case "p2":
                    CP p2 = onlinePlayers.getP2();
                    if (p2 != null) {
                        return p2.getMps();
                    }
                    break;
                case "p3":
                    CP p3 = onlinePlayers.getP3();
                    if (p3 != null) {
                        return p3.getMps();
                    }
                    break;
                case "p4":
                    CP p4 = onlinePlayers.getP4();
                    if (p4 != null) {
                        return p4.getMps();
                    }
                    break;
            }
        }
        return -1;
    }

    /**
     * Maps a state code to display status h: 4 gives h 1 and sets l, 1 gives 3, 3 gives 2, and -1
     * gives 4. Any other code leaves h unchanged. The same object is changed and returned.
     */
    private PlayerStatus getLocalPlayerStatus(int type, PlayerStatus playerStatus) {
        Logs.log("MultiplayerFragment.getLocalPlayerStatus: status:", type, TAG);
        switch (type) {
            case 4:
                playerStatus.h = 1;
                playerStatus.l = true;
                break;
            case 1:
                playerStatus.h = 3;
                break;
            case 3:
                playerStatus.h = 2;
                break;
            case -1:
                playerStatus.h = 4;
                break;
        }
        return playerStatus;
    }

    /**
     * Counts non-null seats p1 to p4, each checked on its own, so having only p1 and p3 still
     * gives 2.
     */
    private int getPlayerCount(COP players) {
        int count = 0;
        if (players != null) {
            if (players.getP1() != null) count = 1;
            if (players.getP2() != null) count++;
            if (players.getP3() != null) count++;
            if (players.getP4() != null) count++;
        }
        return count;
    }

    /**
     * With no colour known, nextInt(4) picks 0 to 3, which getColorFromOrdinal maps to yellow,
     * green, red and blue. The progress dialog is shown before y() is called.
     */
    private void reconnectToMatch() {
        if (currentPlayerColor == null)
            currentPlayerColor = getColorFromOrdinal(new Random().nextInt(4));
        showSyncingInProgress(5);
        ludoHelper.y();
    }

    /**
     * Replaces any current dialog with a new indeterminate one that cannot be cancelled, and sets
     * the helper's A to true first.
     */
    private void showSyncingInProgress(int flag) {
        dismissProgressDialog();
        if (ludoHelper != null) ludoHelper.A = true;
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Can be called when no dialog exists. The field is cleared after dismissing, and an exception
     * from dismiss is logged and reported instead of thrown.
     */
    public final void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "MultiplayerFragment.dismissProgressDialog: Exception:" + e.getMessage());
            CrashReporter d_ = CrashReporter.getInstance();
            d_.report(new Throwable("MultiplayerFragment.dismissProgressDialog: Exception:" + e.getMessage()));
        }
    }

    private void dismissAllDialog() {
        dismissProgressDialog();
        dismissGameExitDialog();
        if (mStatsListener != null) mStatsListener.hideProgress();
    }

    private void dismissGameExitDialog() {
    }

    /**
     * Values 0 to 3 give red, green, yellow and blue, and any other value gives red. This order is
     * not the one getColorFromOrdinal uses.
     */
    private PlayerColor getColor(int in) {
        switch (in) {
            case 0:
                return PlayerColor.RED;
            case 1:
                return PlayerColor.GREEN;
            case 2:
                return PlayerColor.YELLOW;
            case 3:
                return PlayerColor.BLUE;
            default:
                return PlayerColor.RED;
        }
    }

    /**
     * Bundle.getInt returns 0 for an absent key.
     */
    private int getBettingCoins(String key) {
        return getArguments().getInt(key);
    }

    private PlayerColor getColorFromOrdinal(int ordinal) {
        switch (ordinal) {
            case 1:
                return PlayerColor.GREEN;
            case 2:
                return PlayerColor.RED;
            case 3:
                return PlayerColor.BLUE;
            default:
                return PlayerColor.YELLOW;
        }
    }

    /**
     * Starts random matchmaking. For "2", the user's entry under rand2 is written as four fields
     * joined by "~": the two parts from m(), the current millis and 102; with no current user,
     * only a warning is logged. Any count other than "2" or "3" uses the four-player path, which
     * calls s() and posts a helper task 1500 ms later; "3" takes neither branch. The searching UI
     * then shows, and an analytics name is sent.
     */
    private void startSearching() {
        gameState = 1;
        FriendsMode mode = mPrefHelper.a();
        if (playerCountMode.equals("2")) {
            ludoHelper.m = 1;
            ludoHelper.c = "2";
            ludoHelper.b = 1;
            UserRecord currentUserModel = ludoHelper.G.c().f;
            if (currentUserModel != null) {
                String[] profileImage = ludoHelper.m(currentUserModel);
                ludoHelper.q("insert2p");
                String profile = profileImage[0] + "~" +
                        profileImage[1] + "~" +
                        System.currentTimeMillis() + "~102";
                Text.ref(ludoHelper.G, "rand2")
                        .i(currentUserModel.e1())
                        .m(profile)
                        .c(new RandomJoinListener(ludoHelper, 4))
                        .g(new ErrorCallback(0));
            } else {
                LudoHelper.warn("Not getting current User");
            }
        } else if (!playerCountMode.equals("3")) {
            ludoHelper.m = 3;
            ludoHelper.c = "4";
            ludoHelper.b = 3;
            ludoHelper.s();
            new Handler().postDelayed(new androidx.activity.b_2(ludoHelper, 15),
                    1500);
        }
        showSearchingUI();

        try {
            // The name joins "Random", the player text, the lower-case colour, the entry fee and
            // "insert". With colour RED and fee 100, the middle reads "red100". A failure here is
            // reported and does not stop the search.
            String analyticsControl = "Random" + mode.getPlayerText() + mode.getColor().name().toLowerCase() + mode.getEntryFees() + "insert";
            MainActivity.Z().e0(analyticsControl, "MultiplayerFragment.startSearching");
        } catch (Exception e) {
            CrashReporter d_ = CrashReporter.getInstance();
            d_.report(e);
            ErrorUtils.log(e, Text.builder("startSearching: Exception:"), "MultiplayerFragment");
        }
    }

    /**
     * Acts only during a random search. It marks searching as active and restarts the 45 000 ms
     * timeout runnable. It also restarts the searching fragment's countdown, cancelling any old
     * timer before starting a new SearchTimer.
     */
    private void startTimerForPlayerMatch() {
        if (isRandomSearching) {
            isSearchingPlayer = true;
            mHandler.removeCallbacks(mRanSearchRunnable);
            mHandler.postDelayed(mRanSearchRunnable, TIMER_2PLAYER_SEARCHING);
            SearchingFragment searching = searchingFragment;
            if (searching != null) {
                CountDownTimer timer = searching.q;
                if (timer != null) {
                    timer.cancel();
                    searching.q = null;
                }
                searching.g();
                searching.f(TIMER_2PLAYER_SEARCHING);
                searching.q = new SearchTimer(searching);
                searching.q.start();
            }
        }
    }

    private void showSearchingUI() {// Searching fragment
        // The searching fragment is created only once, and later calls keep the existing one.
        // onNoPlayerMatched clears the field.
        if (searchingFragment == null) {
            try {
                searchingFragment = new SearchingFragment();
                searchingFragment.p = playerCountMode;
                b0_2 fragManager = getChildFragmentManager();
                a_2 transaction = new a_2(fragManager);
                transaction.e(binding.b.getId(), searchingFragment, null);
                transaction.g();
            } catch (Exception exception) {
                String err = "showSearchingUI: Exception:" + exception.getMessage();
                Log.d(TAG, err);
                CrashReporter d_ = CrashReporter.getInstance();
                d_.report(new Throwable(err));
            }
        }

    }

    /**
     * Sends the opponent to whichever screen exists, checked in this order: searching, create
     * room, join room. With a searching fragment, isPlayerMatched is set even when opponent is
     * null. The UI update is posted only while that fragment is attached and has o.
     */
    public final void onPlayerMatched(OPD opponent) {
        if (searchingFragment != null) {
            isPlayerMatched = true;
            if (opponent != null) {
                if (searchingFragment.getActivity() == null || searchingFragment.getContext() == null ||
                        !searchingFragment.isAdded() || searchingFragment.o == null) return;
                Activity a = searchingFragment.getActivity();
                if (a == null || searchingFragment.getContext() == null) return;

                a.runOnUiThread(new androidx.emoji2.text.g_2(
                        searchingFragment, opponent, a, 11));
            }
        } else if (createRoomFragment != null) {
            createRoomFragment.e(opponent);
        } else if (joinRoomFragment != null) {
            joinRoomFragment.f(opponent);
        }
    }

    /**
     * Same layout and window setup as the no-player dialog, but with the full-player text and a
     * t0_2 click handler. It replaces any earlier instance and cannot be cancelled.
     */
    private void showMatchNotStartedDialog() {
        try {
            if (matchNotStart != null) matchNotStart.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View view = View.inflate(getContext(), R.layout.no_player_found_dialog, null);
            builder.setView(view);
            TextView message = view.findViewById(R.id.message_textView);

            message.setText(R.string.full_player_not_found_text);
            Button ok = view.findViewById(R.id.ok);
            ok.setOnClickListener(new t0_2(this, 2));

            builder.setCancelable(false);
            matchNotStart = builder.create();
            matchNotStart.getWindow().setGravity(Gravity.CENTER);
            matchNotStart.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            matchNotStart.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            matchNotStart.show();
        } catch (Exception exception) {
            String err = "MultiplayerFragment.showMatchNotStartedDialog: Exception:" + exception.getMessage();
            Log.d(TAG, err);
            CrashReporter d_ = CrashReporter.getInstance();
            d_.report(new Throwable(err));
        }
    }

    /**
     * Reads the WW node for the match key, hides progress, then calls mStatsListener.G. It passes
     * the win fee and true when q equals W1, W2 or W3, and otherwise 0 and false. alreadyWin keeps
     * this to one call. Player states are then loaded through getPlayerStatus.
     */
    private void showMultiPlayerGameOver(final String key) {
        Log.d(TAG, "showMultiPlayerGameOver: matchId:" + key);
        if (key == null || key.isEmpty()) return;
        if (mStatsListener != null) mStatsListener.showProgress("");
        mFirebaseSign.d().a().i("Games2").i(key).i("WW").b(new ValueListener() {
            @Override
            public final void onDataChange(DataSnapshot snapshot) {
                Log.d(TAG, Text.builder("showMultiPlayerGameOver onDataChange: ")
                        .append(snapshot.toString())
                        .toString());
                if (mStatsListener != null) mStatsListener.hideProgress();
                // A missing node or a null Winners ends the flow here, without building results.
                if (snapshot.c() == null) return;
                Winners winners = snapshot.d(Winners.class);
                if (winners == null) return;
                FriendsMode mode = mPrefHelper.a();
                if (winners.getW1() != null && winners.getW1().equals(ludoHelper.q)) {
                    if (!alreadyWin) {
                        if (mStatsListener != null) {
                            String players = FriendsModeScreen.getPlayers(mode);
                            mStatsListener.G(false, mode.getWinFees(), players, true);
                            alreadyWin = true;
                        }
                    }
                } else if (winners.getW2() != null && winners.getW2().equals(ludoHelper.q)) {
                    if (!alreadyWin) {
                        if (mStatsListener != null) {
                            String players = FriendsModeScreen.getPlayers(mode);
                            mStatsListener.G(false, mode.getWinFees(), players, true);
                            alreadyWin = true;
                        }
                    }
                } else if (winners.getW3() != null && winners.getW3().equals(ludoHelper.q)) {
                    if (!alreadyWin) {
                        if (mStatsListener != null) {
                            String players = FriendsModeScreen.getPlayers(mode);
                            mStatsListener.G(false, mode.getWinFees(), players, true);
                            alreadyWin = true;
                        }
                    }
                } else {
                    if (!alreadyWin) {
                        if (mStatsListener != null) {
                            String players = FriendsModeScreen.getPlayers(mode);
                            mStatsListener.G(false, 0, players, false);
                            alreadyWin = true;
                        }
                    }
                }

                // Runs even when G was skipped because alreadyWin was already true, so the result
                // panel can still be built.
                getPlayerStatus(winners, key);
            }

            @Override
            public final void onCancelled(DbError error) {
                if (mStatsListener != null) mStatsListener.hideProgress();
            }
        });
    }

    /**
     * Reads PS for the match as a COP, builds the ranked list with getPlayerList, and calls
     * gameOver with halfWin true.
     */
    private void getPlayerStatus(Winners winners, String matchId) {
        Log.d(TAG, "MultiplayerFragment.getPlayerStatus: ");
        if (matchId == null || matchId.isEmpty()) return;
        if (mStatsListener != null) mStatsListener.showProgress("");
        mFirebaseSign.d().a().i("Games2").
                i(matchId).i("PS").b(new ValueListener() {
                    @Override
                    public final void onDataChange(DataSnapshot snapshot) {
                        Log.d(TAG, Text.builder("MultiplayerFragment.onDataChange: ")
                                .append(snapshot.toString())
                                .toString());
                        if (mStatsListener != null) mStatsListener.hideProgress();
                        if (snapshot.c() == null) return;
                        COP onlinePlayers = snapshot.d(COP.class);
                        if (onlinePlayers != null) {
                            List<PlayerStatus> playerStatuses = getPlayerList(winners, onlinePlayers);
                            gameOver(playerStatuses, true);
                        }
                    }

                    @Override
                    public final void onCancelled(DbError error) {
                        if (mStatsListener != null) mStatsListener.hideProgress();
                    }
                });
    }

    /**
     * halfWin true, used on the solo-winner path, also runs updateGameToDelete. The list is sorted
     * by position in place and posted to WinnerTask on the UI thread, but only while attached.
     * Exceptions are logged.
     */
    public void gameOver(List<PlayerStatus> PlayerList, boolean halfWin) {
        Log.d(TAG, "MultiplayerFragment.gameOver: isGameOver:" + halfWin);
        try {
            if (halfWin) {
                updateGameToDelete();
            }
            sortPlayerAccoringWinngPosition(PlayerList);
            if (getContext() != null && getActivity() != null && isAdded()) {
                getActivity().runOnUiThread(new WinnerTask(this, halfWin, PlayerList, 1));
            }
        } catch (Exception exception) {
            Text.logError("MultiplayerFragment", ErrorUtils.describe(exception, Text.builder("MultiplayerFragment.gameOver: Exception:")));
        }
    }

    public void forceback() {
        goBack(true);
    }

    private void onAutoRollRequested(Boolean dialShow) {
        if (gameFragment != null && gameFragment.isAdded() && dialShow) {
            Log.d(TAG, "onViewCreated: getAutoRollRequest run");
        }
    }



    /**
     * Starts the board only once, returning if it already exists. It stops the search timeout and
     * hides the request panel. For a match key unlike the stored MatchUpdateToDelete id, it resets
     * updated, saves the new id and passes the negated entry fee to F: a fee of 100 gives -100.
     * The key is saved as the current match, and an analytics name ending in "MatchStart" is sent.
     */
    private void playMatchTask() {
        try {
            if (gameFragment != null) return;
            Log.d(TAG, "playMatch: ");
            isSearchingPlayer = false;
            mHandler.removeCallbacks(mRanSearchRunnable);
            FriendsMode mode = mPrefHelper.a();
            if (mStatsListener != null) mStatsListener.hideProgress();
            MatchUpdateToDelete matchDeleteRequest = mPrefHelper.f();
            // Comparing with the stored id means that resyncing the same match does not repeat the
            // F call.
            if (!matchDeleteRequest.getGameId().equals(ludoHelper.f())) {
                matchDeleteRequest.setUpdated(false);
                matchDeleteRequest.setGameId(ludoHelper.f());
                mPrefHelper.a.edit().putString("matchdeleterequestdmnowtxiny", JsonUtils.f(matchDeleteRequest)).apply();

                if (mStatsListener != null)
                    mStatsListener.F(FriendsModeScreen.getPlayers(mode),
                            false,
                            -mode.getEntryFees());
            }
            if (binding != null && binding.c != null)
                binding.c.setVisibility(View.GONE);

            if (binding != null) binding.e.setVisibility(View.GONE);


            if (gameFragment == null) {
                gameFragment = new GameFragment();
                gameFragment.C = currentPlayerColor;
                gameFragment.v = multiPlayerGameFragmentListener;
                b0_2 fragMan = getChildFragmentManager();
                a_2 trans = new a_2(fragMan);
                trans.e(binding.b.getId(), gameFragment, null);
                trans.g();
            }

            mPrefHelper.a.edit()
                    .putString("currentplajuhdugywqpitrvcnxnfaud",
                            ludoHelper.f())
                    .apply();

            String controlName = (mode.isRandomPlayer() ? "Random" : "Friends") + mode.getPlayerText() + mode.getColor().name().toLowerCase()

                    + mode.getEntryFees() + "MatchStart";

            MainActivity.Z().e0(controlName, "MultiplayerFragment.startSearching");

        } catch (Exception e) {
            Text.logError(TAG, ErrorUtils.describe(e, Text.builder("MultiplayerFragment.playMatch: Exception:")));
        }
    }

    /**
     * Clears the stored current match, then increments the server's mdr record for this match at
     * most once per stored key. It skips while a transaction is running, when the stored id is
     * another match, or when updated is already true.
     */
    public void updateGameToDelete() {
        mPrefHelper.a.edit().putString("currentplajuhdugywqpitrvcnxnfaud", "").apply();
        if (gameToDelUpdating) {
            Log.d(TAG, "updateGameToDelete: is updating wait...");
            return;
        }
        MatchUpdateToDelete rm = mPrefHelper.f();
        if (!rm.getGameId().equals(ludoHelper.f()) || rm.isUpdated()) {
            Log.d(TAG, Text.builder("updateGameToDelete: else :GameId:")
                    .append(rm.getGameId())
                    .append(" updated:")
                    .append(rm.isUpdated())
                    .append(" MatchId:")
                    .append(ludoHelper.f())
                    .toString());
            return;
        }
        gameToDelUpdating = true;
        final MatchUpdateToDelete recentModel = rm;

        Text.ref(mFirebaseSign, "Games2").i(ludoHelper.f()).i("mdr")
                .l(new Transaction.Handler() {
                    @Override
                    public final Transaction.Result doTransaction(MutableData currentData) {
                        // An absent node becomes new MatchDeleteRequest(l(), 1). An existing one
                        // has R incremented, so 2 becomes 3.
                        MatchDeleteRequest matchDeleteRequest =
                                currentData.a(MatchDeleteRequest.class);
                        if (matchDeleteRequest == null) {
                            matchDeleteRequest =
                                    new MatchDeleteRequest(ludoHelper.l(), 1);
                            currentData.b(matchDeleteRequest);
                            return Transaction.success(currentData);
                        }
                        matchDeleteRequest.setR(matchDeleteRequest.getR() + 1);
                        currentData.b(matchDeleteRequest);
                        return Transaction.success(currentData);
                    }

                    // On success, the record is marked updated and saved only if its id still
                    // equals the current match key. The running flag is cleared whatever the
                    // outcome.
                    @Override
                    public final void onComplete(DbError firebaseError, boolean b, DataSnapshot snapshot) {
                        if (firebaseError == null) {
                            Log.d(TAG, "updateGameToDelete onComplete: updated successfully");
                            String matchId = recentModel.getGameId();
                            if (recentModel.getGameId().equals(ludoHelper.f())) {
                                recentModel.setGameId(matchId);
                                recentModel.setUpdated(true);
                                mPrefHelper.a.edit().putString("matchdeleterequestdmnowtxiny", JsonUtils.f(recentModel)).apply();
                            }
                        }
                        gameToDelUpdating = false;
                    }
                });
    }

    /**
     * When isSoloWinner is true, results are read from the server for the current key; otherwise
     * the winners passed in are ranked locally. Dialogs are closed afterwards either way, and
     * exceptions are reported and logged.
     */
    public final void showWinnerBoxWhoActuallyWin(Winners winners, boolean isSoloWinner) {
        try {
            Log.d(TAG, "showWinnerBoxWhoActuallyWin: " + winners.toStringMe() + " " + isSoloWinner);
            if (isSoloWinner) {
                showMultiPlayerGameOver(ludoHelper.f());
                ludoHelper.q("showWinnerBoxWhoActuallyWin");
            } else {
                showMultiplayerWinnerScreen(winners);
            }
            dismissAllDialog();
        } catch (Exception exception) {
            CrashReporter.getInstance().report(exception);
            ErrorUtils.log(exception, Text.builder("showWinnerBoxWhoActuallyWin: exception:"), "MultiplayerFragment");
        }
    }


    /**
     * Calls G once when q is one of W1 to W3, then ranks the players locally. The panel is posted
     * only when alreadyWin is true, so a player who is not a winner gets no panel from here unless
     * G ran earlier.
     */
    private void showMultiplayerWinnerScreen(Winners winners) {
        dismissProgressDialog();
        if (ludoHelper == null) return;
        FriendsMode mode = mPrefHelper.a();
        List<PlayerStatus> list = new ArrayList<>();
        if (winners != null) {
            if (winners.getW1() != null && winners.getW1().equals(ludoHelper.q)) {
                if (!alreadyWin) {
                    if (mStatsListener != null) {
                        String players = FriendsModeScreen.getPlayers(mode);
                        mStatsListener.G(false, mode.getWinFees(), players, true);
                        alreadyWin = true;
                    }
                }
            } else if (winners.getW2() != null && winners.getW2().equals(ludoHelper.q)) {
                if (!alreadyWin) {
                    String players = FriendsModeScreen.getPlayers(mode);
                    mStatsListener.G(false, mode.getWinFees(), players, true);
                    alreadyWin = true;
                }
            } else if (winners.getW3() != null && winners.getW3().equals(ludoHelper.q)) {
                if (!alreadyWin) {
                    String players = FriendsModeScreen.getPlayers(mode);
                    mStatsListener.G(false, mode.getWinFees(), players, true);
                    alreadyWin = true;
                }
            }
            list = addPlayerToListAndGet(winners);
        }
        if (alreadyWin) {
            gameOver(list, false);
        }

    }

    /**
     * Works like getPlayerList, but positions always start at 1 and the remaining players' states
     * come from ludoHelper.k. Example: 2 players with W1 "p1" gives p1 at 1 with h 1, then p2 at 2
     * with h 5 because 2 - 1 = 1.
     */
    private List<PlayerStatus> addPlayerToListAndGet(Winners winners) {
        int pos = 1;
        List<PlayerStatus> list = new ArrayList<>(4);
        List<String> playerList = new ArrayList<>(4);
        int totalPlayer = ludoHelper.l();
        if (winners.getW1() != null) {
            playerList.add(winners.getW1());
            String[] player = ludoHelper.i(winners.getW1());
            list.add(getLocalPlayerStatus(4, new PlayerStatus(player[0], player[1], pos)));
            pos++;
        }
        if (winners.getW2() != null) {
            playerList.add(winners.getW2());
            String[] player = ludoHelper.i(winners.getW2());
            list.add(getLocalPlayerStatus(4, new PlayerStatus(player[0], player[1], pos)));
            pos++;
        }
        if (winners.getW3() != null) {
            playerList.add(winners.getW3());
            String[] player = ludoHelper.i(winners.getW3());
            list.add(getLocalPlayerStatus(4, new PlayerStatus(player[0], player[1], pos)));
            pos++;
        }
        if (!playerList.contains("p1") && totalPlayer >= 1) {
            String[] player = ludoHelper.i("p1");
            PlayerStatus ps = new PlayerStatus(player[0], player[1], pos);
            pos++;
            if (totalPlayer - playerList.size() <= 1) ps.h = 5;
            else {
                int state = ludoHelper.k("p1");
                getLocalPlayerStatus(state, ps);
            }
            list.add(ps);
        }
        if (!playerList.contains("p2") && totalPlayer >= 2) {
            String[] player = ludoHelper.i("p2");
            PlayerStatus ps = new PlayerStatus(player[0], player[1], pos);
            pos++;
            if (totalPlayer - playerList.size() <= 1) ps.h = 5;
            else {
                int state = ludoHelper.k("p2");
                getLocalPlayerStatus(state, ps);
            }
            list.add(ps);

        }
        if (!playerList.contains("p3") && totalPlayer >= 3) {
            String[] player = ludoHelper.i("p3");
            PlayerStatus ps = new PlayerStatus(player[0], player[1], pos);
            pos++;
            if (totalPlayer - playerList.size() <= 1) ps.h = 5;
            else {
                int state = ludoHelper.k("p3");
                getLocalPlayerStatus(state, ps);
            }
            list.add(ps);

        }
        if (!playerList.contains("p4") && totalPlayer >= 4) {
            String[] player = ludoHelper.i("p4");
            PlayerStatus ps = new PlayerStatus(player[0], player[1], pos);
            if (totalPlayer - playerList.size() <= 1) ps.h = 5;
            else {
                int state = ludoHelper.k("p4");
                getLocalPlayerStatus(state, ps);
            }
            list.add(ps);
        }
        return list;
    }

    /**
     * Keeps only the last path segment of the url, so "a/b/c.png" becomes "c.png"; the receiver
     * adds MyApp.g() and a slash back in front. The method then calls mFirebaseSign.p(-50, 0,
     * false). While c0 holds a match id, it writes an EmojiInfo from q to the target under
     * Games2/<c0>/EN, keyed by q, with V post-incremented as its counter.
     */
    @Override
    public void onAnimatedEmojiItemClicked(String emojiUrl, String targetPlayerKey) {
        if (emojiUrl.contains("/")) {
            String[] split = emojiUrl.split("/");
            emojiUrl = split[split.length - 1];
        }

        if (ludoHelper != null) {
            mFirebaseSign.p(-50, 0, false);
            LudoHelper helper = ludoHelper;
            Log.d("MultiplayerLudoHelper", "sendEmojiMessage: targetPlayerKey:" + targetPlayerKey + " Emoji:" + emojiUrl);
            String matchId = LudoHelper.c0;
            if (matchId != null && !matchId.isEmpty()) {
                HashMap<String, Object> emojiMessage = new HashMap<>();
                EmojiInfo info = new EmojiInfo();
                info.setF(helper.q);
                info.setT(targetPlayerKey);
                info.setD(emojiUrl);
                info.setC(helper.V++);
                emojiMessage.put(helper.q, info);
                Text.ref(helper.G, "Games2").i(LudoHelper.c0).i("EN").n(emojiMessage);
            }
        }
    }


    /**
     * Fills one result box by child order: 0 is the position, 1 the status icon, 2 an image set by
     * ViewUtils.c from d, 3 the text c, and 4 the status text. The h values tested, 1, 2, 3 and 5,
     * are the ones set by getLocalPlayerStatus and the list builders. They give "+win fee",
     * "left", "playing" or "-entry fee" respectively.
     */
    public void showWinnersInBox(LinearLayout winnersBox, PlayerStatus ps) {
        if (winnersBox == null || ps == null) return;
        ((TextView) ((LinearLayout) winnersBox.getChildAt(0)).getChildAt(0)).setText(""
                + ps.g);
        ImageView statusIcon = (ImageView) ((LinearLayout) winnersBox.getChildAt(1)).getChildAt(0);
        String statusText;
        if (Flags.b(ps.h, 1)) {
            statusIcon.setImageResource(R.mipmap.crown_win);
            FriendsMode mode = mPrefHelper.a();
            statusText = "+" + mode.getWinFees();
        } else if (Flags.b(ps.h, 2)) {
            statusIcon.setImageResource(R.mipmap.leftoutgame);
            statusText = "" + getString(R.string.left);
        } else if (Flags.b(ps.h, 3)) {
            statusText = "" + getString(R.string.playing);
        } else if (Flags.b(ps.h, 5)) {
            statusIcon.setImageResource(R.mipmap.crown_lose);
            FriendsMode mode = mPrefHelper.a();
            statusText = "-" + mode.getEntryFees();
        } else {
            statusText = "unknown";
        }

        ImageView ii = (ImageView) ((LinearLayout) winnersBox.getChildAt(2)).getChildAt(0);
        ViewUtils.c(getContext(), ii, ps.d);
        ((TextView) ((LinearLayout) winnersBox.getChildAt(3)).getChildAt(0)).setText(ps.c);
        ((TextView) ((LinearLayout) winnersBox.getChildAt(4)).getChildAt(0)).setText(statusText);

    }


    /**
     * True only while the fragment is attached with an activity and a context, and while
     * isActionAllowed is set, which is between onResume and onSaveInstanceState.
     */
    public final boolean canPerformedAction() {
        return getActivity() != null && getContext() != null && isAdded() && isActionAllowed;
    }
}
