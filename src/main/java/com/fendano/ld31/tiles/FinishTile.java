/*
 * Walkable tile that does nothing on collision; activating it runs the fixed "next_lvl" command
 * through LD31.runCmd.
 */
package com.fendano.ld31.tiles;

import com.fendano.ld31.Entity;
import com.fendano.ld31.LD31;
import com.fendano.ld31.Tile;

import org.newdawn.slick.Graphics;

public class FinishTile extends Tile {

	public FinishTile(TileMeta meta) {
		super(meta);
	}

	public void render(Graphics g, int x, int y) {
		Images.finish.draw(x, y, Tile.SIZE, Tile.SIZE);
	}

	public boolean isSolid() {
		return false;
	}

	public void onEntityColliding(Entity e) {

	}

	public void onActivated() {
		LD31.runCmd("next_lvl");
	}

}
