/*
 * Reads the W, A, S and D keys each tick into a step per axis and passes it to the inherited move;
 * the 30x30 body is drawn one pixel in from its position.
 */
package com.fendano.ld31.entity;

import com.fendano.ld31.Entity;
import com.fendano.ld31.tiles.Images;
import com.fendano.ld31.tiles.TileMeta;

import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;

public class Player extends Entity {

	public Player(int x, int y, TileMeta meta) {
		super(x, y, 30, 30, meta);
	}

	public void render(Graphics g) {
		Images.player.draw(x+1, y+1, width, height);
	}

	public void tick(Input in) {
		float xs = 0;
		float ys = 0;
		float speed = 1.5f;
		// Holding left shift divides 1.5 by 1.5, so each held key adds 1.0 instead.
		if(in.isKeyDown(Input.KEY_LSHIFT)) speed /= 1.5f;
		if(in.isKeyDown(Input.KEY_W)) ys += speed;
		if(in.isKeyDown(Input.KEY_S)) ys -= speed;
		if(in.isKeyDown(Input.KEY_A)) xs += speed;
		if(in.isKeyDown(Input.KEY_D)) xs -= speed;
		// Opposite keys cancel, e.g. W with S gives ys 0, and move is skipped when both axes come
		// out zero.
		if(xs != 0 || ys != 0) move(xs, ys);
	}

}
