/*
 * Shows an in-game player options dialog with the player's name and picture, toggles for blocking
 * chat and emoji, and a report action. Each toggle flips a flag on the shared ChatBlockRegistry
 * singleton, tells the SettingsListener, and redraws the blocked icons from the registry so the
 * views mirror its state. Reporting is forwarded only while the registry says the user has not
 * been reported, and the listener decides what follows. setListener should be called before clicks
 * arrive, because a toggle with no listener still changes the registry but is not forwarded.
 */
package com.nortavo.multiplayer.game.android.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import app.common.Constants;
import app.download.ImageDownloader;
import app.gameutil.AppUtils;
import app.gameutil.ChatBlockRegistry;
import app.gameutil.ClickFeedback;
import app.ui.binding.ReportUserDialogBinding;

import com.badlogic.gdx.Gdx;
import com.testing.game.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SettingsDialog extends BaseAlertDialog {

    ReportUserDialogBinding binding;
    /**
     * Passed in at construction and read once in onCreate.
     */
    private String[] playerInfo;

    private SettingsListener listener;

    public SettingsDialog(Context context, String[] playerInfo) {
        super(context);
        this.playerInfo = playerInfo;
    }

    private void onChatToggleClicked(ChatBlockRegistry registry, View view) {
        // The registry flag is flipped first so refreshToggleViews, which rereads the registry,
        // shows the new state.
        boolean value = !registry.chatBlocked;
        registry.chatBlocked = value;
        if (listener != null) {
            listener.onChatBlockChanged(value);
        }
        refreshToggleViews();
    }

    private void onEmojiToggleClicked(ChatBlockRegistry registry, View view) {
        boolean value = !registry.emojiBlocked;
        registry.emojiBlocked = value;
        if (listener != null) {
            listener.onEmojiBlockChanged(value);
        }
        refreshToggleViews();
    }

    private void onReportClicked(ChatBlockRegistry registry, View view) {
        // Ignored once registry.isUserReported is set; the same flag hides the button in onCreate.
        if (listener != null && !registry.isUserReported) {
            listener.onReportSelected();
        }
    }

    /**
     * Each blocked marker is VISIBLE while its flag is true and GONE otherwise; for example,
     * chatBlocked true shows chatIconBlocked.
     */
    private void refreshToggleViews() {
        ChatBlockRegistry registry = ChatBlockRegistry.getInstance();
        binding.chatIconBlocked.setVisibility(registry.chatBlocked ? View.VISIBLE : View.GONE);
        binding.emojiIconBlocked.setVisibility(registry.emojiBlocked ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is inflated and set as content before any of its views are read below;
        // back-key and outside-touch cancelling are turned off.
        binding = ReportUserDialogBinding.inflate(getLayoutInflater());
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(binding.getRoot());

        Constants.countryFlag("IN");
        if (playerInfo != null) {
            // playerInfo[0] holds the player name and [1] the photo. With fewer than two entries,
            // neither is set.
            if (playerInfo.length > 1) {
                binding.playerName.setText(playerInfo[0]);
                String photoUrl = playerInfo[1];
                Bitmap bitmap = null;
                // Guest avatars ship as assets, other pictures come from the downloaded profile directory
                if (photoUrl.startsWith("dp") && !photoUrl.startsWith("http")) {
                    try (InputStream in = MainActivity.getInstance().getAssets().open("guest/" + photoUrl)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    String imageName = ImageDownloader.getInstance().fileNameFromUrl(photoUrl);
                    // Other players' pictures are looked up in otherpDir, not in the imageCache
                    // directory used for the local profile picture.
                    String dirPath = Gdx.files.local("otherpDir").file().getAbsolutePath();
                    File imageFile = new File(dirPath, imageName);
                    bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                }

                if (bitmap != null) {
                    binding.playerIcon.setImageBitmap(AppUtils.getCircularBitmap(bitmap));
                }
            }
        }

        ClickFeedback.setClickAction(binding.cancel, this::onCloseClicked);
        // Each handler captures this same registry instance, which is also the one
        // refreshToggleViews reads.
        ChatBlockRegistry registry = ChatBlockRegistry.getInstance();
        ClickFeedback.setClickAction(binding.chatIcon, view -> onChatToggleClicked(registry, view));
        ClickFeedback.setClickAction(binding.emojiIcon, view -> onEmojiToggleClicked(registry, view));
        if (registry.isUserReported) {
            // INVISIBLE rather than GONE keeps the report button's space in the layout.
            binding.reportPlayer.setVisibility(View.INVISIBLE);
        }
        ClickFeedback.setClickAction(binding.reportPlayer, view -> onReportClicked(registry, view));
        refreshToggleViews();
    }

    private void onCloseClicked(View view) {
        this.dismiss();
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the caller; each toggle method receives the new blocked state.
     */
    public interface SettingsListener {
        void onEmojiBlockChanged(boolean state);

        void onChatBlockChanged(boolean state);

        void onReportSelected();
    }
}
