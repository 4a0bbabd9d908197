/*
 * Turns XML resources into level data in two stages. initialize parses an index of level tags once
 * into a map keyed by difficulty and level id. loadLevel looks up that key, opens the referenced
 * XML resource and walks it start tag by start tag, filling a GameLevel. Entity, Action, Frame and
 * Point tags nest by document order: lastEntity, lastAction, lastFrame and their index counters
 * track the latest parent, so each child is stored into its parent's array. Unrecognised tags go
 * to handleCustomTag, and the protected handlers let subclasses read extra attributes.
 */
package com.evralio.game;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the level index and the level definitions (backgrounds, entities, actions, frames
 * and collision points) from XML resources.
 */
public class GameLevelStorage {
	
	/**
	 * Its names are matched ignoring case against an Entity's collisionRegion attribute, so "rect"
	 * and "Rect" both select RECT.
	 */
	public enum CollisionRegionType {
		RECT,
		POLY
	}
	
	/**
	 * Tag names are compared with equals, so case matters: level and background are lower case,
	 * the others capitalised.
	 */
	private static final String TAG_LEVEL 						= "level";
	private static final String TAG_BACKGROUND 					= "background";
	private static final String TAG_ENTITY 						= "Entity";
	private static final String TAG_ACTION 						= "Action";
	private static final String TAG_FRAME 						= "Frame";
	private static final String TAG_POINT 						= "Point";
	
	protected static final String ATTRIBUTE_ID					= "id";
	protected static final String ATTRIBUTE_X					= "x";
	protected static final String ATTRIBUTE_Y					= "y";
	protected static final String ATTRIBUTE_REF					= "ref";
	private static final String ATTRIBUTE_DIFFICULTY			= "difficulty";
	private static final String ATTRIBUTE_LEVEL_ID				= "levelId";
	private static final String ATTRIBUTE_RESOURCE				= "resource";
	private static final String ATTRIBUTE_ICON					= "icon";
	protected static final String ATTRIBUTE_ACTION_NAME			= "actionName";
	protected static final String ATTRIBUTE_WIDTH				= "width";
	protected static final String ATTRIBUTE_HEIGHT				= "height";
	protected static final String ATTRIBUTE_ASSETS_PATH	 		= "assetsPath";
	protected static final String ATTRIBUTE_FRAME_RATE 			= "frameRate";
	protected static final String ATTRIBUTE_CALCULATE_REGION 	= "calculateRegion";
	protected static final String ATTRIBUTE_CALCULATE_TRAJECTORY= "calculateTrajectory";
	protected static final String ATTRIBUTE_COLLISION_REGION 	= "collisionRegion";
	protected static final String ATTRIBUTE_PRE_SCALE 			= "preScale";
	protected static final String ATTRIBUTE_USE_RGB565			= "useRGB565";
	protected static final String ATTRIBUTE_COLLIDE 			= "collide";
	protected static final String ATTRIBUTE_FILTER_BITMAP		= "filterBitmap";
	protected static final String ATTRIBUTE_DITHER				= "dither";
	protected static final String ATTRIBUTE_ANTI_ALIAS 			= "antiAlias";
	protected static final String ATTRIBUTE_EXACT_REGION 		= "exactRegion";
	protected static final String ATTRIBUTE_FRAMES_COUNT 		= "framesCount";
	protected static final String ATTRIBUTE_FRAME_CENTER_DEVIATION_X 		= "frameCenterDeviationX";
	protected static final String ATTRIBUTE_FRAME_CENTER_DEVIATION_Y 		= "frameCenterDeviationY";
	protected static final String ATTRIBUTE_FRAME_PIVOT_CENTER_DEVIATION_X	= "pivotCenterDeviationX";
	protected static final String ATTRIBUTE_FRAME_PIVOT_CENTER_DEVIATION_Y 	= "pivotCenterDeviationY";
	protected static final String ATTRIBUTE_POINTS_COUNT 		= "pointsCount";
	protected static final String ATTRIBUTE_CENTER_X			= "centerX";
	protected static final String ATTRIBUTE_CENTER_Y			= "centerY";
	protected static final String ATTRIBUTE_ACTIONS_COUNT		= "actionsCount";
	protected static final String ATTRIBUTE_FRAME_NUMBER		= "frameNumber";

	/**
	 * One row of the level index, where -1 means the attribute was absent; stored rows may keep
	 * icon at -1 but never the other three.
	 */
	public static final class LevelMetaData {
		int difficulty 	= -1;
		int levelId 	= -1;
		int resource 	= -1;
		int icon 		= -1;
	}
	
	/**
	 * Keyed by difficulty and level id joined with an underscore, for example difficulty 2 and
	 * level 5 give "2_5".
	 */
	private Map<String, LevelMetaData> levelResources 	= new HashMap<String, GameLevelStorage.LevelMetaData>();
	/**
	 * Once set, later initialize calls return at once, even with a different resource id.
	 */
	private boolean initialized 						= false;

	public void initialize(int levelsXmlResourceId, Context context) {
		
		if (!initialized) {
			
			levelResources.clear();
			XmlResourceParser parser = context.getResources().getXml(levelsXmlResourceId);
			try {
				int eventType = parser.getEventType();
				
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if (parser.getName().equals(TAG_LEVEL)) {
							int difficulty 	= -1;
							int levelId 	= -1;
							int resource 	= -1;
							int icon 		= -1;
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								if (parser.getAttributeName(i).equals(ATTRIBUTE_DIFFICULTY)) {
									int value = parser.getAttributeIntValue(i, 0);
									// A missing attribute reads as 0, so 0 counts as absent and a
									// level declared with difficulty 0 or levelId 0 is never
									// indexed.
									if (value != 0) {
										difficulty = value;
									}
								} else if (parser.getAttributeName(i).equals(ATTRIBUTE_LEVEL_ID)) {
									int value = parser.getAttributeIntValue(i, 0);
									if (value != 0) {
										levelId = value;
									}
								} else if (parser.getAttributeName(i).equals(ATTRIBUTE_RESOURCE)) {
									// Resource references read as -1 when absent, which here
									// stands for no resource.
									int value = parser.getAttributeResourceValue(i, -1);
									if (value != -1) {
										resource = value;
									}
								} else if (parser.getAttributeName(i).equals(ATTRIBUTE_ICON)) {
									int value = parser.getAttributeResourceValue(i, -1);
									if (value != -1) {
										icon = value;
									}
								}
							}
							// difficulty, levelId and resource are required; a later row with the
							// same key replaces the earlier one.
							if (difficulty != -1 && levelId != -1 && resource != -1) {
								LevelMetaData levelMetaData 	= new LevelMetaData();
								levelMetaData.difficulty 		= difficulty;
								levelMetaData.levelId 			= levelId;
								levelMetaData.resource 			= resource;
								levelMetaData.icon 				= icon;
								String key = difficulty + "_" + levelId;
								levelResources.put(key, levelMetaData);
							}
						}
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				// Parser errors surface as unchecked exceptions, while finally still closes the
				// parser.
				throw new RuntimeException(e);
			} finally {
				parser.close();
			}
			
			initialized = true;
		}
	}
	

	public GameLevel loadLevel(int difficulty, int levelId, Context context) {
		return loadLevel(difficulty, levelId, context, null);
	}
	
	/**
	 * Reads the level resource registered for difficulty and levelId into workLevel, or into a new
	 * GameLevel when workLevel is null, and returns it; an unknown key gives null without touching
	 * workLevel. Until initialize has run the map is empty, so every call returns null.
	 */
	public GameLevel loadLevel(int difficulty, int levelId, Context context, GameLevel workLevel) {
		
		GameLevel level = null;
		String key = difficulty + "_" + levelId;
		if (!levelResources.containsKey(key)) {
			// Unknown level: null is returned
		} else {
			XmlResourceParser parser = context.getResources().getXml(levelResources.get(key).resource);
			
			if (workLevel == null) {
				level = new GameLevel(difficulty, levelId);
			} else {
				level = workLevel;
			}
			
			level.icon = levelResources.get(key).icon;
			
			try {
				int eventType = parser.getEventType();
				
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if (parser.getName().equals(TAG_BACKGROUND)) {
							// Only the background tag's own attributes are read here; tags nested
							// in it are handled by the branches below as the loop reaches them.
							handleLevelGroup(parser, level.levelBackgroundGroup);
						} else if (parser.getName().equals(TAG_ENTITY)) {
							// A new Entity restarts the action index at 0 so its actions fill its
							// array from slot 0.
							lastEntity = new Entity();
							actionIndex = 0;
							handleEntity(parser);
							// Entities are keyed by ref, so a later entity with the same ref
							// replaces the earlier one; when workLevel is reused, entries from an
							// earlier load remain unless replaced.
							level.entities.put(lastEntity.ref, lastEntity);
						} else if (parser.getName().equals(TAG_ACTION)) {
							lastAction = new Action();
							frameIndex = 0;
							// When no Entity has been seen, the Action is still parsed but
							// attached to nothing.
							if (lastEntity != null) {
								if (lastEntity.actions == null) {
									// The array is sized from the entity's actionsCount when its
									// first Action appears, so that count must be at least the
									// number of Action tags; for example actionsCount 2 with three
									// Action tags throws ArrayIndexOutOfBoundsException on the
									// third, rethrown as RuntimeException.
									lastEntity.actions = new Action[lastEntity.actionsCount];
								}
								lastEntity.actions[actionIndex] = lastAction;
								actionIndex++;
							}
							handleAction(parser);
						} else if (parser.getName().equals(TAG_FRAME)) {
							lastFrame = new Frame();
							pointIndex = 0;
							if (lastAction != null) {
								if (lastAction.frames == null) {
									// Same sizing rule as for actions, using the Action's
									// framesCount.
									lastAction.frames = new Frame[lastAction.framesCount];
								}
								lastAction.frames[frameIndex] = lastFrame;
								frameIndex++;
							}
							handleFrame(parser);
							
						} else if (parser.getName().equals(TAG_POINT)) {
							Point point = new Point();
							if (lastFrame != null) {
								if (lastFrame.regionPoints == null) {
									// Same sizing rule, using the Frame's pointsCount; points fill
									// regionPoints in document order.
									lastFrame.regionPoints = new Point[lastFrame.pointsCount];
								}
								lastFrame.regionPoints[pointIndex] = point;
								pointIndex++;
							}
							// <Point x=128 y=132>
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								if (parser.getAttributeName(i).equals(ATTRIBUTE_X)) {
									point.x = parser.getAttributeIntValue(i, 0);
								} else if (parser.getAttributeName(i).equals(ATTRIBUTE_Y)) {
									point.y = parser.getAttributeIntValue(i, 0);
								} 
							}
						} else {
							// Every start tag whose name matches none of the branches above
							// reaches this hook.
							handleCustomTag(parser, level);
						}
						
					}
					
					eventType = parser.next();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				parser.close();
			}
		}
		
		return level;
	}
	
	
	/**
	 * Parse cursor shared by loadLevel and the handlers: the latest Entity, Action and Frame, and
	 * the next free slot in each one's child array. handleEntity, handleAction and handleFrame
	 * write into these objects, so loadLevel must create them before calling the handler.
	 */
	protected int actionIndex = 0;
	protected int frameIndex = 0;
	protected int pointIndex = 0;
	protected Entity lastEntity;
	protected Action lastAction;
	protected Frame lastFrame;
	
	/**
	 * Copies the Entity tag's attributes into lastEntity; calculateRegion and calculateTrajectory
	 * pass true as the parser's default value.
	 */
	protected void handleEntity(XmlResourceParser parser) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals(ATTRIBUTE_REF)) {
				String value = parser.getAttributeValue(i);
				if (value != null) {
					lastEntity.ref = value;
				}
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_X)) {
				lastEntity.centerX = parser.getAttributeIntValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_Y)) {
				lastEntity.centerY = parser.getAttributeIntValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_ACTIONS_COUNT)) {
				lastEntity.actionsCount = parser.getAttributeIntValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_CALCULATE_REGION)) {
				lastEntity.calculateRegion = parser.getAttributeBooleanValue(i, true);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_CALCULATE_TRAJECTORY)) {
				lastEntity.calculateTrajectory = parser.getAttributeBooleanValue(i, true);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_COLLISION_REGION)) {
				String value = parser.getAttributeValue(i);
				if (value != null) {
					CollisionRegion region;
					// Any collisionRegion text other than rect or poly also yields a PolyRegion.
					if (value.equalsIgnoreCase(CollisionRegionType.RECT.name())) {
						region = new RectRegion();
					} else if (value.equalsIgnoreCase(CollisionRegionType.POLY.name())) {
						region = new PolyRegion();
					} else {
						region = new PolyRegion();
					}
					lastEntity.collisionRegion = region;
				}
			} 

			// Without an explicit collision region a polygon region is used
			if (lastEntity != null && lastEntity.collisionRegion == null) {
				lastEntity.collisionRegion = new PolyRegion();
			}
		}
	}

	/**
	 * Fills lastAction from the Action tag; framesCount fixes the size of the frames array created
	 * when its first Frame appears.
	 */
	protected void handleAction(XmlResourceParser parser) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals(ATTRIBUTE_ACTION_NAME)) {
				String value = parser.getAttributeValue(i);
				if (value != null) {
					lastAction.actionName = value;
				}
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_RATE)) {
				lastAction.frameRate = parser.getAttributeFloatValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAMES_COUNT)) {
				lastAction.framesCount = parser.getAttributeIntValue(i, 0);
			}
		}
	}
	
	/**
	 * Fills lastFrame; the four deviation attributes are read as floats and truncated toward zero,
	 * so 2.7 becomes 2 and -2.7 becomes -2. preScale, useRGB565 and exactRegion pass false as
	 * default, while collide, filterBitmap, antiAlias and dither pass true.
	 */
	protected void handleFrame(XmlResourceParser parser) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals(ATTRIBUTE_ASSETS_PATH)) {
				String value = parser.getAttributeValue(i);
				if (value != null) {
					lastFrame.assetsPath = value;
				}
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_HEIGHT)) {
				lastFrame.height = parser.getAttributeIntValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_WIDTH)) {
				lastFrame.width = parser.getAttributeIntValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_CENTER_DEVIATION_X)) {
				lastFrame.frameCenterDeviationX = (int) parser.getAttributeFloatValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_CENTER_DEVIATION_Y)) {
				lastFrame.frameCenterDeviationY = (int) parser.getAttributeFloatValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_PIVOT_CENTER_DEVIATION_X)) {
				lastFrame.pivotCenterDeviationX = (int) parser.getAttributeFloatValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_PIVOT_CENTER_DEVIATION_Y)) {
				lastFrame.pivotCenterDeviationY = (int) parser.getAttributeFloatValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_POINTS_COUNT)) {
				lastFrame.pointsCount = parser.getAttributeIntValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_PRE_SCALE)) {
				lastFrame.preScale = parser.getAttributeBooleanValue(i, false);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_USE_RGB565)) {
				lastFrame.useRGB565 = parser.getAttributeBooleanValue(i, false);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_EXACT_REGION)) {
				lastFrame.exactRegion = parser.getAttributeBooleanValue(i, false);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_COLLIDE)) {
				lastFrame.collide = parser.getAttributeBooleanValue(i, true);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_FILTER_BITMAP)) {
				lastFrame.filterBitmap = parser.getAttributeBooleanValue(i, true);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_ANTI_ALIAS)) {
				lastFrame.antiAlias = parser.getAttributeBooleanValue(i, true);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_DITHER)) {
				lastFrame.dither = parser.getAttributeBooleanValue(i, true);
			}
		}
	}
	
	/**
	 * Reads only the group tag's own attributes into levelGroup; centre values are kept as floats,
	 * unlike the integer centre of an Entity.
	 */
	protected <T extends GameLevel.LevelAbstractEntity> void handleLevelGroup(XmlResourceParser parser, GameLevel.LevelAbstractGroup<T> levelGroup) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals(ATTRIBUTE_ACTION_NAME)) {
				String value = parser.getAttributeValue(i);
				if (value != null) {
					levelGroup.actionName = value;
				}
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_RATE)) {
				levelGroup.frameRate = parser.getAttributeFloatValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_X)) {
				levelGroup.centerX = parser.getAttributeFloatValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_CENTER_Y)) {
				levelGroup.centerY = parser.getAttributeFloatValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_ID)) {
				String value = parser.getAttributeValue(i);
				if (value != null) {
					levelGroup.id = value;
				}
			} 
		}
	}
	
	/**
	 * Fills entity from the tag's attributes, then stores it in the group's map keyed by
	 * frameNumber, so entities with equal frameNumber replace one another, including two without
	 * the attribute, which both read 0. Deviations keep their float values here.
	 */
	protected <T extends GameLevel.LevelAbstractEntity> void handleLevelEntity(XmlResourceParser parser, 
			GameLevel.LevelAbstractGroup<T> levelGroup, T entity) {
		
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals(ATTRIBUTE_ASSETS_PATH)) {
				String value = parser.getAttributeValue(i);
				if (value != null) {
					entity.assetsPath = value;
				}
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_NUMBER)) {
				entity.frameNumber = parser.getAttributeIntValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_HEIGHT)) {
				entity.height = parser.getAttributeIntValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_WIDTH)) {
				entity.width = parser.getAttributeIntValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_CENTER_DEVIATION_X)) {
				entity.frameCenterDeviationX = parser.getAttributeFloatValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_CENTER_DEVIATION_Y)) {
				entity.frameCenterDeviationY = parser.getAttributeFloatValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_PIVOT_CENTER_DEVIATION_X)) {
				entity.pivotCenterDeviationX = parser.getAttributeFloatValue(i, 0);
			} else if (parser.getAttributeName(i).equals(ATTRIBUTE_FRAME_PIVOT_CENTER_DEVIATION_Y)) {
				entity.pivotCenterDeviationY = parser.getAttributeFloatValue(i, 0);
			} 
		}
		levelGroup.entities.put(entity.frameNumber, entity);
	}
	
	/**
	 * Empty by default; a subclass overrides it to read its own tags into level, receiving the
	 * parser positioned on the start tag.
	 */
	protected void handleCustomTag(XmlResourceParser parser, GameLevel level) {
		
	}
	
	
}
