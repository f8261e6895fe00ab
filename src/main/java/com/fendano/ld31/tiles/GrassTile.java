/*
 * Plain walkable floor tile that draws the grass image, reports it is not solid and does nothing
 * on collision or activation.
 */
package com.fendano.ld31.tiles;

import com.fendano.ld31.Entity;
import com.fendano.ld31.Tile;

import org.newdawn.slick.Graphics;

public class GrassTile extends Tile {

	public GrassTile(TileMeta meta) {
		super(meta);
	}

	public void render(Graphics g, int x, int y) {
		Images.grass.draw(x, y, Tile.SIZE, Tile.SIZE);
	}

	public boolean isSolid() {
		return false;
	}

	public void onEntityColliding(Entity e) {

	}

	public void onActivated() {

	}

}
