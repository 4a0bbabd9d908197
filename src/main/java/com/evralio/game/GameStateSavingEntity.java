/*
 * Copies an entity's motion, sprite and animation state into an Android Bundle and restores it
 * from one. Scalar fields go into the outer bundle under getStatePrefix() plus a fixed key, so
 * several entities can share one bundle when their prefixes differ. Actions, each action's frames
 * and each frame's region points are written as nested child bundles keyed by their array index as
 * a string, and each child also stores that index under its own key. Loading places every item by
 * that stored index, because a Bundle's key set has no order. saveStateBundle and loadStateBundle
 * must agree on every key and value type for a round trip to restore the same values.
 */
package com.evralio.game;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.util.Set;

/**
 * Class implementing the ability to save and restore state to a bundle for a
 * game entity.
 */
public abstract class GameStateSavingEntity extends GameEntity
{
	/**
	 * Keys in this block and down to STATE_ACTIONS are used in the outer bundle, always joined to
	 * getStatePrefix() when read or written.
	 */
	private static final String STATE_CURRENT_ACTION_ID = "current.action.id";
	private static final String STATE_CURRENT_FRAME = "current.frame";
	private static final String STATE_ROTATION_ANGLE = "rotation.angle";
	
	private static final String STATE_ZOOM = "zoom";
	private static final String STATE_RADIUS = "radius";
	private static final String STATE_Y = "y";
	private static final String STATE_X = "x";
	private static final String STATE_CENTER_X = "center.x";
	private static final String STATE_CENTER_Y = "center.y";
	private static final String STATE_PREVIOUS_X = "previous.x";
	private static final String STATE_PREVIOUS_Y = "previous.y";
	private static final String STATE_PREVIOUS_CENTER_X = "previous.center.x";
	private static final String STATE_PREVIOUS_CENTER_Y = "previous.center.y";
	private static final String STATE_MAX_HORIZONTAL_VELOCITY = "max.horizontal.velocity";
	private static final String STATE_MAX_VERTICAL_VELOCITY = "max.vertical.velocity";
	private static final String STATE_DX = "dx";
	private static final String STATE_DY = "dy";
	private static final String STATE_DDX = "ddx";
	private static final String STATE_DDY = "ddy";
	private static final String STATE_TIME = "time";
	private static final String STATE_LIFE = "life";
	
	private static final String STATE_SPRITE_FLIPPED_HORIZONTAL = "sprite.flipped.horizontal";
	private static final String STATE_SPRITE_FLIPPED_VERTICAL = "sprite.flipped.vertical";
	
	private static final String STATE_ACTIONS = "actions";
	/**
	 * From here on, keys are used only inside the nested action, frame and point bundles, so they
	 * carry no prefix; the prefix on STATE_ACTIONS already keeps each entity's tree apart.
	 */
	private static final String STATE_ACTION_INDEX = "action.index";
	private static final String STATE_ACTION_NAME = "action.name";
	private static final String STATE_ACTION_RATE = "action.rate";
	private static final String STATE_FRAME_COUNT = "frame.count";
	
	private static final String STATE_RECT_FRAME = "rect.frame";
	private static final String STATE_RECT_IMAGE = "rect.image";
	private static final String STATE_RECT_LEFT = "rect.left";
	private static final String STATE_RECT_RIGHT = "rect.right";
	private static final String STATE_RECT_BOTTOM = "rect.bottom";
	private static final String STATE_RECT_TOP = "rect.top";
	private static final String STATE_RECT_URI = "rect.uri";
	private static final String STATE_RECT_CENTER_DEVIATION_X = "center.deviation.x";
	private static final String STATE_RECT_CENTER_DEVIATION_Y = "center.deviation.y";
	private static final String STATE_RECT_PIVOT_CENTER_DEVIATION_X = "pivot.center.deviation.x";
	private static final String STATE_RECT_PIVOT_CENTER_DEVIATION_Y = "pivot.center.deviation.y";
	private static final String STATE_RECT_SCALED_HEIGHT = "rect.scaled.height";
	private static final String STATE_RECT_SCALED_WIDTH = "rect.scaled.width";
	private static final String STATE_RECT_PRE_SCALE = "rect.pre.scale";
	/**
	 * Only the string value is stored, so changing it makes bundles written with the old string
	 * load useRGB565 as false.
	 */
	private static final String STATE_RECT_USE_RGB565 = "rect.user.rgb565";
	private static final String STATE_RECT_POINT_COUNT = "rect.point.count";

	/**
	 * Keys inside each point's own child bundle, one bundle per entry of a frame's regionPoints.
	 */
	private static final String STATE_POINT_NUMBER = "point.number";
	private static final String STATE_POINT_X = "point.x";
	private static final String STATE_POINT_Y = "point.y";
	
	/**
	 * STATE_ACTION_POINTS names a frame bundle's child holding its points, and STATE_ACTION_RECTS
	 * names an action bundle's child holding its frames.
	 */
	private static final String STATE_ACTION_POINTS = "action.points";
	private static final String STATE_ACTION_RECTS = "action.rects";
	
	/**
	 * Creates a new game state saving entity.
	 * 
	 * @param graphics
	 *           the game graphics.
	 * @param zoom
	 *           the zoom.
	 * @param level
	 *           the current level.
	 */
	public GameStateSavingEntity(GameGraphics graphics, float zoom, GameLevel level)
	{
		// Adds no instance fields; every value saved or loaded here is a field inherited from
		// GameEntity.
		super(graphics, zoom, level);
	}

	/**
	 * Loads a state bundle into the current object.
	 * 
	 * @param savedInstance
	 *           the bundle to read the state from.
	 */
	public void loadStateBundle(Bundle savedInstance)
	{
    	// Missing keys read as Bundle defaults (0, 0f or false), so a bundle written under another
    	// prefix resets these fields to zero instead of failing.
    	rotationAngle = savedInstance.getInt(getStatePrefix() + STATE_ROTATION_ANGLE);
    	this.frame = savedInstance.getInt(getStatePrefix() + STATE_CURRENT_FRAME);
    	actionId = savedInstance.getInt(getStatePrefix() + STATE_CURRENT_ACTION_ID);
    	
    	// radius, zoom, time and life are read as floats and the rest as ints or booleans; each
    	// getter must match the put method in saveStateBundle, since a Bundle returns the default
    	// when a key holds another type.
    	radius = savedInstance.getFloat(getStatePrefix() + STATE_RADIUS);
    	zoom = savedInstance.getFloat(getStatePrefix() + STATE_ZOOM);
    	time = savedInstance.getFloat(getStatePrefix() + STATE_TIME);
    	life = savedInstance.getFloat(getStatePrefix() + STATE_LIFE);
    	
    	x = savedInstance.getInt(getStatePrefix() + STATE_X);
    	y = savedInstance.getInt(getStatePrefix() + STATE_Y);
    	centerX = savedInstance.getInt(getStatePrefix() + STATE_CENTER_X);
    	centerY = savedInstance.getInt(getStatePrefix() + STATE_CENTER_Y);
    	previousX = savedInstance.getInt(getStatePrefix() + STATE_PREVIOUS_X);
    	previousY = savedInstance.getInt(getStatePrefix() + STATE_PREVIOUS_Y);
    	previousCenterX = savedInstance.getInt(getStatePrefix() + STATE_PREVIOUS_CENTER_X);
    	previousCenterY = savedInstance.getInt(getStatePrefix() + STATE_PREVIOUS_CENTER_Y);
    	
    	maxHorizontalVelocity = savedInstance.getInt(getStatePrefix() + STATE_MAX_HORIZONTAL_VELOCITY);
    	maxVerticalVelocity = savedInstance.getInt(getStatePrefix() + STATE_MAX_VERTICAL_VELOCITY);
    	
    	dx = savedInstance.getInt(getStatePrefix() + STATE_DX);
    	dy = savedInstance.getInt(getStatePrefix() + STATE_DY);
    	ddx = savedInstance.getInt(getStatePrefix() + STATE_DDX);
    	ddy = savedInstance.getInt(getStatePrefix() + STATE_DDY);
    	
    	spriteFlippedHorizontal = savedInstance.getBoolean(getStatePrefix() + STATE_SPRITE_FLIPPED_HORIZONTAL);
    	spriteFlippedVertical = savedInstance.getBoolean(getStatePrefix() + STATE_SPRITE_FLIPPED_VERTICAL);
    	
    	// Each action sits in its own child bundle, keyed by the action index. The array length is
    	// the number of those child bundles.
    	Bundle actionBundle = savedInstance.getBundle(getStatePrefix() + STATE_ACTIONS);
    	// With no actions bundle, for example after saving an entity whose actions were null or
    	// empty, the current actions array is kept as it is, not cleared.
    	if (actionBundle != null)
    	{
	    	Set<String> actionIds = actionBundle.keySet();
	    	if (actionIds != null && actionIds.size() > 0)
	    	{
	    		// The array gets one slot per child bundle: children keyed "0", "1" and "2" give a
	    		// length of 3.
	    		actions = new Action[actionIds.size()];
	        	// keySet iteration order is unspecified, so the loop order says nothing about
	        	// where an action belongs.
	        	for (String actionKey : actionIds)
	        	{
	        		Bundle actionInfo = actionBundle.getBundle(actionKey);
	            	
	        		String name = actionInfo.getString(STATE_ACTION_NAME);
	        		float rate = actionInfo.getFloat(STATE_ACTION_RATE);
	        		int count = actionInfo.getInt(STATE_FRAME_COUNT);
	        		
	        		Action action = new Action();
	        		action.actionName = name;
	        		action.frameRate = rate;
	        		action.framesCount = count;
	        		// The slot comes from the stored index, not the key or loop order: an action
	        		// saved at index 2 lands in actions[2] whichever key is visited first.
	        		actions[actionInfo.getInt(STATE_ACTION_INDEX)] = action;
	        		
	        		// This child exists only when the action had a non-empty frames array at save
	        		// time; otherwise action.frames is not assigned here.
	        		Bundle rectBundle = actionInfo.getBundle(STATE_ACTION_RECTS);
	        		if (rectBundle != null)
	        		{
	        			Set<String> rectIds = rectBundle.keySet();
	        			if (rectIds != null && rectIds.size() > 0)
	        			{
	        				// Sized by the number of frame bundles, which includes frames that
	        				// were null when saved.
	        				action.frames = new Frame[rectIds.size()];
	        				for (String rectNumber : rectIds)
	        				{
	        	            	Bundle rectInfo = rectBundle.getBundle(rectNumber);
	        	            	
	        	            	// Stored frame index, used below as the slot in action.frames in
	        	            	// the same way the action index places actions.
	        	            	int frame = rectInfo.getInt(STATE_RECT_FRAME);
	        	            	int imageHandle = rectInfo.getInt(STATE_RECT_IMAGE);
	        	            	int left = rectInfo.getInt(STATE_RECT_LEFT);	
	        	            	int right = rectInfo.getInt(STATE_RECT_RIGHT);	
	        	            	int bottom = rectInfo.getInt(STATE_RECT_BOTTOM);	
	        	            	int top = rectInfo.getInt(STATE_RECT_TOP);	
	        	            	// Null when the frame had no uri or was null at save time;
	        	            	// Uri.parse is only called when a string is present.
	        	            	String uri = rectInfo.getString(STATE_RECT_URI);
	        	            	// Explicit 0 and false defaults match what the save writes for a
	        	            	// null frame, which leaves these keys out.
	        	            	int frameCenterDeviationX = rectInfo.getInt(STATE_RECT_CENTER_DEVIATION_X, 0);
	        	            	int frameCenterDeviationY = rectInfo.getInt(STATE_RECT_CENTER_DEVIATION_Y, 0);
	        	            	int pivotCenterDeviationX = rectInfo.getInt(STATE_RECT_PIVOT_CENTER_DEVIATION_X, 0);
	        	            	int pivotCenterDeviationY = rectInfo.getInt(STATE_RECT_PIVOT_CENTER_DEVIATION_Y, 0);
	        	            	int pointsCount = rectInfo.getInt(STATE_RECT_POINT_COUNT, 0);
	        	            	int scaledWidth = rectInfo.getInt(STATE_RECT_SCALED_WIDTH, 0);
	        	            	int scaledHeight = rectInfo.getInt(STATE_RECT_SCALED_HEIGHT, 0);
	        	            	boolean preScale = rectInfo.getBoolean(STATE_RECT_PRE_SCALE, false);
	        	            	boolean useRGB565 = rectInfo.getBoolean(STATE_RECT_USE_RGB565, false);
	        	            	
	        	            	Rect r = new Rect();
	        	            	r.left = left;
	        	            	r.right = right;
	        	            	r.bottom = bottom;
	        	            	r.top = top;
	        	            	
	        	            	// A frame that was null at save time comes back as a Frame object,
	        	            	// not null, with imageHandle -1, a zero rect and zero or false
	        	            	// elsewhere.
	        	            	Frame f = new Frame();
	        	            	f.imageHandle = imageHandle;
	        	            	f.rect = r;
	        	            	// Width and height are not stored but derived from the rect edges:
	        	            	// left 0, right 16, top 10, bottom 42 give width 16 and height 32.
	        	            	f.height = r.height();
	        	            	f.width = r.width();
	        	            	if (uri!=null)
	        	            		f.uri = Uri.parse(uri);
	        	            	f.frameCenterDeviationX = frameCenterDeviationX;
	        	            	f.frameCenterDeviationY = frameCenterDeviationY;
	        	            	f.pivotCenterDeviationX = pivotCenterDeviationX;
	        	            	f.pivotCenterDeviationY = pivotCenterDeviationY;
	        	            	f.preScale = preScale;
	        	            	f.useRGB565 = useRGB565;
	        	            	// pointsCount is restored as saved and is kept apart from
	        	            	// regionPoints, whose length comes from the number of point
	        	            	// bundles.
	        	            	f.pointsCount = pointsCount;
	        	            	f.scaledHeight = scaledHeight;
	        	            	f.scaledWidth = scaledWidth;
	        	            	
	        	            	action.frames[frame] = f;
	        	            	
	        	        		// Present only when the frame's regionPoints array was non-empty
	        	        		// at save time.
	        	        		Bundle pointsBundle = rectInfo.getBundle(STATE_ACTION_POINTS);
	        	        		if (pointsBundle != null)
	        	        		{
	        	        			Set<String> pointIds = pointsBundle.keySet();
	        	        			if (pointIds != null && pointIds.size() > 0)
	        	        			{
	        	        				f.regionPoints = new Point[pointIds.size()];
	        	        				for (String pointNumber : pointIds)
	        	        				{
	        	        	            	Bundle pointInfo = pointsBundle.getBundle(pointNumber);
	        	        	            	
	        	        	            	int px = pointInfo.getInt(STATE_POINT_X);
	        	        	            	int py = pointInfo.getInt(STATE_POINT_Y);
	        	        	            	int number = pointInfo.getInt(STATE_POINT_NUMBER);
	        	        	            	
	        	        	            	Point p = new Point();
	        	        	            	p.x = px;
	        	        	            	p.y = py;
	        	        	            	
	        	        	            	// The stored point number, not the key, picks the slot
	        	        	            	// in regionPoints.
	        	        	            	f.regionPoints[number] = p;	            		
	        	        				}
	        	        			}
	        	        		}
	        				}
	        			}
	        		}
	        	}
	    	}
    	}
	}
	
	/**
	 * Saves a state bundle.
	 * 
	 * @param outState
	 *           the bundle to write the state to.
	 */
	public void saveStateBundle(Bundle outState)
	{
    	// Every key and value type written here must match the reads in loadStateBundle; the order
    	// of puts does not matter because Bundle keys have no order.
    	outState.putInt(getStatePrefix() + STATE_ROTATION_ANGLE, rotationAngle);
    	outState.putInt(getStatePrefix() + STATE_CURRENT_FRAME, this.frame);
    	outState.putInt(getStatePrefix() + STATE_CURRENT_ACTION_ID, actionId);
    	
    	outState.putFloat(getStatePrefix() + STATE_RADIUS, radius);
    	outState.putFloat(getStatePrefix() + STATE_LIFE, life);
    	outState.putFloat(getStatePrefix() + STATE_ZOOM, zoom);
    	outState.putFloat(getStatePrefix() + STATE_TIME, time);
    	
    	outState.putInt(getStatePrefix() + STATE_X, x);
    	outState.putInt(getStatePrefix() + STATE_Y, y);
    	outState.putInt(getStatePrefix() + STATE_CENTER_X, centerX);
    	outState.putInt(getStatePrefix() + STATE_CENTER_Y, centerY);
    	outState.putInt(getStatePrefix() + STATE_PREVIOUS_X, previousX);
    	outState.putInt(getStatePrefix() + STATE_PREVIOUS_Y, previousY);
    	outState.putInt(getStatePrefix() + STATE_PREVIOUS_CENTER_X, previousCenterX);
    	outState.putInt(getStatePrefix() + STATE_PREVIOUS_CENTER_Y, previousCenterY);
    	
    	outState.putInt(getStatePrefix() + STATE_MAX_HORIZONTAL_VELOCITY, maxHorizontalVelocity);
    	outState.putInt(getStatePrefix() + STATE_MAX_VERTICAL_VELOCITY, maxVerticalVelocity);
    	
    	outState.putInt(getStatePrefix() + STATE_DX, dx);
    	outState.putInt(getStatePrefix() + STATE_DY, dy);
    	outState.putInt(getStatePrefix() + STATE_DDX, ddx);
    	outState.putInt(getStatePrefix() + STATE_DDY, ddy);
    	
    	outState.putBoolean(getStatePrefix() + STATE_SPRITE_FLIPPED_HORIZONTAL, spriteFlippedHorizontal);
    	outState.putBoolean(getStatePrefix() + STATE_SPRITE_FLIPPED_VERTICAL, spriteFlippedVertical);
    	
    	// No actions bundle is written for a null or empty array, so loading such a bundle keeps
    	// the target's existing actions.
    	if (actions != null && actions.length > 0)
    	{
        	Bundle actionsBundle = new Bundle();
        	outState.putBundle(getStatePrefix() + STATE_ACTIONS, actionsBundle);
            // Starts at -1 because it is incremented first in each pass, making the first index 0;
            // the increment runs before the null check, so a null action still uses up its index
            // and keys stay equal to array positions.
            int nextActionIndex = -1;
            for (Action action : actions)
            {
            	nextActionIndex++;
            	// A null action gets no child bundle at all, unlike a null frame below.
            	if (action != null)
            	{
    	        	Bundle actionBundle = new Bundle();
    	        	// Actions are keyed by their index, so two actions with the same name keep
    	        	// a bundle each.
    	        	actionsBundle.putBundle(nextActionIndex + "", actionBundle);
    	        	// Writing the index inside the child lets loading place the action without
    	        	// parsing the key string.
    	        	actionBundle.putInt(STATE_ACTION_INDEX, nextActionIndex);
    	        	actionBundle.putString(STATE_ACTION_NAME, action.actionName);
    	        	actionBundle.putFloat(STATE_ACTION_RATE, action.frameRate);
    	        	actionBundle.putInt(STATE_FRAME_COUNT, action.framesCount);
    	        	// No rects child is written when frames is null or empty.
    	        	if (action.frames != null)
    	        	{
    	            	if (action.frames.length > 0)
    	            	{
    	            		Bundle rectsBundle= new Bundle();
    	            		actionBundle.putBundle(STATE_ACTION_RECTS, rectsBundle);
    	            		// Same counting as the action loop; here every element, null or not,
    	            		// gets a bundle under its index.
    	            		int nextFrameNumber = -1;
    	            		for (Frame r : action.frames)
    	            		{
    	            			nextFrameNumber++;
    	            			// For a null frame or null rect, imageHandle is written as -1 and
    	            			// the rect edges as 0. A null frame's other fields are left out and
    	            			// load as 0 or false.
    	            			int imageHandle = (r != null) ? r.imageHandle : -1;
    	            			int left = (r != null && r.rect != null) ? r.rect.left : 0;
    	            			int right = (r != null && r.rect != null) ? r.rect.right : 0;
    	            			int bottom = (r != null && r.rect != null) ? r.rect.bottom : 0;
    	            			int top = (r != null && r.rect != null) ? r.rect.top : 0;
    	            			// A null uri is stored as a null string, which loading reads back
    	            			// as null and skips parsing.
    	            			String uri = (r != null && r.uri != null) ? r.uri.toString() : null;
    	            			
    	                    	Bundle frameBundle = new Bundle();
    	                    	rectsBundle.putBundle(nextFrameNumber + "", frameBundle);
    	                    	frameBundle.putInt(STATE_RECT_FRAME, nextFrameNumber);
    	                    	frameBundle.putInt(STATE_RECT_IMAGE, imageHandle);
    	                    	frameBundle.putInt(STATE_RECT_LEFT, left);
    	                    	frameBundle.putInt(STATE_RECT_RIGHT, right);
    	                    	frameBundle.putInt(STATE_RECT_BOTTOM, bottom);
    	                    	frameBundle.putInt(STATE_RECT_TOP, top);
    	                    	frameBundle.putString(STATE_RECT_URI, uri);
    	                    	// For a null frame only the image handle, edges and uri are
    	                    	// written; the remaining keys are absent and load as 0 or false.
    	                    	if (r == null)
    	                    		continue;
    	                    	frameBundle.putInt(STATE_RECT_CENTER_DEVIATION_X, r.frameCenterDeviationX);
    	                    	frameBundle.putInt(STATE_RECT_CENTER_DEVIATION_Y, r.frameCenterDeviationY);
    	                    	frameBundle.putInt(STATE_RECT_PIVOT_CENTER_DEVIATION_X, r.pivotCenterDeviationX);
    	                    	frameBundle.putInt(STATE_RECT_PIVOT_CENTER_DEVIATION_Y, r.pivotCenterDeviationY);
    	                    	frameBundle.putInt(STATE_RECT_SCALED_HEIGHT, r.scaledHeight);
    	                    	frameBundle.putInt(STATE_RECT_SCALED_WIDTH, r.scaledWidth);
    	                    	frameBundle.putBoolean(STATE_RECT_PRE_SCALE, r.preScale);
    	                    	frameBundle.putBoolean(STATE_RECT_USE_RGB565, r.useRGB565);
    	                    	// Written as held, independent of how many region points are
    	                    	// saved.
    	                    	frameBundle.putInt(STATE_RECT_POINT_COUNT, r.pointsCount);

    	                    	// Points are written only for a non-empty array, which is what
    	                    	// loading expects when it finds the points child.
    	                    	if (r.regionPoints != null && r.regionPoints.length > 0)
    	                    	{
        	                    	Bundle pointsBundle = new Bundle();
        	                    	frameBundle.putBundle(STATE_ACTION_POINTS, pointsBundle);
        	                    	
        	                    	// Same counting scheme: the first point is numbered 0 and each
        	                    	// point gets its own child bundle.
        	                    	int nextPointNumber = -1;
        	                    	for (Point p : r.regionPoints)
    	                    		{
    	                        		nextPointNumber++;
    	                        		
    	                        		Bundle pointBundle = new Bundle();
    	                            	pointsBundle.putBundle(nextPointNumber + "", pointBundle);
    	                            	pointBundle.putInt(STATE_POINT_NUMBER, nextPointNumber);
    	                            	pointBundle.putInt(STATE_POINT_X, p.x);
    	                            	pointBundle.putInt(STATE_POINT_Y, p.y);
    	                        	}	
    	                    	}
    	            		}
    	            	}
    	        	}
            	}
            }
    	}
	}
	
	/**
	 * Returns the text joined to every top-level key; two entities saving into one bundle with the
	 * same prefix overwrite each other's entries, and the later save wins.
	 */
	protected abstract String getStatePrefix();
}
