/*
 * Walkable tile that sends a colliding Player to the tile named by its "loc" meta value.
 */
package com.fendano.ld31.tiles;

import com.fendano.ld31.Entity;
import com.fendano.ld31.Tile;
import com.fendano.ld31.entity.Player;

import org.newdawn.slick.Graphics;

public class PortalTile extends Tile {

	public PortalTile(TileMeta meta) {
		super(meta);
	}

	public void render(Graphics g, int x, int y) {
		Images.portal.draw(x, y, Tile.SIZE, Tile.SIZE);
	}

	public boolean isSolid() {
		return false;
	}

	public void onEntityColliding(Entity e) {
		// "loc" is "colxrow", "1x1" if unset; e.g. "3x5" sends the player to (3*Tile.SIZE,
		// 5*Tile.SIZE+8). A value without numbers on both sides of "x" throws, for any colliding
		// entity.
		String[] loc = meta.get("loc", "1x1").split("x");
		if(e.getClass().equals(Player.class)) e.teleport(Integer.parseInt(loc[0])*Tile.SIZE, Integer.parseInt(loc[1])*Tile.SIZE+8);
	}

	public void onActivated() {
		
	}

}
