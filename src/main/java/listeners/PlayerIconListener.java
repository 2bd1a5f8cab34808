package listeners;

import app.common.GameAssets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** A tap on a player's chat or emoji icon: the click sound, then the callback with the player's id. */
public class PlayerIconListener extends ClickListener {
    public interface Callback {
        void onClick(String playerId);
    }

    private final String playerId;
    private final Callback callback;

    public PlayerIconListener(Actor icon, String playerId, Callback callback) {
        this.playerId = playerId;
        this.callback = callback;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        GameAssets.SoundPlayer.playSound("click");
        callback.onClick(playerId);
    }
}
