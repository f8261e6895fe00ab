/*
 * One editable row for a single meta tag, made of a name label, a value field and an X button
 * placed by row index; tick copies changed field text into the tag, and the owner polls
 * flaggedDelete.
 */
package com.fendano.ld31;

import com.fendano.ld31.res.Fonts;
import com.fendano.ld31.tiles.TileMeta;

import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;

public class MetaTagGuiHolder {

	private TileMeta.MetaTag tag;
	private TextField field; //the textbox holding the value
	private Button delete;
	private int index;
	
	private String lastText = "";
	public MetaTagGuiHolder(TileMeta.MetaTag tag, int index) {
		this.index = index;
		this.tag = tag;
		int width = Fonts.font.getWidth(tag.getName() + ": ");
		// Row y is index * 30 + 50, so index 2 sits at 110; the field starts after the label and
		// always ends at x 1240, just before the X at 1250.
		field = new TextField(820 + width, index * 30 + 20 + 30, 420 - width, 25, "Value", tag.getValue());
		delete = new Button("X", 1250, index * 30 + 20 + 30);
	}
	
	public void render(Graphics g) {
		field.render(g);
		delete.render(g);
		Fonts.font2.drawString(820, index * 30 + 25 + 30, tag.getName() + ": ");
	}
	
	public void tick(Input in, boolean clicked) {
		field.tick(in, clicked);
		delete.tick(in, clicked);
		
		if(!field.getText().equals(lastText)) {
			lastText = field.getText();
			tag.setValue(field.getText());
		}
		
	}
	
	public boolean flaggedDelete() {
		return delete.isClicked();
	}
	
	public int getIndex() {
		return index;
	}
}
