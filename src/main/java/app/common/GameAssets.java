/*
 * Loads and hands out the game's texture atlases, sounds, fonts and text bundle through one shared
 * instance built by init(). It uses two libGDX AssetManagers: assets for bundled files and
 * localAssets for files in local storage, picked per request for themes and emoji. Most request
 * methods store a callback and set a pending flag, and some also queue the file. update(), called
 * repeatedly, advances both managers and then polls each pending item; once isLoaded holds it
 * fetches the atlas, clears the flag and calls back with true. The unload methods release atlases
 * from the manager that loaded them.
 */
package app.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.I18NBundle;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

import app.callback.ResultCallback;
import app.game.LudoGame;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;

public class GameAssets {
    /**
     * loadFonts fills these by reference from FontHolder, so they are the same objects that
     * FontHolder later disposes.
     */
    public BitmapFont defaultFont,boldFont,titleFont,numberFont,captionFont;
    public  AssetManager assets,localAssets;
    public TextureAtlas ludoUiAtlas,themeAtlas, defaultBgAtlas,defaultBoardAtlas,emojiAtlas,diceAtlas,snakeBgAtlas,snakeBoardAtlas;
    /**
     * Becomes "Assetstest" when LudoGame.debugEnabled is set, so debug logs carry a separate tag.
     */
    private static final String logTag="Assets"+(LudoGame.debugEnabled?"test":"");
    /**
     * Each slot keeps only the latest callback for its kind, so a new request that stores a
     * callback replaces the old one and only the last caller is notified.
     */
    private ResultCallback<Boolean> themeLoadCallback,snakeBgLoadCallback,snakeBoardLoadCallback,defaultBgLoadCallback,defaultBoardLoadCallback,diceLoadCallback,gameSoundLoadCallback,emojiLoadCallback;

    public Disposable disposable;
    private Sound clickSound,coinFlipSound,wheelSpinSound;
    /**
     * The request methods set the pending flags and the matching poll in update() clears them; the
     * FromAssets flags pick assets when true and localAssets when false.
     */
    private boolean defaultBgLoadPending=false,defaultBoardLoadPending=false,diceLoadPending,emojiLoadPending,emojiFromAssets,emojiUnloadPending,themeLoadPending,themeFromAssets;
    public static GameAssets instance;
    private final String diceAtlasPath="dice/dice.atlas";
    public I18NBundle bundle;
    private String snakeBgPath="bg/snakedefaultbg.atlas";
    private String defaultBgPath="bg/ludodefaultbg.atlas";

    /**
     * These are built from sizeClass when the instance is created, e.g. "medium" gives
     * "bg/medium/snakedefaultboard.atlas". requestDefaultBoard and applyPendingSnakeBoard rebuild
     * them, so a later sizeClass change is followed.
     */
    private String snakeBoardPath="bg/"+GameConfig.sizeClass+"/snakedefaultboard.atlas";

    private String defaultBoardPath="bg/"+GameConfig.sizeClass+"/defaultboard.atlas";
    boolean gameSoundLoaded;
    private String ludoUiAtlasPath="objects/"+GameConfig.sizeClass+"/ludoui.atlas";
    private boolean snakeBgLoadPending,snakeBoardLoadPending;
    private boolean diceFlagUnused;
    private String emojiPath="";
    /**
     * Stays empty until the first theme is applied; while it is empty, applyPendingTheme has no
     * earlier atlas to unload.
     */
    private String activeThemePath="";
    private boolean activeThemeFromAssets;
    private String themePath="";
    /**
     * Rebuilds the path first so a changed sizeClass picks the matching folder. It queues only
     * when isLoaded is false for that path.
     */
    private void reloadLudoUi(){
        ludoUiAtlasPath="objects/"+GameConfig.sizeClass+"/ludoui.atlas";
        if(!assets.isLoaded(ludoUiAtlasPath)){
            assets.load(ludoUiAtlasPath,TextureAtlas.class);
            return;
        }
    }

    /**
     * Fetches the UI atlas, the default background and the three effects that reload() queues, so
     * they must already be loaded. assets.get throws for a path that is not loaded.
     */
    public void onLudoUiLoaded(){
        ludoUiAtlas=assets.get(ludoUiAtlasPath,TextureAtlas.class);
        loadDefaultBgAtlas();
        loadSoundEffects();
    }

    private void loadSoundEffects(){

        clickSound=assets.get(audioPath("click",".mp3"),Sound.class);
        coinFlipSound = assets.get(audioPath("coin_flip",".mp3"), Sound.class);
        wheelSpinSound = assets.get(audioPath("wheel_spin",".wav"), Sound.class);
    }

    /**
     * Only the keys "default" and "invert" use this atlas; any other key leaves defaultBgAtlas
     * unchanged.
     */
    private void loadDefaultBgAtlas(){
        final String selectedKey=PreferenceHelper.getInstance().getSelectedKey();
        if(Objects.equals(selectedKey, "default") || Objects.equals(selectedKey, "invert")){
            defaultBgAtlas=assets.get(defaultBgPath,TextureAtlas.class);
        }
    }

    public static class SoundPlayer{
        /**
         * "wheel_spin" maps to a .wav file and every other key to .mp3, e.g. "click" gives
         * "audio/click.mp3" where the separator is "/". init() must have run and the sound must be
         * loaded, and it plays only when PreferenceHelper reports sound on.
         */
        public static void playSound(String key){
            if(key==null) return;
            String path;
            if(key.equals("wheel_spin")){
                path= instance.audioPath(key, ".wav");
            }else{
                path=instance.audioPath(key, ".mp3");

            }
            Sound soundToPlay = instance.assets.get(path, Sound.class);
            if(soundToPlay!=null)
            if(PreferenceHelper.getInstance().isSoundOn()) soundToPlay.play();
        }
    }
    /**
     * Private, so the shared instance comes only from init(). assets uses the default internal
     * resolver, while localAssets resolves paths against local storage.
     */
    private  GameAssets(){

        assets=new AssetManager();
        localAssets=new AssetManager(new LocalFileHandleResolver());
    }

    /**
     * Replaces the shared instance, then loads the bundle and fonts.
     */
    public static void init(){
        instance=new GameAssets();
        instance.loadFonts();

    }
    private void disposeFonts(){
        // If one dispose throws, the fonts after it in this block are skipped and the message is
        // logged.
        try{
            captionFont.dispose();
            numberFont.dispose();
            defaultFont.dispose();
            boldFont.dispose();
            titleFont.dispose();
        }catch (Exception e){
            Gdx.app.log(logTag,"disposeFont:"+e.getMessage());
        }

        // This sits in its own try, so FontHolder is disposed even when the block above threw; its
        // failures are discarded.
        try{
             FontHolder.getInstance().dispose();
        }catch (Exception e){

        }


    }

  /**
   * The bundle loads first; the five fields then share FontHolder's font objects rather than
   * owning copies.
   */
  private void loadFonts(){
        loadBundle();
        defaultFont= FontHolder.getInstance().mediumFont;
        boldFont= FontHolder.getInstance().titleFont;
        titleFont= FontHolder.getInstance().smallFont;
        numberFont= FontHolder.getInstance().captionFont;
        captionFont=FontHolder.getInstance().bodyFont;

  }


    /**
     * True only when isLoaded holds for all six paths queued by requestGameSounds. Keep both lists in
     * step.
     */
    private boolean areGameSoundsLoaded(){
        return assets.isLoaded(audioPath("rollingdice", ".mp3")) &&
                assets.isLoaded(audioPath("token_kill", ".mp3")) &&
                assets.isLoaded(audioPath("token_move", ".mp3")) &&
                assets.isLoaded(audioPath("tokenatsafe", ".mp3")) &&
                assets.isLoaded(audioPath("tokeninhome", ".mp3")) &&
                assets.isLoaded(audioPath("win_player", ".mp3"));
    }


    /**
     * Only queues work. The queued files are fetched later, by onLudoUiLoaded or
     * applyPendingDefaultBg, once update() has finished them.
     */
    private void reloadAssets() {
        reloadLudoUi();
        requestDefaultBg(null);
        queueSoundEffects();
    }
    private void queueSoundEffects(){
        assets.load(audioPath("click",".mp3"),Sound.class);
        assets.load(audioPath("coin_flip",".mp3"),Sound.class);
        assets.load(audioPath("wheel_spin",".wav"),Sound.class);
    }

    /**
     * Each update call either queues the dice atlas or, once isLoaded holds, fetches it, clears the flag
     * and reports true. Exceptions become a toast instead of escaping update.
     */
    private void loadPendingDice(){
        try{
            if(diceLoadPending){
                if(!assets.isLoaded(diceAtlasPath)){
                    // contains is true for a path that is queued or loaded, so repeated polls
                    // queue the atlas only once.
                    if(!assets.contains(diceAtlasPath)) assets.load(diceAtlasPath, TextureAtlas.class);
                    return;
                }else{
                    Gdx.app.log(logTag,"dice loaded");
                    diceAtlas=assets.get(diceAtlasPath,TextureAtlas.class);
                    diceLoadPending=false;
                    if(diceLoadCallback!=null)
                        diceLoadCallback.onResult(true);
                    return;
                }
            }

        }catch (Exception e){
            ToastHelper.getInstance().showLongToast(logTag,"loadDice.Exception:"+e.getMessage());
        }
    }

    private void loadPendingEmoji(){
        try{
            if(emojiLoadPending){
                // Polls the same manager that requestEmoji queued the file on.
                AssetManager targetAssetManager=emojiFromAssets?assets:localAssets;


                // When an unload is pending, the request ends with the atlas unloaded, emojiAtlas
                // set to null and no callback.
                if(emojiUnloadPending && targetAssetManager.contains(emojiPath)){
                    targetAssetManager.unload(emojiPath);
                    emojiLoadPending=false;
                    emojiAtlas=null;
                    Gdx.app.log(logTag,"emoji un loaded");
                    return;
                }

                if(targetAssetManager.isLoaded(emojiPath)){
                    Gdx.app.log(logTag,"emoji loaded");

                    emojiAtlas=targetAssetManager.get(emojiPath,TextureAtlas.class);

                    emojiLoadPending=false;
                    if(emojiLoadCallback!=null)
                        emojiLoadCallback.onResult(true);
                    return;
                }
            }

        }catch (Exception e){
            ToastHelper.getInstance().showLongToast(logTag,"loadEmoji.Exception:"+e.getMessage());
        }
    }
    private void loadPendingGameSounds(){
        try{
            if(gameSoundLoadPending){
                // An unload request releases the six sounds and clears only its own flag, so the
                // load stays pending and later polls wait for areGameSoundsLoaded.
                if(gameSoundUnloadPending){
                    unloadGameSounds();
                    gameSoundUnloadPending=false;
                }else if(areGameSoundsLoaded()){
                    Gdx.app.log(logTag,"game sound loaded");

                    gameSoundLoadPending=false;
                    if(gameSoundLoadCallback!=null)
                        gameSoundLoadCallback.onResult(true);
                    return;
                }

            }
        }catch (Exception e){
            ToastHelper.getInstance().showLongToast(logTag,"loadGameSound.Exception:"+e.getMessage());
        }
    }
    private void loadBundle(){
        // Reads the bundle with base name i18n/MyBundle for the en-IN locale.
        bundle= I18NBundle.createBundle(Gdx.files.internal("i18n/MyBundle"),new Locale("en", "IN", ""));
    }

    /**
     * The callback fires on the first update after isLoaded holds for defaultBgPath. It fires once per
     * request because the flag is cleared first.
     */
    private void applyPendingDefaultBg(){
        if(isDefaultBgLoaded()) {
            if(defaultBgLoadPending){
                defaultBgLoadPending=false;
                loadDefaultBgAtlas();
                if(defaultBgLoadCallback!=null)
                    defaultBgLoadCallback.onResult(true);
            }
        }
    }

    private void applyPendingDefaultBoard(){
        if(isDefaultBoardLoaded()) {
            if(defaultBoardLoadPending){
                defaultBoardLoadPending=false;
                loadDefaultBoardAtlas();
                if(defaultBoardLoadCallback!=null)
                    defaultBoardLoadCallback.onResult(true);
            }
        }
    }

    private void applyPendingSnakeBg(){
        // Unlike the default background, the snake background is queued here during polling, not
        // in its request method.
        if(!snakeBgLoadPending) return;
        snakeBgPath="bg/snakedefaultbg.atlas";
        if(!assets.isLoaded(snakeBgPath)){
            if(!assets.contains(snakeBgPath)) assets.load(snakeBgPath,TextureAtlas.class);
            return;
        }
        snakeBgLoadPending=false;

        snakeBgAtlas=assets.get(snakeBgPath,TextureAtlas.class);

        if(snakeBgLoadCallback!=null)
            snakeBgLoadCallback.onResult(true);

    }

    private void applyPendingSnakeBoard(){
        if(!snakeBoardLoadPending) return;
        // Rebuilt on each poll, so the folder follows the current sizeClass.
        snakeBoardPath="bg/"+GameConfig.sizeClass+"/snakedefaultboard.atlas";
        if(!assets.isLoaded(snakeBoardPath)){
            if(!assets.contains(snakeBoardPath)) assets.load(snakeBoardPath,TextureAtlas.class);
            return;
        }
        snakeBoardAtlas=assets.get(snakeBoardPath,TextureAtlas.class);
        snakeBoardLoadPending=false;
        if(snakeBoardLoadCallback!=null)
            snakeBoardLoadCallback.onResult(true);
    }

    private void applyPendingTheme(){
        if(themeLoadPending){
            AssetManager activeAssetManager=themeFromAssets?assets:localAssets;
            // The new atlas is fetched before the previous theme is unloaded. The active path and
            // manager are then recorded so the next switch unloads from the right manager.
            if(activeAssetManager.isLoaded(themePath)){
                themeAtlas=activeAssetManager.get(themePath,TextureAtlas.class);
                if(!activeThemePath.isEmpty()) (activeThemeFromAssets?assets:localAssets).unload(activeThemePath);
                activeThemePath=themePath;
                activeThemeFromAssets=themeFromAssets;
                themeLoadPending=false;
                if(themeLoadCallback!=null){
                    themeLoadCallback.onResult(true);
                }

            }
        }
    }
    /**
     * Only marks the dice as wanted and stores the callback; loadPendingDice queues and fetches
     * them on later update calls.
     */
    public void requestDiceLoad(ResultCallback<Boolean> callback) {
        diceLoadCallback=callback;
        diceLoadPending=true;
        diceFlagUnused=false;
    }

    /**
     * Queues the same six paths that areGameSoundsLoaded checks. When gameSoundLoaded is already
     * true, nothing is queued and a non-null callback runs at once with true.
     */
    public void requestGameSounds(ResultCallback<Boolean> callback){
        if(!gameSoundLoaded){
            gameSoundLoadCallback=callback;

            assets.load(audioPath( "rollingdice",".mp3"),Sound.class);
            assets.load(audioPath("token_kill",".mp3"),Sound.class);
            assets.load(audioPath("token_move",".mp3"),Sound.class);
            assets.load(audioPath("tokenatsafe",".mp3"),Sound.class);
            assets.load(audioPath("tokeninhome",".mp3"),Sound.class);
            assets.load(audioPath("win_player",".mp3"),Sound.class);
            gameSoundLoadPending=true;
            gameSoundUnloadPending=false;
        }else{
            if(callback!=null)  callback.onResult(true);
        }
    }

    public void requestDefaultBg(ResultCallback<Boolean> callback){
        // Resets the path before the isLoaded checks, so they and the later get use the fixed
        // background file.
        defaultBgPath="bg/ludodefaultbg.atlas";

        defaultBgLoadCallback=callback;
        final String selectedKey=PreferenceHelper.getInstance().getSelectedKey();

        // Queues only when isLoaded is false and the key is "default" or "invert". In every other case a
        // non-null callback runs at once with true, even though nothing was queued.
        if(!isDefaultBgLoaded() && (Objects.equals(selectedKey, "default") || Objects.equals(selectedKey, "invert"))){
            assets.load(defaultBgPath,TextureAtlas.class);
            defaultBgLoadPending=true;
        }else{
            if(defaultBgLoadCallback!=null) {
                loadDefaultBgAtlas();
                defaultBgLoadCallback.onResult(true);
            }
        }

    }

    public void requestSnakeBg(ResultCallback<Boolean> callback){

        snakeBgLoadCallback=callback;
        snakeBgLoadPending=true;
    }



    /**
     * Also clears the pending flag and callback, so a board load still in flight never reports
     * back.
     */
    public void unloadDefaultBoard(){

        assets.unload(defaultBoardPath);
        defaultBoardLoadPending=false;
        defaultBoardLoadCallback=null;

    }
    /**
     * key is the newly chosen background key; the default atlas is released only when that key no
     * longer uses it.
     */
    public void unloadDefaultBg(String key){

        if(!Objects.equals(key, "default") && !Objects.equals(key, "invert")){
            if(assets.isLoaded(defaultBgPath)) {
                assets.unload(defaultBgPath);
            }
            Gdx.app.log(logTag,"unloadDefaultLudoBg");

        }
    }
    /**
     * diceAtlas is cleared only when the atlas was actually loaded.
     */
    public void unloadDice(){
        if(assets.isLoaded(diceAtlasPath)){
            assets.unload(diceAtlasPath);
            diceAtlas=null;
        }
    }

    public void unloadEmoji(){
        Gdx.app.log(logTag,"emoji unload called()");

        AssetManager activeAssetManager=emojiFromAssets?assets:localAssets;

        // contains covers queued as well as loaded files, so an emoji load still in progress is
        // also cancelled.
        if(activeAssetManager.contains(emojiPath)){
            activeAssetManager.unload(emojiPath);
            emojiAtlas=null;
        }
    }

    boolean gameSoundLoadPending,gameSoundUnloadPending;

    /**
     * Releases all six sounds queued by requestGameSounds.
     */
    public void unloadGameSounds(){
        assets.unload(audioPath("rollingdice",".mp3"));
        assets.unload(audioPath("token_kill",".mp3"));
        assets.unload(audioPath("token_move",".mp3"));
        assets.unload(audioPath("tokenatsafe",".mp3"));
        assets.unload(audioPath("tokeninhome",".mp3"));
        assets.unload(audioPath("win_player",".mp3"));
    }

    /**
     * Clears the pending flag whether or not the atlas was loaded, so an in-flight request stops
     * polling.
     */
    public void unloadSnakeBoard(){
        if(assets.isLoaded(snakeBoardPath))
            assets.unload(snakeBoardPath);
        snakeBoardLoadPending=false;
    }
    public void unloadSnakeBg(){

        if(assets.isLoaded(snakeBgPath))
            assets.unload(snakeBgPath);
    }

    // Advances both asset managers and finishes any pending loads.
    public boolean update(){
        // Both update() results are stored before combining them, so && short-circuiting cannot skip
        // either call.
        boolean localAssetManagerReady=localAssets.update();
        boolean assetManagerReady=assets.update();
        loadPendingEmoji();
        applyPendingTheme();
        loadPendingDice();
        loadPendingGameSounds();
        applyPendingDefaultBg();
        applyPendingDefaultBoard();
        applyPendingSnakeBg();
        applyPendingSnakeBoard();

        // True only when both managers report that their queues are empty.
        return assetManagerReady&&localAssetManagerReady;
    }

    /**
     * Disposing a manager disposes the assets it holds. disposeFonts runs after the try, so fonts
     * are freed even if a manager throws.
     */
    public void dispose() {
        Gdx.app.log(logTag,"disposing..");
        try{
            assets.dispose();
            localAssets.dispose();
            if(disposable!=null)
                disposable.dispose();
        }catch (Exception e){
            Gdx.app.log(logTag,"dispose:"+e.getMessage());
        }
        disposeFonts();
    }

    /**
     * Joins with File.separator, e.g. ("click", ".mp3") gives "audio/click.mp3" on a system whose
     * separator is "/".
     */
    private String audioPath(String filename, String extension) {
        return "audio" + File.separator + filename + extension;
    }

    /**
     * The flag is set even when the board is already loaded, so the callback still fires on the
     * next update.
     */
    public void requestDefaultBoard(ResultCallback<Boolean> callback) {
        defaultBoardPath="bg/"+GameConfig.sizeClass+"/defaultboard.atlas";

        defaultBoardLoadCallback=callback;
        if(!isDefaultBoardLoaded()) assets.load(defaultBoardPath,TextureAtlas.class);
        defaultBoardLoadPending=true;

    }

    public void requestEmoji(ResultCallback<Boolean> callback, Pair<String, String> emojiSource) {
        // Any emoji atlas already held satisfies the request: the new source is ignored and a
        // non-null callback runs at once with true.
        if(emojiAtlas!=null) {
            if(callback != null) callback.onResult(true);
            return;
        }

        emojiPath=emojiSource.second;

        // Any source type other than "local" or "assets" queues nothing and keeps emojiFromAssets
        // as it was, so polling waits on that manager.
        if(emojiSource.first.equals("local")){
            emojiFromAssets=false;
            localAssets.load(emojiPath,TextureAtlas.class);
        }else if(emojiSource.first.equals("assets")){
            emojiFromAssets=true;
            assets.load(emojiPath,TextureAtlas.class);
        }



        emojiLoadCallback=callback;
        emojiUnloadPending=false;
        emojiLoadPending=true;
    }

    public void requestSnakeBoard(ResultCallback<Boolean> callback) {
        snakeBoardLoadCallback=callback;
        snakeBoardLoadPending=true;
    }

    /**
     * Any source type other than "local" or "assets" queues nothing and keeps themeFromAssets as
     * it was; the flag is still set, so applyPendingTheme waits for isLoaded on that manager.
     */
    public void requestTheme(ResultCallback<Boolean> callback, Pair<String, String> themeSource) {
        themePath=themeSource.second;
        if(themeSource.first.equals("local")){
            themeFromAssets=false;
            localAssets.load(themePath,TextureAtlas.class);
        }else if(themeSource.first.equals("assets")){
            themeFromAssets=true;
            assets.load(themePath,TextureAtlas.class);
        }



        themeLoadCallback=callback;
        themeLoadPending=true;
    }
    private boolean isDefaultBoardLoaded(){
        return assets.isLoaded(defaultBoardPath);
    }
    private void loadDefaultBoardAtlas(){
        defaultBoardAtlas=assets.get(defaultBoardPath,TextureAtlas.class);
    }
    private boolean isDefaultBgLoaded(){
        return assets.isLoaded(defaultBgPath);

    }

    public void reload() {
        reloadAssets();
    }
}
