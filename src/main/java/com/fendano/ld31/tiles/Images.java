package com.fendano.ld31.tiles;

import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

public class Images {

	/**
	 * Tiles
	 */
	public static Image grass, stonewall, trap, cmd, finish, portal;

	/**
	 * Players, mobs, etc.
	 */
	public static Image zombie, player;

	/**
	 * Load all graphics
	 * @throws SlickException 
	 */
	public static void load() throws SlickException {
		// Each name is read from res/images as a PNG; a missing file throws SlickException.
		grass = load("grass");
		stonewall = load("stonewall");
		trap = load("trap");
		cmd = load("cmd");
		finish = load("finish");
		portal = load("portal");

		player = load("player");
		zombie = load("zombie");
	}

	/**
	 * Load a specific image. DOES NOT include file extension
	 * @param name Name of the image to be loaded
	 * @return Image
	 * @throws SlickException 
	 */
	public static Image load(String name) throws SlickException {
		// The name must not include ".png", since the extension is appended here.
		return new Image("res/images/"+name+".png");
	}

}
