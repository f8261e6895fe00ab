/*
 * Wall tile whose isSolid returns true, unlike the other tile types here; it draws the stone image
 * and ignores collisions and activation.
 */
package com.fendano.ld31.tiles;

import com.fendano.ld31.Entity;
import com.fendano.ld31.Tile;

import org.newdawn.slick.Graphics;

public class StoneWallTile extends Tile {

	public StoneWallTile(TileMeta meta) {
		super(meta);
	}

	public void render(Graphics g, int x, int y) {
		Images.stonewall.draw(x, y, Tile.SIZE, Tile.SIZE);
	}

	public boolean isSolid() {
		return true;
	}

	public void onEntityColliding(Entity e) {

	}

	public void onActivated() {

	}

}
