/*
 * A 30x30 mob that walks toward a target point (tx, ty) one tile step at a time. It picks each new
 * target from the player the level reports as visible, or at random when none is. Any Player whose
 * box overlaps it is removed from the level.
 */
package com.fendano.ld31.entity;

import com.fendano.ld31.Entity;
import com.fendano.ld31.LD31;
import com.fendano.ld31.Tile;
import com.fendano.ld31.tiles.Images;
import com.fendano.ld31.tiles.TileMeta;

import java.util.Random;

import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;
import org.newdawn.slick.geom.Rectangle;

public class Zombie extends Entity {

	private int tx, ty;

	public Zombie(int x, int y, TileMeta meta) {
		super(x, y, 30, 30, meta);
		// Snaps the start to the tile grid; the +8 y offset matches the one PortalTile adds when
		// it teleports.
		tx = x/Tile.SIZE*Tile.SIZE;
		ty = y/Tile.SIZE*Tile.SIZE+8;
		System.out.println(tx+", "+ty);
	}

	public void render(Graphics g) {
		Images.zombie.draw(x+1, y+1, width, height);
	}

	public void teleport(int x, int y) {
		this.x = x;
		this.y = y;
		// Moving the target with the zombie keeps it from walking back to its old target.
		tx = x;
		ty = y;
	}

	public void tick(Input in) {
		float mx = x-tx;
		float my = y-ty;
		float speed = 0.5f;
		// The offset to the target is clamped to 0.5 per axis, so one tile step takes many ticks.
		if(mx > speed) mx = speed;
		if(mx < -speed) mx = -speed;
		if(my > speed) my = speed;
		if(my < -speed) my = -speed;
		// If move fails, the current position becomes the target, so a new step is chosen at once.
		if(!move(mx, my)) {
			tx = (int)x;
			ty = (int)y;
		}
		for(int i = 0; i < LD31.level.entities.size(); i++) {
			Entity e = LD31.level.entities.get(i);
			if(e != this && e.getClass().equals(Player.class)) {
				if((new Rectangle(x, y, width, height)).intersects(new Rectangle(e.x, e.y, e.width, e.height))) {
					LD31.level.remove(e);
				}
			}
		}
		// Casting truncates, so arrival counts once the whole-number parts of x and y equal the
		// target.
		if((int)x == tx && (int)y == ty) {
			Entity e = LD31.level.getVisibleEntity(this);
			if(e != null && e.getClass().equals(Player.class)) {
				// Each axis is stepped on its own, so a player off on both axes gives a diagonal
				// step.
				if(e.x < x) tx -= Tile.SIZE;
				if(e.x > x) tx += Tile.SIZE;
				if(e.y < y) ty -= Tile.SIZE;
				if(e.y > y) ty += Tile.SIZE;
			} else {
				int dir = (new Random()).nextInt(4);
				if(dir == 0) ty -= Tile.SIZE;
				if(dir == 1) tx += Tile.SIZE;
				if(dir == 2) ty += Tile.SIZE;
				if(dir == 3) tx -= Tile.SIZE;
			}
		}
	}

}
