/*
 * Mutable integer x,y pair starting at zero; initialize and reset do nothing.
 */
package com.evralio.game;

public class Point {

    public int x;
    public int y;

    public Point(){
        x = 0;
        y = 0;
    }

    public void initialize(GameGraphics gameGraphics){

    }

    public void reset(){

    }
}
