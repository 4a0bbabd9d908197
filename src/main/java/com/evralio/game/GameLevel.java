/*
 * Plain data for one level: its difficulty and number, an icon value, a map of Entity objects by
 * string key, and a background group. Each background entry has an asset path, a frame number, a
 * size, and center and pivot offsets like those GameEntity reads from a Frame when drawing.
 */
package com.evralio.game;

import java.util.HashMap;
import java.util.Map;

public class GameLevel {
  public static class LevelAbstractEntity {
    public String assetsPath;
    public int frameNumber = 0;
    public int height = 0;
    public int width = 0;
    public float frameCenterDeviationX = 0;
    public float frameCenterDeviationY = 0;
    public float pivotCenterDeviationX = 0;
    public float pivotCenterDeviationY = 0;
  }

  /**
   * Groups entries of one subtype under an id and an action name, keyed by integer in a HashMap,
   * with a shared frame rate and center.
   */
  public static class LevelAbstractGroup<T extends LevelAbstractEntity> {
    public String id;
    public String actionName;
    public Map<Integer, T> entities = new HashMap<Integer, T>();
    public float frameRate = 0.01f;
    public float centerX = 0;
    public float centerY = 0;
  }

  public static final class LevelBackground extends LevelAbstractEntity {
  }

  public static final class LevelBackgroundGroup extends LevelAbstractGroup<LevelBackground> {
  }

  public LevelBackgroundGroup levelBackgroundGroup = new LevelBackgroundGroup();

  public Map<String, Entity> entities = new HashMap<String, Entity>();

  public int difficulty = 1;
  public int level = 1;
  /**
   * Defaults to -1 until assigned.
   */
  public int icon = -1;

  /**
   * Creates a level with the given difficulty and level number.
   * @param theDifficulty of the game
   * @param theLevel of the given difficulty
   */
  public GameLevel(int theDifficulty, int theLevel) {
    // Stores both values as given, with no range checks.
    difficulty = theDifficulty;
    level = theLevel;
  }
}
