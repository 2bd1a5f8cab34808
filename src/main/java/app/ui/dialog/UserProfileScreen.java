/*
 * Builds a profile panel showing the player's avatar, name, coin total and match statistics. A
 * selector switches the statistics between three computer difficulties and two multiplayer modes.
 * buildLayout creates all widgets once from the shared Constants.userProfile and
 * Constants.statistics, then fills the labels through updateStats(0); each later change of the
 * selector calls updateStats again with the new index. Two buttons start Google or Play Games
 * login through the game's services and log an analytics event. The cancel icon closes the dialog,
 * and tapping the avatar signs out and closes it.
 */
package app.ui.dialog;

import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.common.ImageHelper;
import app.common.ProfileImageLoader;
import app.common.ToastHelper;
import app.game.LudoGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.nortavo.multiplayer.game.core.models.Coins;
import com.nortavo.multiplayer.game.core.models.ComputerStats;
import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.nortavo.multiplayer.game.core.models.MultiplayerStats;
import com.nortavo.multiplayer.game.core.models.UserProfile;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import listeners.ActionClickListener;

import app.auth.LoginProvider;

public class UserProfileScreen extends BaseDialog {

    /**
     * The subtitle starts empty and keeps the position computed for that empty text.
     */
    private Label nameLabel, subtitleLabel;
    private Image avatar;
    private Label coinsLabel;
    private Label winMatchesLabel;
    private Label streakLabel;
    private Label totalMatchesLabel;
    private Label lossMatchesLabel;
    private Label highestStreakLabel;
    private SelectBox<String> difficultySelect;

    public UserProfileScreen(LudoGame game) {
        super(game);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        Image bg = Constants.loadIcon("lobbyselectionbg");
        // The width uses a scaled margin of 100, while the height is 1.2 times the screen width
        // minus a plain 80. The panel is centred and then raised by a scaled 150.
        bg.setSize(GameConfig.scaleX - Constants.scaleByHeight(80), (GameConfig.scaleX - 80f) * 1.2f);
        bg.setPosition(GameConfig.scaleX / 2f - bg.getWidth() / 2f,
                GameConfig.scaleY / 2f - ((bg.getHeight() / 2f) - Constants.scaleByHeight(150)));
        content.addActor(bg);

        // Falls back to an empty UserProfile when none is stored, so the name and photo calls
        // still have an object to read.
        UserProfile userProfile = Constants.userProfile != null ? Constants.userProfile : new UserProfile();
        avatar = Constants.createPlayerIcon();
        float size = Constants.scaleByHeight(200);
        avatar.setSize(size, size);
        // Loads the photo into the avatar from the profile's getP value.
        ProfileImageLoader.updateMyProfileImage(userProfile.getP(), avatar);
        avatar.setPosition(bg.getX(Align.left) + Constants.scaleByHeight(20),
                bg.getY(Align.top) - (Constants.scaleByHeight(30) + avatar.getHeight()));
        content.addActor(avatar);

        UserProfileScreen dialog = this;
        // Tapping the avatar runs onShown, which signs out and dismisses.
        avatar.addListener(new ActionClickListener(avatar, () -> dialog.onShown()));

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GameAssets.instance.captionFont;

        nameLabel = new Label(userProfile.getN(), labelStyle);
        nameLabel.setPosition(avatar.getX(Align.right) + 10f, avatar.getY(Align.center));

        subtitleLabel = new Label("", labelStyle);
        subtitleLabel.setPosition(nameLabel.getX(Align.center) - subtitleLabel.getWidth() / 2f,
                nameLabel.getY(Align.bottom) - (nameLabel.getHeight() + Constants.scaleByHeight(10)));

        content.addActor(nameLabel);
        content.addActor(subtitleLabel);

        Image coins = Constants.loadIcon("coins1");
        size = Constants.scaleByHeight(170);
        coins.setSize(size, size);
        // The coin icon ends at the panel's centre and the count label starts 10 units past it, so
        // the pair straddles the centre line.
        coins.setPosition(bg.getX(Align.center) - coins.getWidth(), avatar.getY(Align.bottom) - (Constants.scaleByHeight(20) + coins.getHeight()));
        content.addActor(coins);

        labelStyle = new Label.LabelStyle();
        labelStyle.font = GameAssets.instance.captionFont;
        // Shows 0 until statistics exist; updateStats later overwrites it with the same coin
        // total.
        coinsLabel = new Label("" + (Constants.statistics != null ? Constants.statistics.getC().getTc() : 0), labelStyle);
        coinsLabel.setPosition(bg.getX(Align.center) + 10, coins.getY(Align.center) - coinsLabel.getHeight() / 2f);
        coinsLabel.setAlignment(Align.center);
        content.addActor(coinsLabel);

        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();

        Image downArrowImg = Constants.loadIcon("down_arrow");
        downArrowImg.setColor(Color.BLACK);

        // The black-tinted down arrow becomes the corner drawable of the drop-down list's scroll
        // pane.
        scrollPaneStyle.corner = downArrowImg.getDrawable();

        List.ListStyle listStyle = new List.ListStyle();
        listStyle.font = GameAssets.instance.boldFont;
        listStyle.fontColorSelected = Color.GREEN;
        listStyle.fontColorUnselected = Color.BLACK;
        listStyle.selection = ImageHelper.createBackdropImage(1,
                Constants.scaleByHeight(100),
                Constants.scaleByHeight(80)).getDrawable();
        listStyle.background = ImageHelper.createBackdropImage(1,
                Constants.scaleByHeight(100),
                Constants.scaleByHeight(250)).getDrawable();


        SelectBox.SelectBoxStyle selectBoxStyle = new SelectBox.SelectBoxStyle();
        selectBoxStyle.font = GameAssets.instance.captionFont;
        selectBoxStyle.scrollStyle = scrollPaneStyle;
        selectBoxStyle.listStyle = listStyle;
        // The closed box uses the selected-item colour, which is green.
        selectBoxStyle.fontColor = listStyle.fontColorSelected;
        selectBoxStyle.background = Constants.loadIcon("drop_down_arrow").getDrawable();
        difficultySelect = new SelectBox<>(selectBoxStyle);
        // The selector spans the panel width less a scaled 100 and sits centred, 50 scaled units
        // below the coin row.
        difficultySelect.setSize(bg.getWidth() - Constants.scaleByHeight(100), Constants.scaleByHeight(100));

        // The item order defines the index updateStats expects: 0 Easy, 1 Normal, 2 Hard, 3
        // two-player and 4 four-player multiplayer.
        difficultySelect.setItems("Easy",
                "Normal",
                "Hard",
                "2P Multiplayer",
                "4P Multiplayer");

        difficultySelect.setAlignment(Align.center);
        // Each selection change refreshes all labels for the new index.
        difficultySelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                int selectedIndex = difficultySelect.getSelectedIndex();
                updateStats(selectedIndex);
            }
        });

        difficultySelect.setPosition(bg.getX(Align.center) - difficultySelect.getWidth() / 2f,
                coins.getY(Align.bottom) - (Constants.scaleByHeight(50) + difficultySelect.getHeight()));

        content.addActor(difficultySelect);


        // The five statistics labels share the selector's width and centre and are stacked
        // downward with a scaled gap of 25. The two streak labels are last, so hiding them in
        // computer modes leaves the rows above in place.
        totalMatchesLabel = new Label("Total Matches: 0", labelStyle);
        totalMatchesLabel.setSize(difficultySelect.getWidth(), totalMatchesLabel.getHeight());
        totalMatchesLabel.setPosition(difficultySelect.getX(Align.center) - totalMatchesLabel.getWidth() / 2f,
                difficultySelect.getY(Align.bottom) - (Constants.scaleByHeight(25) + totalMatchesLabel.getHeight()));
        totalMatchesLabel.setAlignment(Align.center);
        content.addActor(totalMatchesLabel);

        lossMatchesLabel = new Label("Loss Matches: 0", labelStyle);
        lossMatchesLabel.setSize(difficultySelect.getWidth(), lossMatchesLabel.getHeight());
        lossMatchesLabel.setPosition(difficultySelect.getX(Align.center) - lossMatchesLabel.getWidth() / 2f,
                totalMatchesLabel.getY(Align.bottom) - (Constants.scaleByHeight(25) + lossMatchesLabel.getHeight()));
        lossMatchesLabel.setAlignment(Align.center);
        content.addActor(lossMatchesLabel);

        winMatchesLabel = new Label("Win Matches: 0", labelStyle);
        winMatchesLabel.setSize(difficultySelect.getWidth(), winMatchesLabel.getHeight());
        winMatchesLabel.setPosition(difficultySelect.getX(Align.center) - winMatchesLabel.getWidth() / 2f,
                lossMatchesLabel.getY(Align.bottom) - (Constants.scaleByHeight(25) + winMatchesLabel.getHeight()));
        winMatchesLabel.setAlignment(Align.center);
        content.addActor(winMatchesLabel);

        streakLabel = new Label("Winning Streak: 0", labelStyle);
        streakLabel.setSize(difficultySelect.getWidth(), streakLabel.getHeight());
        streakLabel.setPosition(difficultySelect.getX(Align.center) - streakLabel.getWidth() / 2f,
                winMatchesLabel.getY(Align.bottom) - (Constants.scaleByHeight(25) + streakLabel.getHeight()));
        streakLabel.setAlignment(Align.center);
        content.addActor(streakLabel);

        highestStreakLabel = new Label("Highest Streak: 0", labelStyle);
        highestStreakLabel.setSize(difficultySelect.getWidth(), highestStreakLabel.getHeight());
        highestStreakLabel.setPosition(difficultySelect.getX(Align.center) - highestStreakLabel.getWidth() / 2f,
                streakLabel.getY(Align.bottom) - (Constants.scaleByHeight(25) + highestStreakLabel.getHeight()));
        highestStreakLabel.setAlignment(Align.center);
        content.addActor(highestStreakLabel);

        Image ci = new Image(GameAssets.instance.ludoUiAtlas.findRegion("cancel"));
        ci.setScale(1.2f);
        // The cancel icon's corner is placed inside the panel's top-right by its unscaled size.
        // The 1.2 scale grows it from its bottom-left origin, past that corner.
        ci.setPosition(bg.getX(Align.right) - (ci.getWidth()), bg.getY(Align.top) - ci.getHeight());
        ci.addListener(new ActionClickListener(ci, () -> dialog.onCancelClicked()));
        content.addActor(ci);

        // Runs after every label exists, because updateStats writes to all of them. Index 0
        // matches the selector's first entry, Easy.
        updateStats(0);

        ///Google login
        Image loginWithGoogleImg = new Image(GameAssets.instance.ludoUiAtlas.findRegion("login_with_google"));
        // Both login images hang below the panel: Google just under its bottom edge, and Play
        // Games a scaled 30 lower.
        loginWithGoogleImg.setPosition(bg.getX(Align.center) - loginWithGoogleImg.getWidth() / 2f,
                bg.getY(Align.bottom) - loginWithGoogleImg.getHeight());
        content.addActor(loginWithGoogleImg);
        loginWithGoogleImg.addListener(new ActionClickListener(loginWithGoogleImg, () -> dialog.onGoogleLogin()));

        //play games
        Image loginWithPlayGamesImg = new Image(GameAssets.instance.ludoUiAtlas.findRegion("login_with_games"));
        loginWithPlayGamesImg.setPosition(bg.getX(Align.center) - loginWithPlayGamesImg.getWidth() / 2f,
                loginWithGoogleImg.getY(Align.bottom) - (Constants.scaleByHeight(30) + loginWithPlayGamesImg.getHeight()));
        content.addActor(loginWithPlayGamesImg);

        loginWithPlayGamesImg.addListener(new ActionClickListener(loginWithPlayGamesImg, () -> dialog.onPlayGamesLogin()));
    }

    private void onCancelClicked() {
        dismiss();
    }

    /**
     * Signs out through the game's services, then closes the dialog.
     */
    private void onShown() {
        game.getServices().signOut();
        dismiss();
    }


    /**
     * Starts the login flow, then records which profile button began it.
     */
    private void onGoogleLogin() {
        game.getServices().login(LoginProvider.GOOGLE);
        game.analytics.logEvent("googleLoginUserProfile");
    }

    private void onPlayGamesLogin() {
        game.getServices().login(LoginProvider.PLAY_GAMES);
        game.analytics.logEvent("playGameLoginUserProfile");
    }

    private void updateStats(int index) {
        try {
            // Indices 3 and above are multiplayer, and only those modes show the two streak
            // labels.
            boolean multiPlayer = index >= 3;

            streakLabel.setVisible(multiPlayer);
            highestStreakLabel.setVisible(multiPlayer);
            // If statistics or its coins are null, the next calls throw and the catch shows a
            // toast, which leaves the earlier label text in place.
            LudoStatisticsFirestore statistics = Constants.statistics;
            Coins coins = statistics.getC();

            coinsLabel.setText("" + (coins.getTc()));
            // The percent pattern multiplies by 100 and keeps two decimals. For example, 3 wins of
            // 8 matches gives 0.375 and shows 37.50%, and a rate of 0.05 shows 05.00%.
            NumberFormat formatter = new DecimalFormat("00.00%");

            I18NBundle i18NBundle = GameAssets.instance.bundle;
            String totalMatches, lossMatches, winMatches;
            if (multiPlayer) {
                MultiplayerStats ms;
                // Index 3 reads the two-player stats; any higher index reads the four-player
                // stats.
                if(index == 3) {
                    ms = statistics.getMs();
                } else  {
                    ms = statistics.getMs4();
                }

                // The bundle patterns receive the raw counts; winMatches also gets the formatted
                // rate as a second argument.
                totalMatches = i18NBundle.format("totalMatches", ms.getTo());
                lossMatches = i18NBundle.format("lossMatches", ms.getLo());
                // Float division; zero total matches shows a zero rate.
                String winRate = formatter.format(ms.getTo() == 0 ? 0f : ((float) ms.getWi() / (float) ms.getTo()));
                winMatches = i18NBundle.format("winMatches", ms.getWi(), winRate);
                streakLabel.setText(i18NBundle.format("winningStreak", ms.getWs()));
                highestStreakLabel.setText(i18NBundle.format("highestScore", ms.getHws()));
            } else {
                ComputerStats cs = null;
                if (index == 0) {
                    cs = statistics.getE();
                } else if (index == 1) {
                    cs = statistics.getN();
                } else if (index == 2) {
                    cs = statistics.getH();
                }
                // Reached for a negative index or when the stored stats for that difficulty are
                // null. The streak visibility is already set, but the match labels keep their
                // previous text.
                if (cs == null) {
                    Gdx.app.log("UserProfile", "cs is null");
                    return;
                }
                totalMatches = i18NBundle.format("totalMatches", cs.getT());
                lossMatches = i18NBundle.format("lossMatches", cs.getLs());
                // Uses the same zero-total guard as the multiplayer case. For example, 2 wins of 3
                // matches shows 66.67%.
                String winRate = formatter.format(cs.getT() == 0 ? 0f : ((float) cs.getWi() / (float) cs.getT()));
                winMatches = i18NBundle.format("winMatches", cs.getWi(), winRate);
            }

            // Only reached when a stats object was found, so all three labels update together.
            totalMatchesLabel.setText(totalMatches);
            lossMatchesLabel.setText(lossMatches);
            winMatchesLabel.setText(winMatches);

        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast("UserProfileScreen",
                    "onPositionSelected: Exception: " + e.getMessage());
        }
    }
}
