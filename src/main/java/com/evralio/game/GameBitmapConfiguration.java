/*
 * Options for decoding an image: optional scaling to a given size and conversion to RGB_565.
 */
package com.evralio.game;

public class GameBitmapConfiguration {

   public boolean preScale = false;

   public int scaledWidth = 800;

   public int scaledHeight = 480;

   public boolean useRGB565 = false;
   
}
