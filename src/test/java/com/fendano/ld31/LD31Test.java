/*
 * Drives the game headlessly: levels change through LD31.runCmd, time advances one Level.tick at a
 * time, and a FakeInput supplies the keys and mouse. Results are read from private fields through
 * reflection. Commands that change the level finish on another thread, so load polls LD31.level
 * until the expected file has finished loading. LD31's static fields persist between tests, so
 * mainMenu resets them and reloads the main menu before each test.
 */
package com.fendano.ld31;

import static org.junit.Assert.*;

import com.fendano.ld31.entity.Player;
import com.fendano.ld31.entity.Zombie;
import com.fendano.ld31.res.Fonts;
import com.fendano.ld31.tiles.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.newdawn.slick.Input;
import org.newdawn.slick.KeyListener;
import org.newdawn.slick.UnicodeFont;

/**
 * The game's jobs through LD31.runCmd and Level.tick, on the shipped res/ files, with no display.
 */
public class LD31Test {

	/** Answers the keys and mouse a test sets; pressed keys and clicks are used up when read, as in Slick. */
	static class FakeInput extends Input {
		/**
		 * Keys and buttons in down and buttons stay held until a test removes them. Keys and
		 * buttons in pressed and clicks are taken out by Set.remove when read, so each add is seen
		 * exactly once.
		 */
		Set<Integer> down = new HashSet<Integer>(), pressed = new HashSet<Integer>();
		Set<Integer> buttons = new HashSet<Integer>(), clicks = new HashSet<Integer>();
		List<KeyListener> listeners = new ArrayList<KeyListener>();
		int mx, my;
		/**
		 * Slick's Input constructor takes the display height.
		 */
		FakeInput() { super(LD31.HEIGHT); }
		public boolean isKeyDown(int k) { return down.contains(k); }
		public boolean isKeyPressed(int k) { return pressed.remove(k); }
		public boolean isMouseButtonDown(int b) { return buttons.contains(b); }
		public boolean isMousePressed(int b) { return clicks.remove(b); }
		public int getMouseX() { return mx; }
		public int getMouseY() { return my; }
		public void addKeyListener(KeyListener l) { listeners.add(l); }
		void mouse(int x, int y) { mx = x; my = y; }
		/**
		 * Each character is sent to every registered listener as a keyReleased event with key code
		 * 0. This is how text reaches the editor's fields without real key presses.
		 */
		void type(String s) { for (char c : s.toCharArray()) for (KeyListener l : listeners) l.keyReleased(0, c); }
	}

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	FakeInput in = new FakeInput();

	/**
	 * Passing a Class reads a static field with a null instance. getDeclaredField only searches
	 * the exact class, not its superclasses.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o instanceof Class ? null : o);
	}

	static Tile tile(Level l, int x, int y) throws Exception {
		// The world array is indexed [x][y] in tiles.
		return ((Tile[][]) field(l, "world"))[x][y];
	}

	/** Runs an action that loads a level on a thread and waits until the given file is the level. */
	static Level load(Runnable action, String path) throws Exception {
		Level old = LD31.level;
		action.run();
		// Polls 500 times at 10 ms, about 5 seconds. The level must be new, non-null, loaded from
		// a path equal to new File(path) and no longer loading. File equality compares path
		// strings, so callers must pass the same spelling the game uses.
		for (int i = 0; i < 500; i++) {
			Level l = LD31.level;
			if (l != old && l != null && field(l, "path").equals(new File(path)) && !(Boolean) field(LD31.class, "levelLoading")) return l;
			Thread.sleep(10);
		}
		fail("not loaded: " + path);
		return null;
	}

	static Level cmd(final String c, String path) throws Exception {
		return load(new Runnable() { public void run() { LD31.runCmd(c); } }, path);
	}

	static Player player(Level l) {
		// Returns null once the player has been removed, for example after dying.
		for (Entity e : l.entities) if (e instanceof Player) return (Player) e;
		return null;
	}

	/** Puts the player on tile (x, y) and runs one tick, with E pressed if asked. */
	void stepOn(Level l, int x, int y, boolean e) {
		// Tiles are 32 pixels, so tile (22, 10) becomes pixel (704, 328).
		player(l).teleport(x * 32, y * 32 + 8);
		if (e) in.pressed.add(Input.KEY_E);
		l.tick(in);
	}

	@Before
	public void mainMenu() throws Exception {
		// These statics outlive each test, so they are reset here before any level is loaded.
		LD31.edit = false;
		LD31.highestLevel = 0;
		LD31.showlockedlvl = false;
		cmd("main_menu", "res/ui/mainmenu.mlf");
	}

	@Test
	public void startMenuOffersPlayEditOptionsExit() throws Exception {
		// Constructing the Level directly avoids the asynchronous load, so tiles can be read at
		// once.
		Level menu = new Level(new File("res/ui/mainmenu.mlf"));
		assertNotNull(player(menu));
		Set<String> cmds = new HashSet<String>();
		for (int x = 0; x < 40; x++) for (int y = 0; y < 22; y++)
			if (tile(menu, x, y) instanceof CmdTile) cmds.add(tile(menu, x, y).meta.get("cmd", ""));
		assertEquals(new HashSet<String>(Arrays.asList("show_lvl_pick<:>false", "show_lvl_pick<:>true",
				"load_lvl<:>res/ui/options.mlf", "exit")), cmds);
	}

	@Test
	public void walkingMovesStopsAtWallsAndShiftIsSlower() throws Exception {
		Level l = cmd("load_lvl_id<:>1", "res/levels/1.mlf");
		Player p = player(l);
		in.down.add(Input.KEY_D);
		// D held for 10 ticks must move the player 15 pixels from x = 32.
		for (int i = 0; i < 10; i++) l.tick(in);
		assertEquals(32 + 15, p.x, 0.01);
		in.down = new HashSet<Integer>(Arrays.asList(Input.KEY_W));
		for (int i = 0; i < 10; i++) l.tick(in);
		// After 10 ticks of W the player must rest at y = 40, so it stops at the wall.
		assertEquals(40, p.y, 0.01);
		in.down = new HashSet<Integer>(Arrays.asList(Input.KEY_S, Input.KEY_LSHIFT));
		for (int i = 0; i < 10; i++) l.tick(in);
		// With shift held, 10 ticks of S cover only 10 pixels, against 15 without it.
		assertEquals(50, p.y, 0.01);
	}

	@Test
	public void eOnCommandTileRunsItsCommand() throws Exception {
		final Level menu = LD31.level;
		// stepOn runs inside the action so load sees the level change caused by the E press.
		load(new Runnable() { public void run() { stepOn(menu, 22, 10, true); } }, "res/ui/options.mlf");
	}

	@Test
	public void levelPickerShowsUnlockedOrAllAndNewWhenEditing() throws Exception {
		// Row 2 holds the picker's buttons on every other column. Column 1 is the menu, and column
		// 5 is empty because only level 1 is unlocked with highestLevel 0.
		Level pick = cmd("show_lvl_pick<:>false", "Generic.mlf");
		assertEquals("main_menu", tile(pick, 1, 2).meta.get("cmd", ""));
		assertEquals("load_lvl_id<:>1<:>false", tile(pick, 3, 2).meta.get("cmd", ""));
		assertFalse(tile(pick, 5, 2) instanceof CmdTile);
		LD31.showlockedlvl = true;
		// With locked levels shown, the list reaches level 3 at column 7 and ends before column 9.
		pick = new Level(false, 0);
		assertEquals("load_lvl_id<:>3<:>false", tile(pick, 7, 2).meta.get("cmd", ""));
		assertFalse(tile(pick, 9, 2) instanceof CmdTile);
		LD31.showlockedlvl = false;
		// With the first argument true, column 3 offers level 4 and column 9 offers level 3.
		pick = new Level(true, 0);
		assertEquals("load_lvl_id<:>4<:>true", tile(pick, 3, 2).meta.get("cmd", ""));
		assertEquals("load_lvl_id<:>3<:>true", tile(pick, 9, 2).meta.get("cmd", ""));
	}

	@Test
	public void trapsZombiesPortalsAndSight() throws Exception {
		final Level one = cmd("load_lvl_id<:>1", "res/levels/1.mlf");
		// Tile (20, 13) of level 1 sends the player to the lose screen. The old level keeps no
		// Player.
		load(new Runnable() { public void run() { stepOn(one, 20, 13, false); } }, "res/ui/lose.mlf");
		assertNull(player(one));

		Level three = cmd("load_lvl_id<:>3", "res/levels/3.mlf");
		// Tile (5, 7) of level 3 moves the player to tile (14, 2), which is pixel (448, 72).
		stepOn(three, 5, 7, false);
		assertEquals(14 * 32, player(three).x, 0.01);
		assertEquals(2 * 32 + 8, player(three).y, 0.01);

		// zombie at tile (5, 1): the player at (1, 1) is in plain sight, at (15, 1) behind the wall in column 11
		Zombie z = new Zombie(5 * 32, 40, new TileMeta(""));
		Level sight = cmd("load_lvl_id<:>1", "res/levels/1.mlf");
		// The zombie is added straight to the entity list, bypassing the level file.
		sight.entities.add(z);
		assertSame(player(sight), sight.getVisibleEntity(z));
		player(sight).teleport(15 * 32, 40);
		assertNull(sight.getVisibleEntity(z));

		final Level two = cmd("load_lvl_id<:>2", "res/levels/2.mlf");
		load(new Runnable() { public void run() { stepOn(two, 19, 7, false); } }, "res/ui/lose.mlf");
		assertNull(player(two));
	}

	@Test
	public void finishUnlocksNextLevelAndLastShowsWin() throws Exception {
		final Level one = cmd("load_lvl_id<:>1", "res/levels/1.mlf");
		// E on tile (37, 19) finishes level 1, loads level 2 and raises highestLevel to 1.
		load(new Runnable() { public void run() { stepOn(one, 37, 19, true); } }, "res/levels/2.mlf");
		assertEquals(1, LD31.highestLevel);
		cmd("load_lvl_id<:>3", "res/levels/3.mlf");
		// next_lvl from level 3 leads to the win screen.
		cmd("next_lvl", "res/ui/win.mlf");
	}

	@Test
	public void pauseKeepsLevelAndRestartReloads() throws Exception {
		Level one = cmd("load_lvl_id<:>1", "res/levels/1.mlf");
		// togglePaused is private, so it is reached through reflection.
		final Method toggle = LD31.class.getDeclaredMethod("togglePaused");
		toggle.setAccessible(true);
		load(new Runnable() { public void run() {
			try { toggle.invoke(null); } catch (Exception e) { throw new RuntimeException(e); }
		} }, "res/ui/pause.mlf");
		// Unpausing must return the very same Level instance, while restart must build a new one
		// from the same file.
		LD31.runCmd("pause");
		assertSame(one, LD31.level);
		assertNotSame(one, cmd("restart", "res/levels/1.mlf"));
	}

	@Test
	public void optionsToggleResetAndSave() throws Exception {
		File config = new File("config.txt");
		// The existing config.txt is kept in memory and restored in finally. If there was none,
		// the file is deleted instead.
		byte[] kept = config.exists() ? Files.readAllBytes(config.toPath()) : null;
		try {
			new LD31().saveOptions();
			List<String> before = Files.readAllLines(config.toPath());
			LD31.runCmd("showlvlnum");
			LD31.runCmd("showlockedlvl");
			LD31.highestLevel = 2;
			// reset sets the highest level back, so the saved first line is "0" even though 2 was
			// set just before.
			cmd("reset", "res/ui/options.mlf");
			new LD31().saveOptions();
			List<String> after = Files.readAllLines(config.toPath());
			// Toggling showlvlnum again restores it for later tests.
			LD31.runCmd("showlvlnum");
			assertEquals(Arrays.asList("0", "" + !Boolean.parseBoolean(before.get(1)), "true", before.get(3)), after);
		} finally {
			if (kept != null) Files.write(config.toPath(), kept);
			else config.delete();
		}
	}

	/** A copy of level 1 in a temporary file, opened in the editor as a level file argument opens it. */
	Level editCopy(File f) throws Exception {
		// REPLACE_EXISTING is needed because tmp.newFile has already created the file.
		Files.copy(new File("res/levels/1.mlf").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		LD31.edit = true;
		// edit is set before the Level is built, and the Level is also stored as LD31.level.
		return LD31.level = new Level(f);
	}

	/** Holds a mouse button at (x, y) for one tick. */
	void hold(Level l, int button, int x, int y) {
		in.mouse(x, y);
		in.buttons.add(button);
		l.tick(in);
		// Clearing after the tick keeps the button held for that one tick only.
		in.buttons.clear();
	}

	/** Clicks the left mouse button at (x, y) for one tick. */
	void click(Level l, int x, int y) {
		in.mouse(x, y);
		in.clicks.add(Input.MOUSE_LEFT_BUTTON);
		// No clear is needed because isMousePressed removes the click when it is read.
		l.tick(in);
	}

	void press(Level l, int key) {
		in.pressed.add(key);
		l.tick(in);
	}

	@Test
	public void editorPlacesClearsAndSaves() throws Exception {
		File f = tmp.newFile();
		Level l = editCopy(f);
		// Pixel (357, 173) lies in tile (11, 5), since 357 / 32 = 11 and 173 / 32 = 5.
		hold(l, Input.MOUSE_LEFT_BUTTON, 11 * 32 + 5, 5 * 32 + 13);
		hold(l, Input.MOUSE_RIGHT_BUTTON, 20 * 32 + 5, 13 * 32 + 13);
		press(l, Input.KEY_2);
		in.mouse(40, 50);
		l.tick(in);
		hold(l, Input.MOUSE_RIGHT_BUTTON, 40, 50);
		hold(l, Input.MOUSE_LEFT_BUTTON, 300, 200);
		press(l, Input.KEY_S);

		Level back = new Level(f);
		assertTrue(tile(back, 11, 5) instanceof GrassTile);
		assertTrue(tile(back, 20, 13) instanceof GrassTile);
		assertTrue(tile(back, 31, 5) instanceof StoneWallTile);
		assertEquals(1, back.entities.size());
		assertEquals(300, player(back).x, 0.01);
		assertEquals(200, player(back).y, 0.01);

		// Only the world part after the marker is kept. The entity part is replaced with two
		// entries, and the reload must still yield one entity.
		String world = Level.readFile(f).split("<ENTER:WORLD>")[1];
		Files.write(f.toPath(), ("0 64 72 [] 1 96 104<ENTER:WORLD>" + world).getBytes());
		assertEquals(1, new Level(f).entities.size());
	}

	@Test
	public void tagEditorAddsSetsAndDeletesTags() throws Exception {
		Fonts.font = new UnicodeFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 20));
		File f = tmp.newFile();
		Level l = editCopy(f);
		// A middle-button hold on tile (5, 5) opens the tag editor for that tile.
		hold(l, Input.MOUSE_MIDDLE_BUTTON, 5 * 32 + 5, 5 * 32 + 13);
		assertTrue(l.isEditingMeta());
		l.tick(in);
		click(l, 900, 706);
		in.type("label");
		// A left-arrow key and then return go to each listener as keyReleased events.
		for (KeyListener k : in.listeners) { k.keyReleased(Input.KEY_LEFT, (char) 0); k.keyReleased(Input.KEY_RETURN, '\r'); }
		click(l, 1200, 704);
		click(l, 1000, 62);
		in.type("a b");
		l.tick(in);
		TileMeta meta = tile(l, 5, 5).meta;
		// The space in the value is saved as <_>.
		assertEquals("label=a<_>b", meta.getSaveString());
		click(l, 400, 400);
		l.tick(in);
		assertFalse(l.isEditingMeta());
		press(l, Input.KEY_S);
		// Reading the saved file back turns <_> into a space again.
		assertEquals("a b", tile(new Level(f), 5, 5).meta.get("label", ""));

		hold(l, Input.MOUSE_MIDDLE_BUTTON, 5 * 32 + 5, 5 * 32 + 13);
		click(l, 1254, 60);
		// meta is the same object the editor changes, so the delete click at (1254, 60) must leave
		// it empty.
		assertEquals("", meta.getSaveString());
	}
}
