/*
 * Shows a coin reward card, daily or regular, and lets the player collect it once per showing.
 * Callers set the amount, the daily flag and a RewardListener before it is shown, because
 * afterShown reads them to build the widgets. Collect hands the coin icon's centre and the amount
 * to the listener, then closes the dialog after a delay. Every close reports onDismissed.
 */
package app.ui.dialog;

import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.game.LudoGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import listeners.ActionClickListener;

public class RewardDialog extends BaseDialog {
    private int rewardAmount;

    private RewardListener listener;

    /**
     * When true, the background grows by 1.2 in both directions and the title names a daily
     * reward.
     */
    private boolean daily;

    /**
     * Guards against repeated Collect taps; it is reset to false on every showing.
     */
    private boolean collected;
    public RewardDialog(LudoGame game) {
        super(game);
    }

    @Override
    protected void afterShown() {
        super.afterShown();
        collected = false;
        // The whole card is rebuilt on each showing, so a new amount or daily flag takes effect
        // the next time the dialog is shown.
        Image bg = new Image(GameAssets.instance.ludoUiAtlas.findRegion("win_lose_dialog_content_bg"));
        bg.setSize(daily ? bg.getWidth() * 1.2f : bg.getWidth(), daily ? bg.getHeight() * 1.2f : bg.getHeight());
        bg.setPosition(GameConfig.scaleX / 2f - bg.getWidth() / 2f, GameConfig.scaleY / 2f - bg.getHeight() / 2f);
        content.addActor(bg);

        float padding = Constants.scaleByHeight(100);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GameAssets.instance.boldFont;
        labelStyle.fontColor = Color.BLACK;
        Label titleLabel = new Label(daily ? "Daily Reward Coins" : "Reward Coins", labelStyle);
        // The title, coin icon, amount and Collect button are stacked downward from the top edge,
        // each below the previous one with the same scaled padding of 100 between them.
        titleLabel.setPosition(bg.getX(Align.center) - titleLabel.getWidth() / 2f, bg.getY(Align.top) - (titleLabel.getHeight() + padding));
        content.addActor(titleLabel);

        Image coinImg = new Image(GameAssets.instance.ludoUiAtlas.findRegion("coins1"));
        coinImg.setPosition(titleLabel.getX(Align.center) - coinImg.getWidth() / 2f, titleLabel.getY(Align.bottom) - (coinImg.getHeight() + padding));
        content.addActor(coinImg);

        Label coinAmountTextLabel = new Label("" + rewardAmount, labelStyle);
        coinAmountTextLabel.setPosition(bg.getX(Align.center) - coinAmountTextLabel.getWidth() / 2f, coinImg.getY(Align.bottom) - (coinAmountTextLabel.getHeight() + padding));
        content.addActor(coinAmountTextLabel);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = GameAssets.instance.captionFont;
        textButtonStyle.up = new Image(GameAssets.instance.ludoUiAtlas.findRegion("create_join_btn_bg")).getDrawable();

        TextButton collectBtn = new TextButton("Collect", textButtonStyle);
        collectBtn.setPosition(bg.getX(Align.center) - collectBtn.getWidth() / 2f, coinAmountTextLabel.getY(Align.bottom) - (padding + collectBtn.getHeight()));
        // With transform enabled and a centre origin, any scale or rotation applied to the button
        // acts around its middle.
        collectBtn.setOrigin(Align.center);
        collectBtn.setTransform(true);
        content.addActor(collectBtn);
        RewardDialog dialog = this;
        collectBtn.addListener(new ActionClickListener(collectBtn, () -> dialog.onCollect(coinImg)));
    }

    private void onCollect(Image coinImg) {
        if (collected) {
            return;
        }
        collected = true;
        RewardDialog dialog = this;
        // The 0.8 s delay leaves time for the listener's coin animation before the dialog closes.
        // Only the first Collect tap per showing queues the sequence.
        content.addAction(Actions.sequence(Actions.delay(.8f), Actions.run(() -> dialog.onCoinsAnimated())));
        if (listener != null) {
            // The coin position is the icon's centre in the coordinates of content, so the
            // listener can start its coin effect from that point.
            listener.onCoinsLaunched(coinImg.getX(Align.center), coinImg.getY(Align.center), rewardAmount);
        }
    }

    private void onCoinsAnimated() {
        finish();
    }

    private void finish() {
        dismiss();
    }

    /**
     * Every close (Collect, the back key, a replacement) tells the listener. It dismisses first,
     * then notifies, so the listener sees the dialog already closed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Read when afterShown builds the amount label, and again when Collect reports the amount to
     * the listener.
     */
    public void setRewardAmount(int dailyRewardCoins) {
        this.rewardAmount = dailyRewardCoins;
    }

    public interface RewardListener {
        void onCoinsLaunched(float x, float y, int amount);

        void onDismissed();
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    public void setDaily(boolean daily) {
        this.daily = daily;
    }
}
