/*
 * Runs the game window and serves as a global controller: static fields hold the current level,
 * pause and edit state, and options that are read from config.txt at start and written back on
 * exit. Levels and menus load from .mlf files on background threads, and update skips ticking the
 * level while a load is running. Navigation goes through text commands given to runCmd, which
 * splits each one on "<:>" into a name and its arguments.
 */
package com.fendano.ld31;

import com.fendano.ld31.res.Fonts;
import com.fendano.ld31.tiles.Images;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Formatter;
import java.util.Scanner;

import javax.swing.JOptionPane;

import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.BasicGame;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;

public class LD31 extends BasicGame {

	public static final int WIDTH = 1280, HEIGHT = 720;
	
    public LD31() {
        super("Zombie Maze Escape");
    }

    public static boolean edit = false;
    private static boolean levelLoading = false, paused, pausedEdit, exit;
    private static Level pausedLvl;
    private static int lvlCode;
    public static int highestLevel = 0;
    private static boolean fullscreen, showlvlnum = true;
    public static boolean showlockedlvl = false;
    
    private static GameContainer gc;
    public static Level level;
    
    /**
     * Config values are read in a fixed order; if the file is missing or a read fails, the
     * remaining fields keep their defaults. A command-line path opens that level in edit mode, and
     * init loads the main menu only when no level is set yet.
     */
    public static void main(String[] args) {
        try {
        	try (Scanner s = new Scanner(new File("config.txt"))) { //closed also when a read fails
	        	highestLevel = s.nextInt();
	        	showlvlnum = s.nextBoolean();
	        	showlockedlvl = s.nextBoolean();
	        	fullscreen = s.nextBoolean();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	if (args.length > 0) {
        		loadLevel(args[0]);
        		edit = true;
        	}
            AppGameContainer cont = new AppGameContainer(new LD31());
            cont.setDisplayMode(WIDTH, HEIGHT, fullscreen);
            cont.setVSync(true);
            // With equal minimum and maximum, each logic update covers 8 ms.
            cont.setMaximumLogicUpdateInterval(8);
            cont.setMinimumLogicUpdateInterval(8);
            cont.setAlwaysRender(true);
            cont.start();
        } catch (Exception e) {
            e.printStackTrace();    
        }
    }
    
    @Override
    public void render(GameContainer gc, Graphics g) throws SlickException {
    	g.setAntiAlias(false);
    	if (level != null) level.render(g);
        // Shows lvlCode inside a level, or highestLevel when lvlCode is not positive; the backing
        // box is 4 px wider than the text and ends 8 px from the right edge.
        if (showlvlnum && !edit) {
        	if (lvlCode > 0) {
	        	int txtWidth = Fonts.font2.getWidth(""+lvlCode);
	        	g.setColor(new Color(0, 0, 0, 100));
	        	g.fillRect(WIDTH-12-txtWidth, 690, 2+txtWidth+2, 20);
	            Fonts.font2.drawString(WIDTH-10-txtWidth, 690, ""+lvlCode);
        	} else {
        		String disp = "Highest Level: "+highestLevel;
        		if (showlockedlvl) disp += " (All Shown)";
	        	int txtWidth = Fonts.font2.getWidth(disp);
	        	g.setColor(new Color(0, 0, 0, 100));
	        	g.fillRect(WIDTH-12-txtWidth, 690, 2+txtWidth+2, 20);
	            Fonts.font2.drawString(WIDTH-10-txtWidth, 690, disp);
        	}
        	
        }
    }

    @Override
    public void init(GameContainer gc) throws SlickException {
    	Fonts.load();
    	Images.load();
    	try {
    		if (level == null) level = new Level(new File("res/ui/mainmenu.mlf"));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    @Override
    public void update(GameContainer gc, int delta) throws SlickException {
        Input in = gc.getInput();
        LD31.gc = gc;
        // Skips ticking while a load thread may be replacing the level.
        if (!levelLoading) level.tick(in);

        if (in.isKeyPressed(Input.KEY_ESCAPE))  togglePaused();
        // P toggles edit mode only when a level exists, no load is running, and isEditingMeta
        // returns false.
        if (in.isKeyPressed(Input.KEY_P) && (level != null & !levelLoading) && !level.isEditingMeta()) edit=!edit;
        if (exit) {
        	saveOptions();
        	gc.exit();
        }
    }

    /**
     * For example, "load_lvl_id<:>3<:>true" sets lvlCode to 3, loads res/levels/3.mlf and turns
     * edit mode on.
     */
    public static void runCmd(String cmdText) {
    	String[] cmd = cmdText.split("<:>");
    	if (cmd[0].equals("next_lvl")) {
    		// Finishing the level just above highestLevel unlocks it: with highestLevel 2 and
    		// lvlCode 3, highestLevel becomes 3.
    		if (highestLevel == lvlCode-1) {
    			highestLevel++;
    		}
    		// With 5 files in res/levels, lvlCode 5 gives 6 < 6, which is false, so the win screen
    		// loads.
    		if (lvlCode+1 < (new File("res/levels").listFiles().length+1)) {
    			runCmd("load_lvl_id<:>"+(lvlCode+1));
    		} else {
    			loadLevel("res/ui/win.mlf");
    		}
    	} else if (cmd[0].equals("load_lvl_id")) {
    		lvlCode = Integer.parseInt(cmd[1]);
    		loadLevel("res/levels/"+cmd[1]+".mlf");
    		if (cmd.length > 2) edit = Boolean.parseBoolean(cmd[2]);
    		else edit = false;
    	} else if (cmd[0].equals("main_menu")) {
    		lvlCode = 0;
    		paused = false;
    		loadLevel("res/ui/mainmenu.mlf");
    	} else if (cmd[0].equals("fail")) {
    		paused = false;
    		loadLevel("res/ui/lose.mlf");
    	} else if (cmd[0].equals("show_lvl_pick")) {
    		loadLevel(Boolean.parseBoolean(cmd[1]));
    	} else if (cmd[0].equals("restart")) {
    		loadLevel("res/levels/"+lvlCode+".mlf");
    		paused = false;
    	} else if (cmd[0].equals("pause")) {
    		// Only unpauses; it does nothing when the game is not paused.
    		if (paused) togglePaused();
    	} else if (cmd[0].equals("load_lvl")) {
    		loadLevel(cmd[1]);
    	} else if (cmd[0].equals("exit")) {
    		exit = true;
    	} else if (cmd[0].equals("fullscreen")) {
    		fullscreen = !fullscreen;
			try {
				gc.setFullscreen(fullscreen);
			} catch (SlickException e) {
				e.printStackTrace();
			}
    	} else if (cmd[0].equals("showlvlnum")) {
    		showlvlnum = !showlvlnum;
    	} else if (cmd[0].equals("showlockedlvl")) {
    		showlockedlvl = !showlockedlvl;
    	} else if (cmd[0].equals("reset")) {
    		highestLevel = 0;
    		loadLevel("res/ui/options.mlf");
    	} else {
    		System.out.println("Unknown Command: "+cmdText);
    	}
    }
    
    /**
     * Pausing saves the level and edit flag and loads the pause menu; unpausing puts them back
     * without reloading, so the level keeps its state.
     */
    private static void togglePaused() {
        if (paused) {
        	level = pausedLvl;
        	edit = pausedEdit;
        } else {
        	pausedEdit = edit;
        	edit = false;
            pausedLvl = level;
            loadLevel("res/ui/pause.mlf");
        }
        paused = !paused;
    }

    /**
     * Builds the level on a new thread and stores it in the static field when done; any call made
     * during a load returns at once. If loading fails, a dialog is shown and the previous level
     * stays.
     */
    public static void loadLevel(final String name) {
        if (levelLoading) return; 
        levelLoading = true; //set before the thread starts, so a second call is ignored
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    level = new Level(new File(name));
                } catch (Exception e) {
                	levelLoading = false;
                    JOptionPane.showMessageDialog(null,"Error Loading Level: "+e.toString(),name,JOptionPane.ERROR_MESSAGE);
                    e.printStackTrace();
                }
                levelLoading = false;
            }
        }).start();
    }
    
    /**
     * Same flow as the file overload, but builds the level-select screen with Level(edit, 0).
     */
    public static void loadLevel(final boolean edit) {
        if (levelLoading) return; 
        levelLoading = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    level = new Level(edit, 0);
                } catch (Exception e) {
                	levelLoading = false;
                    JOptionPane.showMessageDialog(null,"Error Loading Level: "+e.toString(),"Level Select",JOptionPane.ERROR_MESSAGE);
                    e.printStackTrace();
                }
                levelLoading = false;
            }
        }).start(); 
    }
    
    /**
     * Writes one value per line, in the order main reads them.
     */
    public void saveOptions() {
    	try {
			Formatter f = new Formatter(new File("config.txt"));
			f.format("%s\n", highestLevel);
			f.format("%s\n", showlvlnum);
			f.format("%s\n", showlockedlvl);
			f.format("%s\n", fullscreen);
			f.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

    }
    
    /**
     * Saves options when the window closes, and returns true so that it closes.
     */
    public boolean closeRequested() {
        saveOptions();
        return true;
    }
}
