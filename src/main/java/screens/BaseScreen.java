package screens;

import ui.ToastPanel;

import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.common.ImageHelper;
import app.common.ToastHelper;
import app.game.LudoGame;

import app.ui.dialog.BaseDialog;
import app.ui.dialog.ConfirmBackDialog;
import app.ui.dialog.GuestPromptDialog;
import app.ui.dialog.LeaveDialog;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.LobbySelectionDialog;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.ResultDialog;
import app.ui.dialog.ResumeMatchDialog;
import app.ui.dialog.RewardDialog;
import app.ui.dialog.SettingsDialog;
import app.ui.dialog.SingleThemeDialog;
import app.ui.dialog.ThemeSelectDialog;
import app.ui.dialog.TokenOutDialog;
import app.ui.dialog.WheelSpinDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.Stack;

import overlay.Overlay;
import overlay.OverlayView;

import app.ui.base.DialogHost;
import host.DialogHostAdapter;

/**
 * Screen base built around a small state machine: show() enters show, render() calls startScreen()
 * once stateTime passes startDelay, and transitionTo() enters end, after which render() builds the
 * next screen once the fade time has passed and assets are loaded. Dialogs live on a stack drawn
 * in panelLayer.
 */
public class BaseScreen extends ScreenAdapter
{
    private static final String TAG = "BaseScreen" + (LudoGame.testMode ? "test" : "");
    /**
     * render() acts only on show and end; start is set by startScreen() and guards it against
     * running twice.
     */
    public enum ScreenState
    {
        show,start,end,dark,out
    }
	/**
	 * The top of the stack is the dialog that the back key dismisses and that popPanel() removes;
	 * iteration runs from the bottom (first pushed) to the top.
	 */
	private final Stack<BaseDialog> panelStack=new Stack<>();
	protected LudoGame game;
    protected Stage stage;
	/**
	 * Invisible group that takes no touches, so actors placed here are kept on the stage but
	 * neither drawn nor touched.
	 */
	protected Group hiddenLayer;
    /**
     * Holds every open dialog; childrenOnly lets the dialogs take touches while empty parts of the
     * group let touches through.
     */
    private Group panelLayer;
    protected Actor background;
    protected ScreenState state;    
    /**
     * Used both as the length of each background fade and as the wait in render() before switching
     * screens.
     */
    protected float fadeDuration = 0.3f;
    protected float startDelay=0.3f;
    /**
     * Grows only while not paused, and is reset to 0 by show() and transitionTo() so each delay
     * counts from those calls.
     */
    float stateTime;
    protected Overlay overlay;
    boolean paused = false;
    /**
     * tickCounter counts 0 to 600 and wraps; after 601 increments it is back at 0. frameCount is
     * never reset.
     */
    int frameCount,tickCounter=0;
    private final String text;
    private Class<? extends BaseScreen> nextScreenClass;
    /**
     * Set when a dialog closes and cleared 0.6 s later only if no dialog is left open.
     */
    private boolean removing=false;

    // DialogHost implementation for screen
    protected DialogHost dialogHost = new DialogHostAdapter() {
        @Override
        public void onDialogClosed() {
            removing = true;
            Gdx.app.log(TAG,"isRemoving:"+removing);
            popPanel();
            // The delayed check runs as a stage action, so it only fires while the stage keeps
            // acting.
            stage.addAction(Actions.sequence(Actions.delay(0.6f),Actions.run(this::updateRemoving)));
        }

        private void updateRemoving() {
            // If another dialog is still open, removing stays true.
            if(panelStack.size()==0) removing=false;
            Gdx.app.log(TAG,"isRemoving:"+removing);
        }

        @Override
        public BaseDialog showDialog(Class<? extends BaseDialog> skinReward) {
            return openPanel(skinReward);
        }

    };

	/**
	 * The stage shares the game's viewport and batch. panelLayer is added before hiddenLayer, and
	 * pushPanel() later moves panelLayer to the top.
	 */
	public BaseScreen(LudoGame game, String text)
	{
		this.game = game;
		this.text = text;
		this.stage = new Stage(game.getViewport(),this.game.getBatch());
        this.panelLayer = new Group(); 
        this.panelLayer.setTouchable(Touchable.childrenOnly);
        this.stage.addActor(panelLayer);
		this.hiddenLayer = new Group(); 
		this.hiddenLayer.setTouchable(Touchable.disabled); 
        this.hiddenLayer.setVisible(false); 
        this.stage.addActor(hiddenLayer);
	}
    
    /**
     * Group.findActor searches children by name recursively and returns null when nothing matches;
     * the cast to T is unchecked, so a wrong type fails at the caller.
     */
    public <T extends  Actor> T findActor(String name) {
        return findActorIn(stage.getRoot(),name);
    }
	public <T extends Actor> T findActorIn(Group root,String name)
	{
		return root.findActor(name); 
	}

    
	/**
	 * The key handler is queued before the stage, so Escape and Back reach handleBack() before
	 * stage actors see the key. Input is only attached here, after startDelay, not in show().
	 */
	private void startScreen(){
		if(this.state==ScreenState.start) return;
        this.state=ScreenState.start;
        game.addInputProcessorLater(new InputAdapter()  {
                          @Override
                          public boolean keyDown (int keycode) {
                              // Escape or the Android back key
                              if(Input.Keys.ESCAPE==keycode|| Input.Keys.BACK==keycode){
            					Gdx.input.setOnscreenKeyboardVisible(false);
            					handleBack();
                              }
                              // Returns the adapter's default false, so the key still passes on to
                              // the stage.
                              return super.keyDown(keycode);
                          }
                      }
    );
        game.addInputProcessorLater(this.stage);
        game.resumeInputProcessorLater();
        // The background was added by fadeOutBackground() and has finished fading by now, so it is
        // taken off the stage.
        if (this.background != null) this.background.remove();
    }
	
	@Override
	public void render(float delta)
	{
        if (overlay != null) {
            overlay.update();
        }
		// Act and draw errors are shown as a toast instead of escaping the render loop, and the
		// rest of the frame still runs.
		try {
			if (this.stage != null) this.stage.act(delta);
		} catch (Exception e) {
			String err = "BaseScreen.render.stage.act:" + e.getMessage();  
			ToastHelper.getInstance().showLongToast(TAG, err);
		}
        try {
            if (this.stage != null) this.stage.draw();
		} catch (Exception e) {
			String err = "BaseScreen.render.stage.draw:" + e.getMessage();  
			ToastHelper.getInstance().showLongToast(TAG, err);
		}
        onUpdate(delta);
        if (!paused) stateTime += delta;	
        tickCounter++;
        if(tickCounter>600) tickCounter=0;
        // assets.update(10) loads for up to 10 ms and returns true once everything is loaded. With
        // fadeDuration 0.3 the switch happens on the first frame after both that and stateTime >
        // 0.32.
        if(state==ScreenState.end && GameAssets.instance.assets.update(10))   {
            if(stateTime > fadeDuration + 0.02f)  {
                switchToNextScreen();
            }
        }
        if(state==ScreenState.show){
            // With startDelay 0.3, input is attached on the first frame where stateTime exceeds
            // 0.32.
            if(stateTime > startDelay + 0.02f)   {
              startScreen();
            } 
        }
        frameCount++;
    }	
    
    /**
     * Hook for subclasses, called every frame after the stage is drawn.
     */
    protected void onUpdate(float delta){
    }

	@Override
	public void resize(int width, int height)
	{
        if (overlay != null) {
            overlay.resize(width,height);
        }
		relayout();
	}
    
    
	/**
	 * With a null group the toast is built but never shown. Construction errors are reported as a
	 * toast.
	 */
	protected void showToast(Group ToastGroup,String message)
	{
		try {
			ToastPanel toast=new ToastPanel(message);
			if(ToastGroup!=null){
				ToastGroup.addActor(toast);
			}
		} catch (Exception e) {
			String err = "addToastToShow:" + e.getMessage();  
			ToastHelper.getInstance().showLongToast(TAG, err);
		}
    }
    
    
	@Override
	public void dispose()
	{
		try {
			if(this.stage!=null){
				this.stage.dispose(); 
                // Nulling the stage makes render() skip act and draw once the screen is disposed.
                this.stage=null;
			}
		} catch (Exception e) {
			String err="BaseScreen.dispose::"+e.getMessage();
			ToastHelper.getInstance().showLongToast(TAG, err);
		}
	}

    /**
     * Repeat calls while already ending, and null targets, are ignored. Input is cleared at once
     * so nothing reacts during the fade.
     */
    protected void transitionTo(Class<? extends BaseScreen>  screen){
		if(this.state==ScreenState.end) return;
		if(screen==null) return;
		this.stateTime = 0;
		this.nextScreenClass=screen;
        this.state=ScreenState.end;
		game.clearInputProcessorsLater();

		this.fadeInBackground();
	}

	/**
	 * Re-adds the background as the last stage actor, fully transparent, and fades it to opaque so
	 * it covers the screen before the switch.
	 */
	protected void fadeInBackground()
	{
		if (this.background != null) {
			if (this.background.getStage() != null) {
				this.background.remove();
			}
			this.background.setColor(0, 0, 0, 0);
			if (this.stage != null) this.stage.addActor(this.background);
			// Clearing old actions stops an earlier fade from fighting this one.
			this.background.getActions().clear(); 
			this.background.addAction(Actions.sequence(Actions.fadeIn(fadeDuration))); 
		}
	}

	/**
	 * Starts opaque and fades to transparent, revealing the screen after show().
	 */
	protected void fadeOutBackground()
	{
		if (this.background != null) {
			if (this.background.getStage() != null) {
				this.background.remove();
			}
			this.background.setColor(0, 0, 0, 1);
			if (this.stage != null) this.stage.addActor(this.background);
			this.background.getActions().clear(); 

			this.background.addAction(Actions.sequence(Actions.fadeOut(fadeDuration))); 
		}
	}
	
	protected void onBeforeSwitch(){
    }
    /**
     * Only the classes matched below produce a new screen. The stage is disposed first, so
     * onBeforeSwitch() runs with stage already null.
     */
    protected void switchToNextScreen() {
        dispose();
        onBeforeSwitch();
        Class<? extends BaseScreen> next = this.nextScreenClass;
        if(next==MenuScreen.class) {
            this.game.setScreen(new MenuScreen(game, ""));
        } else if(next==OnlineGameScreen.class) {
            this.game.setScreen(new OnlineGameScreen(game,"", Constants.onlineGame));
        } else if(next==SelectOfflineScreen.class) {
            this.game.setScreen(new SelectOfflineScreen(game, ""));
        } else if(next==SelectOnlineScreen.class) {
            this.game.setScreen(new SelectOnlineScreen(game, ""));
        } else if(next==LudoGameScreen.class) {
            this.game.setScreen(new LudoGameScreen(game,"", Constants.players));
        } else if(next==UserProfileScreen.class) {
            this.game.setScreen(new UserProfileScreen(game, ""));
        } else if (next==SnakeLadderMenuScreen.class) {
            this.game.setScreen(new SnakeLadderMenuScreen(game, ""));
        } else if (next==SnakeGameScreen.class) {
            this.game.setScreen(new SnakeGameScreen(game, ""));
        } else if (next==SnakeGameSelectionScreen.class) {
            this.game.setScreen(new SnakeGameSelectionScreen(game, ""));
        }
    }

    @Override
	public void show()
	{
        // The level counter in Constants rises by one each time any screen is shown.
        this.state=ScreenState.show;
		this.background = ImageHelper.createDefaultBackdrop();
		this.stateTime = 0;
		fadeOutBackground();
        Constants.level++;

        // An overlay exists only when the screen was given non-empty text; render() and resize()
        // skip it otherwise.
        if (text != null && !text.isEmpty()) {
            overlay = new OverlayView(GameConfig.worldWidth, GameConfig.worldHeight);
        }

		Gdx.input.setOnscreenKeyboardVisible(false);

        if(game.getServices()!=null) game.getServices().onScreenShown();
	} 
    
    
	/*
     显示面板 
     */ 
	@SuppressWarnings("unchecked")
	public <T extends BaseDialog> T openPanel(Class<T> panelClazz){
        // Pushes with no extra listener; the cast holds because each matched class is built as
        // that same class.
        return (T) pushPanel(panelClazz,null);
	}

	/**
	 * Only removes the top entry and does not dismiss it; that is left to the dialog. Remaining
	 * dialogs are then rebuilt through updatePanels(). An empty stack is a no-op.
	 */
	protected void popPanel()
	{
		if (!this.panelStack.empty())
		{
			this.panelStack.pop();
			this.updatePanels();
		}
	}
    /**
     * Only the dialog classes matched below can be opened. A new instance is built on every call,
     * so opening the same class twice stacks two dialogs.
     */
    public BaseDialog pushPanel(Class<? extends BaseDialog>  panelClazz,DialogHost listener){
        BaseDialog panel = null;
        if (panelClazz == ConfirmBackDialog.class) panel = new ConfirmBackDialog(this.game);
        else if (panelClazz == TokenOutDialog.class) panel = new TokenOutDialog(this.game);
        else if (panelClazz == ResultDialog.class) panel = new ResultDialog(this.game);
        else if (panelClazz == LeaveDialog.class) panel = new LeaveDialog(this.game);
        else if (panelClazz == ThemeSelectDialog.class) panel = new ThemeSelectDialog(this.game);
        else if (panelClazz == RewardDialog.class) panel = new RewardDialog(this.game);
        else if (panelClazz == LobbySelectionDialog.class) panel = new LobbySelectionDialog(this.game);
        else if (panelClazz == MessageDialog.class) panel = new MessageDialog(this.game);
        else if (panelClazz == SettingsDialog.class) panel = new SettingsDialog(this.game);
        else if (panelClazz == LoadingDialog.class) panel = new LoadingDialog(this.game);
        else if (panelClazz == WheelSpinDialog.class) panel = new WheelSpinDialog(this.game);
        else if (panelClazz == SingleThemeDialog.class) panel = new SingleThemeDialog(this.game);
        else if (panelClazz == ResumeMatchDialog.class) panel = new ResumeMatchDialog(this.game);
        else if (panelClazz == app.ui.dialog.UserProfileScreen.class) panel = new app.ui.dialog.UserProfileScreen(this.game);
        else if (panelClazz == GuestPromptDialog.class) panel = new GuestPromptDialog(this.game);

        // The screen's host is added before the caller's listener, so the stack is kept in step
        // with every close.
        panel.addCloseListener(dialogHost);

        if (listener != null) panel.addCloseListener(listener);
        this.panelStack.push(panel);
        panel.show(this.panelLayer);
        // setZIndex clamps to the last index, so this moves panelLayer above every other root
        // child, including a background added later.
        this.panelLayer.setZIndex(2147483646);
        return panel;
    }
    
	/**
	 * Sizes the dialog layer and background to GameConfig.scaleX and scaleY and asks each open
	 * dialog to resize. Errors are reported as a toast.
	 */
	public void relayout(){
		try{
            this.panelLayer.setSize(GameConfig.scaleX,GameConfig.scaleY);
			this.panelLayer.setPosition(0,0);
            for (BaseDialog dialog : this.panelStack)
			{
				dialog.resizeLayer(); 
			}
			this.background.setPosition(0, 0);
			this.background.setSize(GameConfig.scaleX, GameConfig.scaleY);  
		 }catch (Exception e) {
			 String err="BaseScreen.layout()::"+e.getMessage();
			  ToastHelper.getInstance().showLongToast(TAG, err);
		 }
	}

	public void updatePanels()
	{
		Gdx.app.log("BaseScreen()", "update() --->" + this.getClass()); 
		// Calls onBuilt() from the bottom dialog to the top one.
		for (BaseDialog dialog : this.panelStack)
		{
            dialog.onBuilt();
		}
	}

	/**
	 * Returns false after dismissing the top dialog, and true when no dialog is open, which leaves
	 * the back action to the caller.
	 */
	public boolean handleBack(){ 
		if (this.panelStack.size() > 0)
		{
			BaseDialog panel = this.panelStack.peek();
			if(panel!=null){
				panel.dismiss();
				return false;
			}
		} 
		return true;
	}
	
    @Override
	public void resume()
	{
		Gdx.app.log(TAG, "resume called()");
		// Dialogs are rebuilt on resume, and stateTime starts counting again.
		updatePanels();
        this.paused = false;
	}


    @Override
	public void pause()
	{
		Gdx.app.log(TAG, "pause called()");
        // Stops stateTime, which holds back both the start delay and the end fade wait.
        this.paused = true;
	}

	public void trackEvent(String eventKey)
	{
		// Does nothing when the game has no analytics set.
		if (game.analytics != null) game.analytics.trackEvent(eventKey);
	}

	public void unloadDefaultBg(String name)
	{
		GameAssets.instance.unloadDefaultBg(name);
	}

	public void removeFromRoot(Actor actor)
	{
		stage.getRoot().removeActor(actor);
	}
    
    
}
