/*
 * Animated entity that looks up its type definition in the level by type id, initializes it with
 * the graphics and takes its per-action animations. Frames are chosen in two ways: changeFrame
 * derives the frame from the inherited time, while controlledChangeFrame uses a separate
 * controlledFrameRateTime and can hold the current frame at a loop or frame boundary. Both pass
 * the result to the type definition through applyFrameChange. The controlled time and the type id
 * are saved to a Bundle under the subclass prefix.
 */
package com.evralio.game;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

public abstract class GameAnimatedEntity extends GameStateSavingEntity {
	
	private static final Paint collisionPaint = new Paint();
	private static final Paint centerPaint = new Paint();

	/**
	 * Constant false, so visualizeCoords draws nothing.
	 */
	private static final boolean enableCoordsVisibility = false;

	protected String id;
	
	/**
	 * Time used by {@link #controlledChangeFrame} to select the current frame
	 */
	protected float controlledFrameRateTime = 0;
	private static final String STATE_CONTROLLED_FRAME_RATE_TIME = "controlled.frame.rate.time";
	private static final String STATE_ENTITY_TYPE_ID = "entity.type.id";

	static {
		collisionPaint.setColor(Color.RED); 
		collisionPaint.setAlpha(120);
		centerPaint.setColor(Color.BLACK); 
		centerPaint.setAlpha(120);
	}
	
    public GameAnimatedEntity(GameGraphics gameGraphics,float screenZoom,GameLevel level,String typeId) {
    	super(gameGraphics,screenZoom,level);
    	// With null graphics no lookup is made, so id stays null until loadStateBundle restores
    	// it.
    	if (gameGraphics != null) {
    		setActions(getActionsGraphics(gameGraphics,typeId));
    	}
    }
    
	/**
	 * Draws the collision circle in red and a small black marker at the center offset by the
	 * position, with y subtracted.
	 */
	private static final void visualizeCoords(GameGraphics gg,GameAnimatedEntity entity) {
		if (enableCoordsVisibility) {
			((Game2D)gg).getCanvas().drawCircle(
					entity.getCollisionX(),
					entity.getCollisionY(),
					entity.getRadius(),
					collisionPaint);
			((Game2D)gg).getCanvas().drawCircle(
					entity.getCenterX()+entity.getX(),
					entity.getCenterY()-entity.getY(),4.0f,
					centerPaint);
		}
	}    

    @Override
	public void reset() {
    	super.reset();
    	controlledFrameRateTime = 0;
    }
    
	@Override
	public void draw(GameGraphics gameGraphics,float screenZoom) {
		super.draw(gameGraphics,screenZoom);
		visualizeCoords(gameGraphics, this);
	}
	
    protected Action[] getActionsGraphics(GameGraphics gameGraphics, String id) {
    	Action[] actionsNew = null;
    	if (id == null) {
    		throw new RuntimeException("Entity type ID is not defined for: "+getClass().getName());
    	}
    	this.id = id;
		// An unknown id leaves entity null and returns null, so setActions receives null.
		entity = level.entities.get(id);
		if (entity != null) {
			entity.initialize(gameGraphics);
			actionsNew = entity.actions;
		}
		return actionsNew;
    }
    
	protected void changeFrame() {
		Action action = actions[actionId];
		// The framesCount check keeps the modulo from dividing by zero.
		if (action != null && action.framesCount > 0) {
			// Example: frameRate 10 and 4 frames; time 0.35 gives frame 3, time 0.45 gives 4 % 4 =
			// 0, restarting the loop.
			frame = (int) (action.frameRate * time) % action.framesCount;
			if (entity != null) {
				entity.applyFrameChange(this);
			}
		}
	}
	
	/**
	 * 
	 * @param stopIfNextLoop keep the previous frame if the animation loop would restart
	 * @param stopIfNextFrame keep the previous frame if the frame would change
	 * @return true if a requested stop took effect
	 */
	protected boolean controlledChangeFrame(boolean stopIfNextLoop,boolean stopIfNextFrame) {
		boolean loopFinished = false;
		boolean frameChanged = false;
		Action action = actions[actionId];
		if (action != null) {
			int previousFrame = frame;
			// Example: frameRate 8, 4 frames, previous frame 3, controlled time 0.5 gives 4 % 4 =
			// 0; the frame went down, so loopFinished is set, and with stopIfNextLoop the frame
			// stays 3 and true is returned.
			frame = (int) (action.frameRate * controlledFrameRateTime) % action.framesCount;
			// A restart is detected only by the frame number dropping, so a step that covers a
			// whole loop and lands on a higher frame is not seen as one.
			if (previousFrame > frame) {
				loopFinished = true;
			}
			if (previousFrame != frame) {
				frameChanged = true;
			}
			if (loopFinished && stopIfNextLoop) {
				frame = previousFrame;
			}
			if (frameChanged && stopIfNextFrame) {
				frame = previousFrame;
			}
			if (entity != null) {
				entity.applyFrameChange(this);
			}
		}
		return (loopFinished && stopIfNextLoop) || (frameChanged && stopIfNextFrame);
	}
	
	@Override
	public void loadStateBundle(Bundle savedInstanceState) {
		super.loadStateBundle(savedInstanceState);
		// Keys carry the subclass prefix so several entities can share one Bundle.
		controlledFrameRateTime = (savedInstanceState.getFloat(
				getStatePrefix()+STATE_CONTROLLED_FRAME_RATE_TIME));
		id = savedInstanceState.getString(getStatePrefix()+STATE_ENTITY_TYPE_ID);
	}

	@Override
	public void saveStateBundle(Bundle savedInstanceState) {
		super.saveStateBundle(savedInstanceState);
		savedInstanceState.putFloat(
				getStatePrefix()+STATE_CONTROLLED_FRAME_RATE_TIME,
				controlledFrameRateTime);
		savedInstanceState.putString(getStatePrefix()+STATE_ENTITY_TYPE_ID,id);
	}

	public float getControlledFrameRateTime() {
		return controlledFrameRateTime;
	}

	public void setControlledFrameRateTime(float controlledFrameRateTime) {
		this.controlledFrameRateTime = controlledFrameRateTime;
	}
	
}
