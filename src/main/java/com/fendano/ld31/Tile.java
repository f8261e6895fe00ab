package com.fendano.ld31;

import com.fendano.ld31.tiles.TileMeta;

import org.newdawn.slick.Graphics;

public abstract class Tile {

	/**
	 * Pixel size of a tile.
	 */
	public static final int SIZE = 32;
	
	protected TileMeta meta;
	public Tile(TileMeta meta) {
		this.meta = meta;
	}
	
	public abstract void render(Graphics g, int x, int y);
	/**
	 * Drawn after all entities, so whatever it draws appears over them.
	 */
	public void renderOnTop(Graphics g, int x, int y) {}
	public abstract boolean isSolid();
	
	public abstract void onEntityColliding(Entity e);
	
	/**
	 * When pressing E on this tile
	 */
	public abstract void onActivated();
}
