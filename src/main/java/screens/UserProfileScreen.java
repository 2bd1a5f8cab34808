/*
 * Builds a profile screen inside one full-screen Table: the avatar, a flag label, a name label,
 * the coin total, a five-entry mode select box, match statistic labels, and sign-in and back
 * buttons. The statistics come from the shared Constants.statistics object. updateStats refreshes
 * the coin total and, based on the selected index, shows either one of three computer stats or one
 * of two multiplayer stats, with the streak labels visible only for multiplayer.
 * refreshLoginButtons sets the sign-in button texts from the account list that game services
 * return. updateStats, refreshLoginButtons and onLoginButtonClick catch any exception and log it
 * through Gdx.app.error instead of letting it escape.
 */
package screens;

import app.common.GameAssets;
import app.common.Constants;
import app.common.GameConfig;
import app.common.ImageHelper;
import app.game.LudoGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.nortavo.multiplayer.game.core.models.Coins;
import com.nortavo.multiplayer.game.core.models.ComputerStats;
import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.nortavo.multiplayer.game.core.models.MultiplayerStats;

import java.util.List;

import callbacks.AuthAccount;

public class UserProfileScreen extends BaseScreen {

    /**
     * These widgets are kept as fields so updateStats and refreshLoginButtons can rewrite their
     * text after show() has built them.
     */
    private Label playerNameLabel;
    private Image avatarImage;
    private Label flagLabel;
    private Label coinsLabel;

    private Label totalMatchesLabel;
    private Label lossMatchesLabel;
    private Label winMatchesLabel;
    private Label streakLabel;
    private Label highestStreakLabel;
    private SelectBox<String> difficultySelect;

    private TextButton playGamesButton;
    private TextButton googleButton;
    private TextButton backButton;


    public UserProfileScreen(LudoGame game, String screen) {
        super(game, screen);
    }

    /**
     * The branch follows the button's current text. Text containing "Sign in" takes the first
     * branch, and any other text, such as "Logout", calls dismissLoggedDialog. If services are
     * missing, the exception is caught and logged.
     */
    private void onLoginButtonClick(String data, String provider) {
        try {
            if (data.contains("Sign in")) {
                provider.contains("playgames");
            } else {
                game.getServices().dismissLoggedDialog();
            }
        } catch (Exception e) {
            Gdx.app.error("UserProfileScreen", "onLoginBtnClick: Exception: " + e.getMessage());
        }
    }

    private void updateStats(int position) {
        try {
            // The indices follow the setItems order in show(). Indices 0 to 2 are Easy, Normal and
            // Hard computer stats, and 3 and 4 are the 2P and 4P multiplayer stats. For example,
            // index 4 selects getMs4 and shows the streak labels.
            boolean isMultiPlayerEnabled = (position >= 3);
            streakLabel.setVisible(isMultiPlayerEnabled);
            highestStreakLabel.setVisible(isMultiPlayerEnabled);
            LudoStatisticsFirestore statsInstance = Constants.statistics;
            Coins coinsObj = statsInstance.getC();
            // The coin total is refreshed on every call, whichever mode is selected.
            coinsLabel.setText(String.valueOf(coinsObj.getTc()));
            if (isMultiPlayerEnabled) {

                MultiplayerStats mStat;
                if (position == 3) {
                    mStat = statsInstance.getMs();
                } else {
                    mStat = statsInstance.getMs4();
                }
                totalMatchesLabel.setText("Total Matches: " + mStat.getTo());
                lossMatchesLabel.setText("Loss Matches: " + mStat.getLo());
                winMatchesLabel.setText("Win Matches: " + mStat.getWi());
                streakLabel.setText("Winning Streak: " + mStat.getWs());
                highestStreakLabel.setText("Highest Streak: " + mStat.getHws());
            } else {
                ComputerStats cSt;
                // Computer modes fill only the three match labels; the streak labels were hidden
                // above.
                if (position == 0) {
                    cSt = statsInstance.getE();
                } else if (position == 1) {
                    cSt = statsInstance.getN();
                } else if (position == 2) {
                    cSt = statsInstance.getH();
                } else {
                    cSt = null;
                }
                totalMatchesLabel.setText("Total Matches: " + cSt.getT());
                lossMatchesLabel.setText("Loss Matches: " + cSt.getLs());
                winMatchesLabel.setText("Win Matches: " + cSt.getWi());
            }
        } catch (Exception e) {
            Gdx.app.error("UserProfileScreen", "onPositionSelected: Exception: " + e.getMessage());
        }
    }


    /**
     * For each account, a provider id containing "playgames" is checked before "google", so an id
     * containing both updates only the Play Games button. A non-null list never resets the texts,
     * so a button with no matching account keeps its current text.
     */
    private void refreshLoginButtons() {
        try {
            List<AuthAccount> aSet = game.getServices().getAccounts();
            if (aSet != null) {
                for (AuthAccount pItem : aSet) {
                    if (pItem.getProviderId().contains("playgames")) {
                        playGamesButton.setText("Logout");
                    } else if (pItem.getProviderId().contains("google")) {
                        googleButton.setText("Logout");
                    }
                }
            } else {
                playGamesButton.setText("Sign in with Play Games");
                googleButton.setText("Sign in with Google");
            }
        } catch (Exception e) {
            Gdx.app.error("UserProfileScreen", "setLoginButtonStatus: Exception: " + e.getMessage());
        }
    }

    @Override
    public boolean handleBack() {
        // Goes to MenuScreen only when the base class handled back; the method returns false to
        // its caller either way.
        boolean baseBackFlag = super.handleBack();
        if (baseBackFlag) {
            transitionTo(MenuScreen.class);
        }
        return false;
    }

    @Override
    public void show() {
        super.show();
        if (game.analytics != null) {
            game.analytics.logScreenView("UserProfileScreen");
        }
        // Added before the table so the background draws behind every widget.
        stage.addActor(Constants.createBackgroundImage());

        // Layout table
        Table mainTable = new Table();
        mainTable.setFillParent(true);
        mainTable.pad(50);

        // Styles
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GameAssets.instance.captionFont;

        // Create UI elements
        this.playerNameLabel = new Label("playerName", labelStyle);
        this.avatarImage = Constants.createPlayerIcon();
        this.flagLabel = new Label("Player Flag", labelStyle);
        // The "500" is a placeholder; the explicit updateStats call below overwrites it with the
        // stored coin total.
        this.coinsLabel = new Label("500", labelStyle);

        this.totalMatchesLabel = new Label("Total Matches: 0", labelStyle);
        this.lossMatchesLabel = new Label("Loss Matches: 0", labelStyle);
        this.winMatchesLabel = new Label("Win Matches: 0", labelStyle);

        this.streakLabel = new Label("Winning Streak: 0", labelStyle);
        this.highestStreakLabel = new Label("Highest Streak: 0", labelStyle);


        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle();
        Image imgUpdate = Constants.loadIcon("down_arrow");
        imgUpdate.setColor(Color.BLACK);
        scrollStyle.corner = imgUpdate.getDrawable();

        com.badlogic.gdx.scenes.scene2d.ui.List.ListStyle listStyle = new com.badlogic.gdx.scenes.scene2d.ui.List.ListStyle();
        listStyle.font = GameAssets.instance.boldFont;
        listStyle.fontColorSelected = Color.GREEN;
        listStyle.fontColorUnselected = Color.BLACK;
        listStyle.selection = ImageHelper.createBackdropImage(1f, 100, 50).getDrawable();
        listStyle.background = ImageHelper.createBackdropImage(1f, 100, 250).getDrawable();

        SelectBox.SelectBoxStyle selectBoxStyle = new SelectBox.SelectBoxStyle();
        selectBoxStyle.font = GameAssets.instance.captionFont;
        selectBoxStyle.scrollStyle = scrollStyle;
        selectBoxStyle.listStyle = listStyle;
        selectBoxStyle.fontColor = Color.GREEN;
        selectBoxStyle.background = ImageHelper.createBackdropImage(1f, 200, 50).getDrawable();

        this.difficultySelect = new SelectBox<String>(selectBoxStyle);
        this.difficultySelect.setSize(GameConfig.scaleX / 2f, 80);
        // SelectBox selects the first item by default, so the screen opens on Easy.
        this.difficultySelect.setItems(" Easy"," Normal", " Hard", " 2P Multiplayer"," 4P Multiplayer");
        // The listener is attached after setItems, so the initial selection does not call
        // updateStats. The stats for the initial selection are loaded explicitly below.
        difficultySelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                int position = difficultySelect.getSelectedIndex();
                updateStats(position);
            }
        });
        // At this point the selected index is 0, so the Easy stats are shown and the streak labels
        // are hidden.
        updateStats(difficultySelect.getSelectedIndex());

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle() ;
        textButtonStyle.font = GameAssets.instance.captionFont;

        this.googleButton = new TextButton("Sign in with Google", textButtonStyle);
        googleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The button's current text is passed on, so the same button signs in or dismisses
                // depending on what refreshLoginButtons last set.
                onLoginButtonClick(googleButton.getText().toString(),"google");
            }
        });
        this.playGamesButton = new TextButton("Sign in with Play Games", textButtonStyle);
        playGamesButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onLoginButtonClick(playGamesButton.getText().toString(), "playgames");
            }
        });
        this.backButton = new TextButton("Back", textButtonStyle);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                handleBack();
            }
        });
        // Add to table
        mainTable.add(avatarImage).width(380).height(380).pad(10);
        mainTable.add(flagLabel).pad(10).row();
        mainTable.add(playerNameLabel).colspan(2).center().pad(10).row();

        mainTable.add(Constants.loadIcon("coins1")).width(180).height(180).pad(10, 2, 10, 2);
        mainTable.add(coinsLabel).pad(10, 2, 10, 2).row();

        mainTable.add(difficultySelect).size(GameConfig.scaleX / 2f, 80).colspan(2).center().pad(10).row();
        mainTable.add(totalMatchesLabel).colspan(2).center().pad(10).row();
        mainTable.add(lossMatchesLabel).colspan(2).center().pad(10).row();
        mainTable.add(winMatchesLabel).colspan(2).center().pad(10).row();
        mainTable.add(streakLabel).colspan(2).center().pad(10).row();
        mainTable.add(highestStreakLabel).colspan(2).center().pad(10).row();

        // The Google and Play Games buttons share a row; the back button is centred on the row
        // below.
        mainTable.add(googleButton).pad(10);
        mainTable.add(playGamesButton).pad(10).row();
        mainTable.add(backButton).colspan(2).center().pad(10);
        stage.addActor(mainTable);
        // Runs last because it sets the text of buttons that must already exist.
        refreshLoginButtons();
    }

}
