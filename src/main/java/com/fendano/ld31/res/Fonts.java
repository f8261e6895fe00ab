package com.fendano.ld31.res;

import java.awt.Color;
import java.awt.Font;

import org.newdawn.slick.SlickException;
import org.newdawn.slick.UnicodeFont;
import org.newdawn.slick.font.effects.ColorEffect;
import org.newdawn.slick.font.effects.OutlineEffect;

public class Fonts {

	/**
	 * Fonts
	 */
	public static UnicodeFont font, font2, fontoutline;

	/**
	 * Load all the fonts
	 * @throws SlickException 
	 */
	public static void load() throws SlickException {
		// All three fonts use Tahoma, so text drawn before this runs has null fonts.
		font = load(new Font("Tahoma", Font.PLAIN, 20));
		font2 = load(new Font("Tahoma", Font.PLAIN, 16));
		fontoutline = loadOutline(new Font("Tahoma", Font.BOLD, 20));
	}

	/**
	 * Load a font and return UnicodeFont object
	 * @param font Font object
	 * @return Loaded UnicodeFont
	 * @throws SlickException 
	 */
	public static UnicodeFont load(Font font) throws SlickException {
		// Only ASCII glyphs are loaded, so other characters are not drawn.
		UnicodeFont res = new UnicodeFont(font);
		res.addAsciiGlyphs();
		// A ColorEffect is added because UnicodeFont draws nothing without at least one effect.
		res.getEffects().add(new ColorEffect());
		res.loadGlyphs();
		return res;
	}

	/**
	 * Load a font with a black outline and return UnicodeFont object
	 * @param font Font object
	 * @return Loaded UnicodeFont
	 * @throws SlickException 
	 */
	public static UnicodeFont loadOutline(Font font) throws SlickException {
		UnicodeFont res = new UnicodeFont(font);
		res.addAsciiGlyphs();
		res.getEffects().add(new ColorEffect());
		// The 1-pixel black outline is added after the color effect, in that order.
		res.getEffects().add(new OutlineEffect(1, Color.black));
		res.loadGlyphs();
		return res;
	}

}
