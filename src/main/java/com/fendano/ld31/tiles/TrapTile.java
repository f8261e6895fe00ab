/*
 * Walkable tile that removes any entity colliding with it from the level, whatever its class;
 * activation and onPlayerEnter do nothing.
 */
package com.fendano.ld31.tiles;

import com.fendano.ld31.Entity;
import com.fendano.ld31.LD31;
import com.fendano.ld31.Tile;

import org.newdawn.slick.Graphics;

public class TrapTile extends Tile {

	public TrapTile(TileMeta meta) {
		super(meta);
	}

	public void render(Graphics g, int x, int y) {
		Images.trap.draw(x, y, Tile.SIZE, Tile.SIZE);
	}

	public boolean isSolid() {
		return false;
	}

	public void onPlayerEnter() {
		
	}

	public void onEntityColliding(Entity e) {
		LD31.level.remove(e);
	}

	public void onActivated() {
		
	}

}
