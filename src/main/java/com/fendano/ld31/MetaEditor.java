/*
 * Shows a side panel for editing the tags of one TileMeta, with one MetaTagGuiHolder row per tag,
 * a name field with a "+" button to add a tag, and a Close button. Deletes and adds go straight
 * into the meta, and Level drops the editor once shouldExit is true.
 */
package com.fendano.ld31;

import com.fendano.ld31.res.Fonts;
import com.fendano.ld31.tiles.TileMeta;

import java.util.ArrayList;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;

public class MetaEditor {

	private TileMeta meta;
	private ArrayList<Button> buttons = new ArrayList<Button>();
	private ArrayList<MetaTagGuiHolder> tags = new ArrayList<MetaTagGuiHolder>();
	private TextField add;
	public MetaEditor(TileMeta meta) {
		this.meta = meta;
		buttons.add(new Button("Close", 1220, 694));
		buttons.add(new Button("+", 1195, 694));
		add = new TextField(810, LD31.HEIGHT - 24, 370, 20, "Tag Name", "");
		loadTags();
	}
	
	public void render(Graphics g) {
		g.setColor(new Color(0, 0, 0, 200));
		g.fillRect(800, 0, 480, LD31.HEIGHT);
		Fonts.font.drawString(820 - 10, 20 - 15, "Edit Metadata");
		g.setColor(Color.white);
		g.drawLine(810, 28, 1270, 28);
		g.drawLine(810, 692, 1270, 692);
		for(int i = 0; i < tags.size(); i++) {
			tags.get(i).render(g);
		}
		for(int i = 0; i < buttons.size(); i++) {
			buttons.get(i).render(g);
		}
		add.render(g);
	}
	
	public void tick(Input in) {
		// Read once per tick and passed to every button, row and field, so they all react to the
		// same click.
		boolean lmbDown = in.isMousePressed(Input.MOUSE_LEFT_BUTTON);
		for(int i = 0; i < buttons.size(); i++) {
			buttons.get(i).tick(in, lmbDown);
		}
		for(int i = 0; i < tags.size(); i++) {
			tags.get(i).tick(in, lmbDown);
			if(tags.get(i).flaggedDelete()) {
				meta.deleteTag(i);
				// Rebuilding renumbers the rows, so every row below the deleted tag moves up one
				// slot.
				loadTags();
			}
		}
		// The panel starts at x 800, so a click left of it closes the editor just as Close does.
		if(buttons.get(0).isClicked() || (in.getMouseX() < 800 && lmbDown)) {
			exit = true;
		}
		if(buttons.get(1).isClicked()) {
			meta.add(add.getText());
			tags.add(new MetaTagGuiHolder(meta.get(add.getText()), tags.size()));
			add.setText("");
		}
		add.tick(in, lmbDown);
	}
	
	private void loadTags() {
		tags.clear();
		TileMeta.MetaTag[] tags = meta.getTags();
		for(int i = 0; i < tags.length; i++) {
			this.tags.add(new MetaTagGuiHolder(tags[i], i));
		}
	}
	
	private boolean exit;
	public boolean shouldExit() {
		return exit;
	}
}
