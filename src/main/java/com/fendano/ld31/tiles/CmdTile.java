/*
 * Walkable tile that draws its "text" meta value centred over the map and, when activated, runs
 * its "cmd" meta value through LD31.runCmd, using an empty string if the value is unset.
 */
package com.fendano.ld31.tiles;

import com.fendano.ld31.Entity;
import com.fendano.ld31.LD31;
import com.fendano.ld31.Tile;
import com.fendano.ld31.res.Fonts;

import org.newdawn.slick.Graphics;

public class CmdTile extends Tile {

	public CmdTile(TileMeta meta) {
		super(meta);
	}

	public void render(Graphics g, int x, int y) {
		Images.cmd.draw(x, y, Tile.SIZE, Tile.SIZE);
	}

	public void renderOnTop(Graphics g, int x, int y) {
		String txt = meta.get("text", "");
		// Anti-aliasing is turned on only for the label and is switched off again right after.
		g.setAntiAlias(true);
		// Centers the text on the 32-pixel tile, measured with the font that draws it.
		Fonts.fontoutline.drawString(x+16-Fonts.fontoutline.getWidth(txt)/2, y+16-Fonts.fontoutline.getHeight(txt)/2, txt);
		g.setAntiAlias(false);
	}

	public boolean isSolid() {
		return false;
	}

	public void onEntityColliding(Entity e) {

	}

	public void onActivated() {
		LD31.runCmd(meta.get("cmd", ""));
	}

}
