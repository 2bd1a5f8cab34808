/*
 * Loads remote profile pictures into scene2d Image actors through ImageDownloader. Each load first
 * shows the downloaded texture as is, then swaps in the texture that ImageHelper passes to its
 * callback. The local player's image goes through maskCorners; other players' icons go through
 * roundCorners and pass the target actor to the downloader, which returns it as the view argument.
 * Calls with a null actor or a null or empty URL are skipped with a log line.
 */
package app.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game.LudoGame;

import app.download.ImageDownloader;

import com.badlogic.gdx.graphics.Texture;

public class ProfileImageLoader {
    private static final String TAG = "UiUtil" + (LudoGame.debugEnabled ? "test" : "");

    public static void updateMyProfileImage(String imageUrl, Image imageView) {
        if (imageView != null && imageUrl != null && !imageUrl.isEmpty()) {
            // This callback uses the captured imageView directly and ignores its view argument.
            ImageDownloader.getInstance().loadImage(imageUrl, new ImageDownloader.ImageCallback() {
                @Override
                public void onLoaded(Texture texture, Actor view) {
                    imageView.setDrawable(new Image(texture).getDrawable());
                    // Passes radius 30 to maskCorners; its callback replaces the raw texture set
                    // just above.
                    ImageHelper.maskCorners(texture, 30, myTexture -> applyDrawable(imageView,myTexture));
                }

                private static void applyDrawable(Image imageView,Texture texture) {
                    imageView.setDrawable(new Image(texture).getDrawable());
                }

                @Override
                public void onError(Exception e) {
                    // Failures are only logged, so the image keeps whatever drawable it had.
                    Gdx.app.log(TAG, "updateMyProfileImage.download error:" + e.getMessage());
                }
            });
        } else {
            Gdx.app.log(TAG, "dont process");
        }
    }

    public static void updatePlayerProfileImage(String imageUrl, Image playerIcon) {
        if (playerIcon != null && imageUrl != null && !imageUrl.isEmpty()) {
            // The icon is handed to the downloader and comes back as view, which is cast to Image
            // below.
            ImageDownloader.getInstance().loadOtherImageWithView(imageUrl, playerIcon, new ImageDownloader.ImageCallback() {
                @Override
                public void onLoaded(Texture texture, Actor view) {
                    Image imageView = (Image) view;
                    imageView.setDrawable(new Image(texture).getDrawable());
                    ImageHelper.roundCorners(texture, myTexture -> applyDrawable(view,myTexture));
                }

                private static void applyDrawable(Actor view, Texture texture) {
                    Image imageView = (Image) view;
                    imageView.setDrawable(new Image(texture).getDrawable());
                }

                @Override
                public void onError(Exception e) {
                    Gdx.app.log(TAG, "updatePlayerProfileImage.download error:" + e.getMessage());
                }
            });
        } else {
            Gdx.app.log(TAG, "dont process");
        }
    }
}
