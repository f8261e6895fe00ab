/*
 * A single-line text box that gains focus on a click inside its bounds, loses it on a click
 * elsewhere and appends typed characters while focused. Keys arrive through a KeyListener added to
 * the Input on the first tick, so typing has no effect before tick has run once.
 */
package com.fendano.ld31;

import com.fendano.ld31.res.Fonts;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;
import org.newdawn.slick.KeyListener;

public class TextField {

	private int x;
	private int y;
	private int width;
	private int height;
	private String hint;
	private String text; 
	
	private KeyListener kl;
		
	public TextField(int x, int y, int width, int height, String hint, String text) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.hint = hint;
		this.text = text;
	}
	
	public void render(Graphics g) {
		if(focused) { //highlight while focused
			g.setColor(Color.yellow);
		}else{
			g.setColor(Color.white);
		}
		g.drawRect(x, y, width, height);
		String draw = text;
		// The hint shows only in an unfocused empty box; a focused box shows its text followed by
		// a bar as cursor.
		if(!focused) {
			if(text.isEmpty()) {
				draw = hint;
			}
		}
		if(focused) {
			draw += "|";
		}
		
		Fonts.font2.drawString(x + 2, y + (height - Fonts.font2.getHeight(draw)), draw);
	}
	
	private boolean focused; //is being typed in
	
	public void tick(Input in, boolean lmbDown) {
		int mx = in.getMouseX();
		int my = in.getMouseY();
		// Focus changes only on a click, and the bounds are exclusive, so a click exactly on the
		// border unfocuses.
		if(lmbDown) {
			if(mx > x && mx < x + width) {
				if(my > y && my < y + height) {
					focused = true;
				}else{
					focused = false;
				}
			}else{
				focused = false;
			}
		}
		// Created and registered once per field, so later ticks don't stack extra listeners.
		if(kl == null) {
			kl = new KeyListener() {
				
				@Override
				public void setInput(Input input) {}
				
				@Override
				public boolean isAcceptingInput() {
					return true;
				}
				
				@Override
				public void inputStarted() {}
				
				@Override
				public void inputEnded() {}
				
				@Override
				public void keyReleased(int command, char cc) {
					// Keys act on release and only while focused; backspace on empty text leaves
					// it empty.
					if(focused) {
						if(command == Input.KEY_LSHIFT || command == Input.KEY_RSHIFT) {
							shift = true;
						}else{
							if(command == Input.KEY_BACK) {
								String temp = "";
								for(int i = 0; i < text.length() - 1; i++) {
									temp = temp + text.charAt(i);
								}
								text = temp;
							}else if(!Character.isISOControl(cc)) { //arrows, enter, control and function keys add nothing
								String add = new String(new char[] {cc});
								if(shift) {
									add.toUpperCase();
								}
								text += add;
							}
						}
					}
				}
				
				@Override
				public void keyPressed(int command, char cc) {
					if(command == Input.KEY_LSHIFT || command == Input.KEY_RSHIFT) {
						shift = true;
					}
				}
			};
			in.addKeyListener(kl);
		}
	}

	private boolean shift;
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
}
