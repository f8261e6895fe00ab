/*
 * Draws a text label at a fixed spot, turns it yellow while the mouse hovers over it, and reports
 * a click once tick sees the left button down over it.
 */
package com.fendano.ld31;

import com.fendano.ld31.res.Fonts;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;

public class Button {

	private String text;
	private int x, y, width, height;
	private boolean sel = false, clicked = false;
	
	public Button(String text, int x, int y) {
		this.text = text;
		this.x = x;
		this.y = y;
		width = Fonts.font.getWidth(text);
		height = Fonts.font.getHeight(text);
	}
	
	public void render(Graphics g) {
		if (sel) Fonts.font.drawString(x, y, text, Color.yellow);
		else Fonts.font.drawString(x, y, text);
	}
	
	public void tick(Input in, boolean lmbDown) {
		int mx = in.getMouseX(), my = in.getMouseY();
		// Strict comparisons leave out the edges: with x=100 and width 40, only mouse x from 101
		// to 139 selects.
		sel = mx > x && mx < x + width && my > y && my < y + height;
		clicked = sel && lmbDown;
	}
	
	public boolean isClicked() {
		return clicked;
	}
}
