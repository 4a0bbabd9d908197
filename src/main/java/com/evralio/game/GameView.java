package com.evralio.game;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Bridges the surface lifecycle, input and sensor callbacks to the current Game, and owns the
 * GameThread that draws on the surface.
 */
public abstract class GameView extends SurfaceView implements SurfaceHolder.Callback, SensorListener {
    private GameThread gameThread;
    protected Context context;
    private GameLoadingDialog gameLoadingDialog;
    private SensorManager sensorManager;
	private Handler handler;
	private Game game;
	private GameSound gameSound;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    	gameLoadingDialog = new GameLoadingDialog(this.context);
    	sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        
        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    }
    
    /*
     * Allows any Game object to be set here
     * Can change games by calling this method
     */
	public void setGame(Game game) {
		this.game = game;
		if(gameThread != null){
			gameThread.setGame(game);
		}
	}
    
    /**
     * Like setGame, the handler is kept so a thread created later in surfaceCreated still receives
     * it.
     */
    public void setHandler(Handler handler){
    	this.handler = handler;
    	if(gameThread != null){
    		gameThread.setHandler(handler);
    	}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	if(game != null)
    		return game.onKeyDown(keyCode);
        // With no game set the key is still reported as handled.
        return true;
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
    	if(game != null)
    		return game.onKeyUp(keyCode);
        return true;
    }
    
    protected abstract GameGraphics getGameGraphics();
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(game != null)
    		game.onTouchEvent(event);
        // Always consumes the touch so later events of the same gesture keep arriving here.
        return true;
    }

	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	public void onSensorChanged(int sensor, float[] values) {
		if(game != null)
			game.onSensorChanged(sensor, values);
	}
	
	@Override
    public void surfaceCreated(SurfaceHolder holder) {
    	gameLoadingDialog.showLoadingDialog();
        setFocusable(true); // make sure we get key events
        // we need to know when the surface is ready:
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
        
        // and spawn the thread that will animate it:
        if (gameThread != null)
            throw new RuntimeException("Game thread was already initialized");

    	// we get called when the surface is created, so go ahead and start game thread:
        gameSound = new GameSound(context);
        // Game and handler are copied onto the new thread because setGame/setHandler could not
        // reach a thread that did not exist yet.
        gameThread = new GameThread(context, holder, gameLoadingDialog, getGameGraphics(), gameSound);
        gameThread.setGame(game);
        gameThread.setHandler(handler);
        gameThread.start();
    }
    
    /**
     * A supported-sensor value of -1 means the game wants no sensor, so nothing is registered or
     * unregistered for it.
     */
    public void pause(boolean pause){
    	if(pause){
    		if(sensorManager != null && game != null && game.getSupportedSensors() != -1)
    			sensorManager.unregisterListener(this);
    	}else{
    		if(sensorManager != null && game != null && game.getSupportedSensors() != -1)
    			sensorManager.registerListener(this, game.getSupportedSensors(), SensorManager.SENSOR_DELAY_GAME);
    	}
		if(gameThread != null){
			gameThread.pause(pause);
		}
    }

    /**
     * Assumes surfaceCreated already ran; gameThread is null otherwise.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    	gameThread.surfaceChanged(surfaceHolder, width, height);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	// tell the game thread to shut itself down and wait for it to finish.
        // this is a clean shutdown.
    	boolean retry = true;
        gameThread.halt();
        // join is retried until it completes, so the surface is never released while the thread
        // may still draw to it.
        while (retry) {
            try {
            	gameThread.join();
            	gameThread = null;
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        // The game is torn down only when the activity is really finishing; a plain surface loss
        // (e.g. going to background) keeps it for the next surfaceCreated.
        if(context instanceof Activity && ((Activity)context).isFinishing() && game != null){
        	game.destroy();
        	game.reset();
        	game = null;
        }
    }
    
}
