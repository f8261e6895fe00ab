/*
 * Base for objects placed in the current level; it moves each axis separately, so a blocked axis
 * does not stop motion along the other.
 */
package com.fendano.ld31;

import com.fendano.ld31.tiles.TileMeta;

import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;

public abstract class Entity {

	public float x, y;
	public int width, height;
	public TileMeta meta;
	
	public Entity(int x, int y, int width, int height, TileMeta meta) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.meta = meta;
	}
	
	/**
	 * Subtracts the offsets, so positive x moves left and positive y moves up; y is tried before
	 * x.
	 */
	public boolean move(float x, float y) {
		boolean moved = false;
		if (y != 0 && !col((int)this.x, (int)(this.y - y))) {
			this.y-=y;
			moved = true;
		}
		if (x != 0 && !col((int)(this.x - x), (int)(this.y))) {
			this.x-=x;
			moved = true;
		}
		return moved;
	}
	
    /**
     * Tests four corners of the box at the candidate position: i=0 is bottom-right, 1 bottom-left,
     * 2 top-right and 3 top-left.
     */
    private boolean col(int x, int y) {
    	for (int i = 0; i < 4; i++) {
    		int colx = i != 1 && i != 3 ? width : 0;
    		int coly = i != 2 && i != 3 ? height : 0;
            if (LD31.level.hits(x+colx, y+coly, this)) return true;
        }
        return false;
    }
    
    public void teleport(int x, int y) {
    	this.x = x;
    	this.y = y;
    }
	
	public abstract void tick(Input in);
	public abstract void render(Graphics g);
}
