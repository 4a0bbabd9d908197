/*
 * Holds the position, velocity, acceleration and animation state of a drawable game object and
 * draws it through a GameGraphics. Positions are offsets from a center point that is set to the
 * middle of the drawing surface when graphics are supplied; x is added to that center and y is
 * subtracted from it. step moves the entity under constant acceleration and clamps its velocity,
 * and draw selects actions[actionId].frames[frame] and hands a computed destination rectangle to
 * the graphics. Collision checks and a second drawing pass go to the attached Entity, which must
 * be set before collides is called.
 */
package com.evralio.game;

import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Game entity that can be drawn on screen and can
 * be manipulated by game logic.
 */
public abstract class GameEntity implements Cloneable {
  protected int x = 0;
  protected int y = 0;
  /**
   * Screen-space origin that x and y are measured from; draw and the collision getters both add x
   * to centerX and subtract y from centerY.
   */
  protected int centerX = 0;
  protected int centerY = 0;
  /**
   * Snapshot of position and center taken at the start of each step, before anything moves.
   */
  protected int previousX = 0;
  protected int previousY = 0;
  protected int previousCenterX = 0;
  protected int previousCenterY = 0;
  /**
   * Velocity (dx, dy) and acceleration (ddx, ddy) are in position units per unit of the timeStep
   * passed to step.
   */
  protected int dx = 0;
  protected int dy = 0;  
  protected int ddx = 0;
  protected int ddy = 0;
  /**
   * Velocity magnitude limits applied in step after acceleration; reset restores these same
   * defaults.
   */
  protected int maxHorizontalVelocity = 500;
  protected int maxVerticalVelocity = 700;

  protected float radius;
  
  protected boolean spriteFlippedHorizontal;
  protected boolean spriteFlippedVertical;
  /**
   * Index into the frames of the current action; the value -1 skips the frame when drawing.
   */
  protected int frame = 0;
  protected int actionId = 0;
  protected Action[] actions;
  protected float life = 100;
  protected int rotationAngle = 0;
  protected float time = 0;
  protected float zoom = 1;

  protected GameLevel level;

  protected GameGraphics gameGraphics;

  /**
   * Reused for every draw call so drawing allocates nothing; clone gives each copy its own
   * instances so copies do not overwrite each other's rectangle.
   */
  protected RectF rectF = new RectF();
  protected Paint paint = new Paint();

  public Entity entity;

  public GameEntity(GameGraphics gameGraphics, float zoom, GameLevel level) {
    this.level = level;
    initializeGraphics(gameGraphics, zoom);
  }

  public void initializeGraphics(GameGraphics gameGraphics, float zoom) {
    this.zoom = zoom;
    this.gameGraphics = gameGraphics;

    // A null gameGraphics leaves the center unchanged. Integer division applies: an 801x480
    // surface gives a center of (400, 240).
    if (gameGraphics != null) {
      centerX = gameGraphics.getWidth() / 2;
      centerY = gameGraphics.getHeight() / 2;
    }
  }

  public boolean collides(GameEntity other) {
    // Throws if either side has no attached Entity; neither entity is ever created in this class.
    if (other.entity == null || entity == null) {
      throw new RuntimeException("Entities are not properly initialized!");
    }

    return entity.collides(other.entity);
  }

  public int getCollisionX() {
    // A screen-space point. For example, a center of (400, 240) with x=10 and y=20 gives (410,
    // 220).
    return centerX + x;
  }

  public int getCollisionY() {
    return centerY - y;
  }

  /**
   * Prepares this entity for reuse.
   */
  public void reset() {
    x = 0;
    y = 0;
    // Zeroing the center also loses the screen centering, so initializeGraphics has to run again
    // before reuse. Zoom, actions, level and gameGraphics keep their values.
    centerX = 0;
    centerY = 0;
    previousX = 0;
    previousY = 0;
    previousCenterX = 0;
    previousCenterY = 0;
    dx = 0;
    dy = 0;
    ddx = 0;
    ddy = 0;
    maxHorizontalVelocity = 500;
    maxVerticalVelocity = 700;

    radius = 0;

    spriteFlippedHorizontal = false;
    spriteFlippedVertical = false;
    frame = 0;
    actionId = 0;
    life = 100;
    rotationAngle = 0;
    time = 0;

    if (entity != null) {
      entity.reset();
    }
  }

  /**
   * Update this entity to move one step according to the timeStep.
   */
  public void step(float timeStep) {
    // Saved first, so the previous values hold the state from before this step.
    previousX = x;
    previousY = y;

    previousCenterX = centerX;
    previousCenterY = centerY;

    // tddx is the change in velocity over this step. Position uses dx*t + 0.5*ddx*t². With dx=100,
    // ddx=200 and t=0.5, tddx is 100, x grows by (100+50)*0.5 = 75, and dx becomes 200.
    float tddx = ddx * timeStep;
    float tddy = ddy * timeStep;

    // The compound assignment casts the float sum back to int, so any fractional part of the new
    // position is truncated.
    x += (dx + 0.5f * tddx) * timeStep;
    y += (dy + 0.5f * tddy) * timeStep;

    // Also cast back to int, so a per-step velocity change smaller than 1 is lost.
    dx += tddx;
    dy += tddy;

    // Clamps to the range from -max to +max; a dx of 600 with a limit of 500 becomes 500. Setters
    // can exceed the limits until the next step.
    dx = Math.min(Math.max(dx, -maxHorizontalVelocity), maxHorizontalVelocity);
    dy = Math.min(Math.max(dy, -maxVerticalVelocity), maxVerticalVelocity);

    time += timeStep;
  }

  /**
   * Draw this entity's current frame and its attached entity on screen.
   * @param graphics the gfx
   * @param zoom the zoom factor to scale the object to fit where we want it.
   */
  public void draw(GameGraphics graphics, float zoom) {
    draw(graphics, zoom, false);
  }


  /**
   * Draw this entity's current frame and its attached entity on screen.
   * @param graphics the gfx
   * @param zoom the zoom factor to scale the object to fit where we want it.
   * @param fastDraw draw without flipping, rotation or frame offsets.
   */
  public void draw(GameGraphics graphics, float zoom, boolean fastDraw) {
    // Draw Frame
    if (frame != -1 && actions != null && actions.length > 0) {
      // actionId and frame must be valid indices into these arrays; otherwise the access throws.
      Action action = actions[actionId];

      if (action != null && action.frames != null) {
        Frame frameToDraw = action.frames[frame];
  
        if (frameToDraw != null) {
          if (fastDraw) {
            fastDrawRect(graphics, zoom, frameToDraw);
          } else {
            drawRect(graphics, zoom, frameToDraw);
          }
        }
      }
    }

    // The attached Entity is drawn after the frame and with the zoom passed in here, even when
    // fastDraw is true.
    if (entity != null) {
      entity.draw(graphics, zoom);
    }
  }

  /**
   * Draw a frame for this entity on this surface.
   * @param graphics the graphics to draw with
   * @param zoom the zoom at which to draw this frame
   * @param frameToDraw the frame to draw
   */
  protected void drawRect(GameGraphics graphics, float zoom, Frame frameToDraw) {
    // Align Frame Center with Entity Center
    float deviationFromEntityCenterX = centerX + x + (spriteFlippedHorizontal ? -1 : 1) * frameToDraw.frameCenterDeviationX * zoom;
    // The frame's offset from the entity center is scaled by zoom and mirrored when flipped. An
    // offset of 5 at zoom 2 moves the point by +10, or by -10 when flipped.
    float deviationFromEntityCenterY = centerY - y + (spriteFlippedVertical ? -1 : 1) * frameToDraw.frameCenterDeviationY * zoom;

    float scaledRectWidth = frameToDraw.rect.width() * zoom;
    float scaledRectHeight = frameToDraw.rect.height() * zoom;

    // Centers the scaled frame on that point. A 32-wide frame at zoom 2 is 64 wide, with its left
    // edge at the point minus 32.
    rectF.left = deviationFromEntityCenterX - (scaledRectWidth / 2);
    rectF.top = deviationFromEntityCenterY - (scaledRectHeight / 2);
    rectF.right = rectF.left + scaledRectWidth;
    rectF.bottom = rectF.top + scaledRectHeight;

    // The rotation pivot is the aligned center plus the frame's pivot offset scaled by zoom.
    graphics.drawImage(frameToDraw,
        rectF,
        spriteFlippedHorizontal,
        spriteFlippedVertical,
        paint,
        rotationAngle,
        deviationFromEntityCenterX + (frameToDraw.pivotCenterDeviationX * zoom),
        deviationFromEntityCenterY + (frameToDraw.pivotCenterDeviationY * zoom));
  }

  /**
   * Draw a frame for this entity on this surface.
   * @param graphics the graphics to draw with
   * @param zoom the zoom at which to draw this frame
   * @param frameToDraw the frame to draw
   */
  protected void fastDrawRect(GameGraphics graphics, float zoom, Frame frameToDraw) {
    // Align Frame Center with Entity Center
    float deviationFromEntityCenterX = centerX + x;
    // The fast path ignores frame offsets, pivot, flips and rotation, and centers the frame
    // directly on the entity position.
    float deviationFromEntityCenterY = centerY - y;

    rectF.left = deviationFromEntityCenterX - (frameToDraw.rect.width() / 2) * zoom;
    rectF.top = deviationFromEntityCenterY - (frameToDraw.rect.height() / 2) * zoom;
    rectF.right = rectF.left + frameToDraw.rect.width() * zoom;
    rectF.bottom = rectF.top + frameToDraw.rect.height() * zoom;

    graphics.fastDrawImage(frameToDraw, rectF, paint);
  }

  @Override protected GameEntity clone() {
    try {
      // super.clone copies fields shallowly, so the copy shares actions, level and gameGraphics
      // with this entity. Only rectF, paint and the attached Entity are replaced.
      GameEntity copy = (GameEntity) super.clone();
      copy.rectF = new RectF();
      copy.paint = new Paint();
      if (entity != null) {
        copy.entity = entity.clone();
      }
      return copy;
    } catch (Exception exception) {
      throw new RuntimeException(exception);
    }
  }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        // Set this to -1 to hide the frame while still drawing the attached Entity.
        this.frame = frame;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getDx() {
        return dx;
    }

    public void setDx(int dx) {
        // The value is stored as given and only clamped on the next step.
        this.dx = dx;
    }

    public int getDy() {
        return dy;
    }

    public void setDy(int dy) {
        this.dy = dy;
    }

    public int getMaxHorizontalVelocity() {
        return maxHorizontalVelocity;
    }

    public void setMaxHorizontalVelocity(int maxHorizontalVelocity) {
        this.maxHorizontalVelocity = maxHorizontalVelocity;
    }

    public int getMaxVerticalVelocity() {
        return maxVerticalVelocity;
    }

    public void setMaxVerticalVelocity(int maxVerticalVelocity) {
        this.maxVerticalVelocity = maxVerticalVelocity;
    }

    public int getDdx() {
        return ddx;
    }

    public void setDdx(int ddx) {
        this.ddx = ddx;
    }

    public int getDdy() {
        return ddy;
    }

    public void setDdy(int ddy) {
        this.ddy = ddy;
    }

    public boolean isSpriteFlippedHorizontal() {
        return spriteFlippedHorizontal;
    }

    public void setSpriteFlippedHorizontal(boolean spriteFlippedHorizontal) {
        this.spriteFlippedHorizontal = spriteFlippedHorizontal;
    }

    public boolean isSpriteFlippedVertical() {
        return spriteFlippedVertical;
    }

    public void setSpriteFlippedVertical(boolean spriteFlippedVertical) {
        this.spriteFlippedVertical = spriteFlippedVertical;
    }

    public Action[] getActions() {
        return actions;
    }

    public void setActions(Action[] actions) {
        this.actions = actions;
    }

    public float getLife() {
        return life;
    }

    public void setLife(float life) {
        this.life = life;
    }

    public int getCenterX() {
        return centerX;
    }

    public void setCenterX(int centerX) {
        // Changing the center shifts both the drawn position and the collision coordinates,
        // because both add x and subtract y from it.
        this.centerX = centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(int rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        // draw and its helpers use their own zoom argument; this field is only set here, in
        // initializeGraphics and in the constructor.
        this.zoom = zoom;
    }

    public int getPreviousX() {
        return previousX;
    }

    public void setPreviousX(int previousX) {
        this.previousX = previousX;
    }

    public int getPreviousY() {
        return previousY;
    }

    public void setPreviousY(int previousY) {
        this.previousY = previousY;
    }

    public int getPreviousCenterX() {
        return previousCenterX;
    }

    public void setPreviousCenterX(int previousCenterX) {
        this.previousCenterX = previousCenterX;
    }

    public int getPreviousCenterY() {
        return previousCenterY;
    }

    public void setPreviousCenterY(int previousCenterY) {
        this.previousCenterY = previousCenterY;
    }
}
