package com.fendano.ld31;

import com.fendano.ld31.entity.Player;
import com.fendano.ld31.entity.Zombie;
import com.fendano.ld31.res.Fonts;
import com.fendano.ld31.tiles.CmdTile;
import com.fendano.ld31.tiles.FinishTile;
import com.fendano.ld31.tiles.GrassTile;
import com.fendano.ld31.tiles.PortalTile;
import com.fendano.ld31.tiles.StoneWallTile;
import com.fendano.ld31.tiles.TileMeta;
import com.fendano.ld31.tiles.TrapTile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Scanner;

import org.lwjgl.input.Mouse;
import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;

/**
 * A 40x22 grid of 32-pixel tiles drawn 8 pixels down; both tile and entity classes are looked up
 * by list position, so save files depend on these orders.
 */
public class Level {

	public static ArrayList<Class<? extends Tile>> tileClasses; //a list of all tile classes
	public static ArrayList<Class<? extends Entity>> entityClasses; //a list of all entity classes
	static {
		//adding the tile classes; the list index is the id used in save files
		tileClasses = new ArrayList<Class<? extends Tile>>();
		// Appending keeps existing save ids valid; inserting or reordering here changes what every
		// saved tile id loads as.
		tileClasses.add(GrassTile.class);
		tileClasses.add(StoneWallTile.class);
		tileClasses.add(TrapTile.class);
		tileClasses.add(CmdTile.class);
		tileClasses.add(FinishTile.class);
		tileClasses.add(PortalTile.class);
		//adding entities
		entityClasses = new ArrayList<Class<? extends Entity>>();
		// Entity save ids are positions in this list, so the same ordering rule applies as for
		// tiles.
		entityClasses.add(Player.class);
		entityClasses.add(Zombie.class);
	}
	
	/**
	 * Create a tile by its save index.
	 * @param param the index to be saved in the save file representing the tile.
	 * @param meta a tilemeta
	 * @return a tile with that tilemeta, or null if it can't be created.
	 */
	public static Tile createTile(int param, TileMeta meta) {
		try {
			// An out-of-range index, or a class without a (TileMeta) constructor, lands in the
			// catch and yields null.
			return tileClasses.get(param).getConstructor(TileMeta.class).newInstance(meta);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Create an entity by its save index.
	 * @param param the index of the entity class
	 * @param meta a tilemeta
	 * @param x the x position
	 * @param y the y position
	 * @return the entity, or null if it can't be created.
	 */
	public static Entity createEntity(int param, TileMeta meta, int x, int y) {
		try {
			// The constructor is looked up as (int, int, TileMeta), but newInstance gets (x, y,
			// meta), so entity classes must declare exactly that signature.
			return entityClasses.get(param).getConstructor(int.class, int.class, TileMeta.class).newInstance(x, y, meta);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private Tile[][] world;
	private int selx;
	private int sely;
	private int placeTile = 0;
	private Tile place;
	private File path;
	
	private int mode = 0;
	/**
	 * 0 = tiles
	 * 1 = entities
	 */
	
	private boolean ePressed;
	public ArrayList<Entity> entities = new ArrayList<Entity>();
	/**
	 * Create the level select screen.
	 * In edit mode, a "New" button is added and levels are opened for editing.
	 * @param edit
	 * @param page
	 * @throws Exception 
	 */
	public Level(boolean edit, int page) throws Exception {
		// Fixed at 40 columns by 22 rows; 40*32 gives the 1280-pixel width the overlays below
		// assume.
		world = new Tile[40][22];
		
		for(int x = 0; x < world.length; x++) {
			for(int y = 0; y < world[0].length; y++) {
				if(x == 0 || y == 0 || x == world.length - 1 || y == world[0].length - 1) { //Border to prevent the player from escaping.
					world[x][y] = StoneWallTile.class.getConstructor(TileMeta.class).newInstance(new TileMeta(""));
				}else{
					world[x][y] = GrassTile.class.getConstructor(TileMeta.class).newInstance(new TileMeta(""));
				}
			}
		}
		
		File[] levels = new File("res/levels").listFiles(); //lists the level files in res/levels
		// One special button (Back) is always present, and edit mode adds New; level numbers are
		// the button index minus this count.
		int specCount = 1;
		
		if(edit) {
			specCount ++;
		}

		// Buttons are counted from 1 in row-major order, so button 1 is Back and, in edit mode,
		// button 2 is New.
		int lvlCnter = 1; //Index of the current button, including the special buttons.
		
		for(int y = 0; y < world[0].length; y++) {
			for(int x = 0; x < world.length; x++) {
				int type = y % 3;
				if(type == 2) { //every third row holds the buttons.
					if(x < world.length - 3) { //Leave the last three columns open.
						if(x % 2 == 0) { //walls between the buttons
							world[x][y] = StoneWallTile.class.getConstructor(TileMeta.class).newInstance(new TileMeta(""));
						}else{ //Inside of menu button
							String str = "text=?"; //default text for locked levels.

							// A button gets a command if its level is unlocked (up to highestLevel
							// + 1) or locked levels are shown, and only if a level file exists for
							// it. With specCount 1, highestLevel 0 and 5 files, buttons 1 and 2
							// (Back, level 1) are live.
							if((lvlCnter < specCount + LD31.highestLevel + 2 && lvlCnter < specCount + levels.length + 1) || (lvlCnter < specCount + levels.length + 1 && (LD31.showlockedlvl || edit))) {
								if(lvlCnter == 1) { //First button is always "back"
									str = "text=Back<&>cmd=main_menu";
								}else{
									if(lvlCnter == 2 && edit) {
										// The new level takes the id one past the existing file
										// count and always opens in edit mode.
										str = "text=New<&>cmd=load_lvl_id<:>" + (levels.length + 1) + "<:>" + true; //create level specifically for new levels.
									}else{
										str = "text=" + (lvlCnter - specCount) + "<&>cmd=load_lvl_id<:>" + (lvlCnter - specCount) + "<:>" + edit;
									}
								}
								world[x][y] = CmdTile.class.getConstructor(TileMeta.class).newInstance(new TileMeta(str));
							}
							lvlCnter ++;
						}
					}
				}
				// Rows 0, 3, 6 and so on are solid walls, so each row of buttons sits in its own
				// corridor; rows 1, 4 and so on stay grass.
				if(type == 0) {
					if(x < world.length - 3) { //Don't fill in end
						world[x][y] = StoneWallTile.class.getConstructor(TileMeta.class).newInstance(new TileMeta(""));
					}
				}
			}
		}
		entities.add(new Player(32, 40, new TileMeta("")));
		
		LD31.edit = false; //the level select screen is never in edit mode.
		path = new File("Generic.mlf");
		place = createTile(placeTile, new TileMeta(""));
		selEntityO = new Player(100, 100, new TileMeta(""));
	}
	
	/**
	 * Load a level file, or create a default level if the file doesn't exist.
	 * @param path the file to load
	 * @throws Exception if something happens.
	 */
	public Level(File path) throws Exception {
		this.path = path;
		System.out.println("Loading: " + path);
		world = new Tile[40][22]; //40x22
		if(path.exists()) {
			// The file holds entity records, then the marker, then tile records; a file without
			// the marker makes readText[1] throw.
			String[] readText = readFile(path).split("<ENTER:WORLD>"); //entities first, then the world.
			
			String[] lvlTxt = readText[1].split(" ");
			for(int x = 0; x < world.length; x++) {
				for(int y = 0; y < world[0].length; y++) {
					// Index = x * 22 + y, so for example tile (2, 5) is token 49; save() writes
					// tiles in the same x-outer order.
					String txt = lvlTxt[(x 
						* world[0].length + y)]; //tiles are stored column by column
					
					String str = "";
					String[] sep = txt.split("\\["); //regex-escaped [
					if(sep.length > 1) {
						str = sep[1].replace("]", "");
					}
					// A token is "id" or "id[meta]"; a non-numeric id throws NumberFormatException
					// out of the constructor.
					world[x][y] = tileClasses.get(Integer.parseInt(sep[0])).getConstructor(TileMeta.class).newInstance(new TileMeta(str));
				}
			}
			
			
			String[] entText = readText[0].split(" ");
			System.out.println(entText.length);
			// Each entity takes four tokens: id, x, y, [meta]; a trailing group shorter than that
			// is skipped.
			for(int i = 0; i < entText.length; i += 4) {
				if(i + 3 >= entText.length) {
					break;
				}
				//save string, look like this: [entity saveid] [x] [y] [meta]
				entities.add(createEntity(Integer.parseInt(entText[i]), new TileMeta(entText[i + 3].replace("[", "").replace("]", "")), Integer.parseInt(entText[i + 1]), Integer.parseInt(entText[i + 2])));
			}
		}else{
			for(int x = 0; x < world.length; x++) {
				for(int y = 0; y < world[0].length; y++) {
					if(x == 0 || y == 0 || x == world.length - 1 || y == world[0].length - 1) { //Wall
						world[x][y] = StoneWallTile.class.getConstructor(TileMeta.class).newInstance(new TileMeta(""));
					}else{
						world[x][y] = GrassTile.class.getConstructor(TileMeta.class).newInstance(new TileMeta(""));
					}
				}
			}
			entities.add(new Player(32, 40, new TileMeta("")));
		}
		place = createTile(placeTile, new TileMeta(""));
		selEntityO = new Player(100, 100, new TileMeta(""));
	}
		
	/**
	 * Render scene.
	 * @param g the g to render to
	 */
	public void render(Graphics g) {
		for(int x = 0; x < world.length; x++) {
			for(int y = 0; y < world[0].length; y++) {
				// Screen y is offset by 8 pixels; hits() and the mouse math subtract the same 8.
				world[x][y].render(g, x * Tile.SIZE, y * Tile.SIZE + 8);
				if(LD31.edit) {
					g.setColor(Color.black);
					g.drawRect(x * Tile.SIZE, y * Tile.SIZE + 8, Tile.SIZE, Tile.SIZE);
				}
			}
		}
		
		for(int i = 0; i < entities.size(); i++) { //render the entities
			entities.get(i).render(g);
		}
		
		// A second pass after entities lets tiles draw over them.
		for(int x = 0; x < world.length; x++) {
			for(int y = 0; y < world[0].length; y++) {
				world[x][y].renderOnTop(g, x * Tile.SIZE, y * Tile.SIZE + 8);
			}
		}
		
		if(LD31.edit && mode == 0) {
			g.setColor(Color.white);
			g.drawRect(selx * Tile.SIZE, sely * Tile.SIZE + 8, Tile.SIZE, Tile.SIZE);
			g.setColor(new Color(0, 0, 0, 100));
			String tileName = place.getClass().getSimpleName();
			int txtWidth = Fonts.font.getWidth(tileName);
			// The preview panel is right-aligned to the 1280-pixel screen edge and sized to fit
			// the name text.
			g.fillRect(LD31.WIDTH - txtWidth - 52, 14, txtWidth + 38, 36);
			place.render(g, 1232, 16);
			Fonts.font.drawString(LD31.WIDTH - txtWidth - 50, 20, tileName);
		}
		if(LD31.edit && mode == 1) {
			g.setColor(new Color(0, 0, 0, 100));
			String tileName = selEntityO.getClass().getSimpleName();
			int txtWidth = Fonts.font.getWidth(tileName);
			g.fillRect(LD31.WIDTH - txtWidth - 52, 14, txtWidth + 38, 36);
			// The selected entity preview follows the last mouse position recorded in tick().
			selEntityO.x = mx;
			selEntityO.y = my;
			selEntityO.render(g);
			Fonts.font.drawString(LD31.WIDTH - txtWidth - 50, 20, tileName);
		}
		if(highlightedEntity != null && mode == 1) {
			g.setColor(Color.black);
			g.drawRect(highlightedEntity.x - 1, highlightedEntity.y - 1, highlightedEntity.width + 2, highlightedEntity.height + 2);
		}
		
		if(metaEdit != null) { //only while editing meta
			metaEdit.render(g);
		}
	}
	
	private int mx;
	private int my;
	private MetaEditor metaEdit;
	private boolean metaEditClosed;
	private Entity highlightedEntity;
	
	/**
	 * Update level. Logic.
	 * @param in input
	 */
	public void tick(Input in) {
		if(!LD31.edit) {
			// Read once per tick so that every tile touched this tick sees the same E press.
			ePressed = in.isKeyPressed(Input.KEY_E);
			for(int i = 0; i < entities.size(); i++) {
				entities.get(i).tick(in);
				triggerCollidingTiles(entities.get(i));
			}
			
			//remove the entities flagged for removal
			
			boolean entitiesRemoved = false;
			
			// Removal is deferred to here so remove() can be called from inside entity ticks
			// without shifting the list being iterated.
			for(int i= 0; i < removeEntities.size(); i++) {
				entitiesRemoved = true;
				entities.remove(removeEntities.get(i));
			}
			
			if(entitiesRemoved) {
				removeEntities.clear();
				boolean hasPlayer = false;
				for(int i = 0; i < entities.size(); i++) {
					if(entities.get(i).getClass().equals(Player.class)) {
						hasPlayer = true;
					}
				}
				// Losing the last Player fails the level; this check only runs on ticks where
				// something was removed.
				if(!hasPlayer) {
					LD31.runCmd("fail");
				}
			}

			return;
		}
		if(metaEdit == null) { //don't edit tiles / entities when editing meta.
			// Closing the editor with a click leaves LMB held, so edits wait until it is released.
			if(!metaEditClosed || !in.isMouseButtonDown(Input.MOUSE_LEFT_BUTTON)) { //If the meta edit was just closed, wait until LMB is released
				metaEditClosed = false;
				
				selx = in.getMouseX() / Tile.SIZE;
				// Above the 8-pixel offset this gives 0 or -1 through integer rounding, so the
				// range checks below guard the array.
				sely = (in.getMouseY() - 8) / Tile.SIZE;
				mx = in.getMouseX();
				my = in.getMouseY();
				if(in.isMouseButtonDown(Input.MOUSE_LEFT_BUTTON)) {
					if(mode == 0) {
						if(selx > -1 && selx < world.length) {
							if(sely > -1 && sely < world[0].length) {
								// Leaving a matching tile class alone keeps its existing meta from
								// being wiped while the button is held.
								if(!world[selx][sely].getClass().equals(place.getClass())) {
									world[selx][sely] = createTile(placeTile, new TileMeta(""));
								}
							}
						}
					}else if(mode == 1){ //edit entities
						//entity selection / placing
						if(firstLMBClick) { //only place entitiy once!
							// createEntity may return null, and that null would be added to the
							// list.
							entities.add(createEntity(selEntity, new TileMeta(""), in.getMouseX(), in.getMouseY()));
						}
					}
					firstLMBClick = false;
				}else{
					firstLMBClick = true;
				}
				if(in.isMouseButtonDown(Input.MOUSE_RIGHT_BUTTON)) {
					if(mode == 0) {
						if(selx > -1 && selx < world.length) {
							if(sely > -1 && sely < world[0].length) {
								world[selx][sely] = createTile(0, new TileMeta(""));
							}
						}
					}else if(mode == 1) {
						if(highlightedEntity != null) {
							entities.remove(highlightedEntity);
							highlightedEntity = null;
						}
					}

				}
				
				// getDWheel reads the wheel straight from LWJGL and returns the movement since it
				// was last called.
				int mw = Mouse.getDWheel();
				if(mw > 0) {
					if(mode == 0) {
						selTile(1);
					}else if(mode == 1){
						selEntity(1);
					}
				}else if(mw < 0) {
					if(mode == 0) {
						selTile(-1);
					}else if(mode == 1) {
						selEntity(-1);
					}
				}
				
				if(in.isKeyPressed(Input.KEY_S)) { //S saves the level
					System.out.println("Saving");
					save();
					System.out.println("Done");
				}
				if(in.isKeyPressed(Input.KEY_1)) {
					mode = 0;
				}
				if(in.isKeyPressed(Input.KEY_2)) {
					mode = 1;
				}
				
				
				if(in.isMouseButtonDown(Input.MOUSE_MIDDLE_BUTTON)) {
					if(mode == 0) {
						if(selx > -1 && selx < world.length) {
							if(sely > -1 && sely < world[0].length) {
								metaEdit = new MetaEditor(world[selx][sely].meta);
							}
						}
					}else if(mode == 1) {
						if(highlightedEntity != null) {
							metaEdit = new MetaEditor(highlightedEntity.meta);
						}
					}
				}
				
				if(mode == 1) {
					highlightedEntity = null;
					// Every match overwrites the last, so the one latest in the list, drawn on
					// top, wins.
					for(int i = 0; i < entities.size(); i++) { //selects topmost entity
						Entity ent = entities.get(i);
						int mx = in.getMouseX();
						int my = in.getMouseY();
						if(mx > ent.x && mx < ent.x + ent.width) {
							if(my > ent.y && my < ent.y + ent.height) {
								highlightedEntity = ent;
							}
						}
					}
				}
			}
		}else{
			if(metaEdit == null) {
				return;
			}
			if(metaEdit.shouldExit()) {
				metaEdit = null;
				metaEditClosed = true; //stop from placing a tile after closing!
				return;
			}
			metaEdit.tick(in);
		}
	}
	
	/**
	 * Does an (x, y) position intersect a solid block.
	 * @param x the x
	 * @param y the y
	 * @param e the entity
	 * @return whether or not the position intersects a solid block.
	 */
	public boolean hits(int x, int y, Entity e) {
		
		// Pixel to tile using the same 32-pixel size and 8-pixel offset as rendering; no bounds
		// check, so off-grid positions throw.
		return world[x / Tile.SIZE][(y - 8) / Tile.SIZE].isSolid();
	}
	
	/**
	 * Checks the tile under each of the entity's four corners; a tile covered by more than one
	 * corner is triggered only once.
	 */
	private void triggerCollidingTiles(Entity e) {
		ArrayList<Tile> triggered = new ArrayList<Tile>();
		
		for(int i = 0; i < 4; i++) {
			// i = 0: (w, h), 1: (0, h), 2: (w, 0), 3: (0, 0).
			int colx = (i == 1 || i == 3) ? 0 : e.width;
			int coly = (i == 2 || i == 3) ? 0 : e.height;
			int tilex = ((int) e.x + colx) / Tile.SIZE;
			int tiley = ((int) e.y + coly - 8) / Tile.SIZE;
			
			Tile t = world[tilex][tiley];
			
			if(!triggered.contains(t)) {
				triggered.add(t);
				t.onEntityColliding(e);
				if(this.ePressed) {
					t.onActivated();
				}
			}
		}
	}


	private int selEntity; //index of the selected entity class
	private Entity selEntityO; //Entity object (for rendering)
	/**
	 * Select the next tile index
	 * @param skip the direction to skip in, either -1 or 1
	 */
	private void selTile(int skip) {
		// Wraps at both ends, so -1 from 0 goes to the last tile.
		placeTile += skip;
		if(placeTile < 0) {
			placeTile = tileClasses.size() - 1;
		}
		if(placeTile > tileClasses.size() - 1) {
			placeTile = 0;
		}
		place = createTile(placeTile, new TileMeta(""));
	}
	
	/**
	 * Select the next entity index
	 * @param skip the direction to skip in, either -1 or 1
	 */
	private void selEntity(int skip) {
		selEntity += skip;
		if(selEntity < 0) {
			selEntity = entityClasses.size() - 1;
		}
		if(selEntity > entityClasses.size() - 1) {
			selEntity = 0;
		}
		selEntityO = createEntity(selEntity, new TileMeta(""), 0, 0);
	}
	
	/**
	 * Save file.
	 */
	private void save() {
		try {
			Formatter f = new Formatter(path);
			for(int i = 0; i < entities.size(); i++) {
				Entity ent = entities.get(i);
				System.out.println("Formatting entity");
				// The entity id comes from indexOf; a class not registered in entityClasses saves
				// as -1, which will not load back.
				f.format("%s %s %s [%s] ", entityClasses.indexOf(ent.getClass()), (int) ent.x, (int) ent.y, ent.meta.getSaveString());
			}

			// Tokens are separated by spaces, so meta save strings must not contain spaces or ']'
			// or they will break parsing.
			f.format("<ENTER:WORLD>"); //Map data!
			for(int x = 0; x < world.length; x++) {
				for(int y = 0; y < world[0].length; y++) {
					f.format("%s[%s] ", tileClasses.indexOf(world[x][y].getClass()), world[x][y].meta.getSaveString());
				}
			}
			f.close(); //apply all changes
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Read a file into a string.
	 * @param f the file to read
	 * @return the string contained in a file.
	 * @throws FileNotFoundException if the file doesn't exist.
	 */
	public static String readFile(File f) throws FileNotFoundException {
		String res = "";
		Scanner s = new Scanner(f);
		while(s.hasNext()) {
			// Lines are joined with no separator, so a token split across lines would run into the
			// next one.
			res += s.nextLine();
		}
		s.close();
		return res;
	}
	
	private boolean firstLMBClick = true;
	
	private ArrayList<Entity> removeEntities = new ArrayList<Entity>();
	/**
	 * Flags an entity for removal at the end of the tick.
	 * @param e the entity to remove
	 */
	public void remove(Entity e) {
		removeEntities.add(e);
	}
	
	/**
	 * Finds an entity with a clear line of sight from base.
	 * @param base the entity requesting the information - won't check against itself!
	 * @return visible entity or null
	 */
	public Entity getVisibleEntity(Entity base) {
		for(int i = 0; i < entities.size(); i++) {
			Entity e = entities.get(i);
			if(e.equals(base)) {
				continue;
			}
			boolean clear = true;
			int sx = (int) base.x / Tile.SIZE;
			int sy = (int) (base.y - 8) / Tile.SIZE; //start x/y
			int dx = (int) e.x / Tile.SIZE;
			int dy = (int) (e.y - 8) / Tile.SIZE; //end x/y
			// The walk goes on until it reaches the target's tile, so a wall anywhere on the way
			// blocks sight.
			while(!(sx == dx && sy == dy)) {
				// This reuses the mx and my fields, overwriting the mouse position that render()
				// reads.
				mx = dx - sx; //delta
				my = dy - sy; // -"-
				if(mx > 1) { //clamp to a single step
					mx = 1;
				}
				if(mx < -1) {
					mx = -1;
				}
				if(my > 1) {
					my = 1;
				}
				if(my < -1) {
					my = -1;
				}
				// Steps x before y, so the path checks the corner tile beside each diagonal step.
				sx += mx;
				//step x first
				if(world[sx][sy].isSolid()) {
					clear = false;
					break;
				}
				sy += my;
				if(world[sx][sy].isSolid()) {
					clear = false;
					break;
				}
			}
			if(clear) {
				return e;
			}
		}
		return null;
	}
	
	
	public boolean isEditingMeta() {
		if(metaEdit != null) {
			return true;
		}
		return false;
	}
	
}
