/*
 * Key-value metadata for a tile, parsed from and saved to a "name=value<&>name=value" string.
 * Spaces in values are stored as "<_>" and turned back into spaces when read.
 */
package com.fendano.ld31.tiles;

import java.util.ArrayList;

public class TileMeta {

	private ArrayList<MetaTag> tags = new ArrayList<MetaTag>();

	public TileMeta(String s) {
		String[] splt = s.split("<&>");
		for(int i = 0; i < splt.length; i++) {
			// Segments without "=" are dropped.
			if(splt[i].contains("=")) {
				tags.add(new MetaTag(splt[i]));
			}
		}
	}

	public MetaTag[] getTags() {
		// Returns a new array that holds the same MetaTag objects as this list.
		return tags.toArray(new MetaTag[0]);
	}

	public String get(String tag, String defaultValue) {
		MetaTag res = get(tag);
		if(res != null) return res.getValue();
		return defaultValue;
	}

	public MetaTag get(String tag) {
		for(int i = 0; i < tags.size(); i++) {
			// Names match without regard to case and the first match wins, so a later duplicate is
			// never returned.
			if(tags.get(i).getName().equalsIgnoreCase(tag)) return tags.get(i);
		}
		return null;
	}
	
	public void add(String id) {
		tags.add(new MetaTag(id, ""));
	}
	
	public String getSaveString() {
		String res = "";
		for(int i = 0; i < tags.size(); i++) {
			// Writes the raw value with "<_>" still in it, so reloading the string restores the
			// same tags.
			res+=tags.get(i).getName()+"="+tags.get(i).value;
			if(i < tags.size()-1) res+="<&>";
		}
		return res;
	}
	
	public void deleteTag(int index) {
		tags.remove(index);
	}

	public class MetaTag {

		private String name;
		private String value;

		public MetaTag(String orig) {
			// Everything after the first "=" is rejoined, so "cmd=a=b" gives the value "a=b";
			// split drops trailing empty parts, so "k=a=" gives "a".
			String[] splt = orig.split("=");
			name = splt[0];
			value = "";
			for(int i = 1; i < splt.length; i++) {
				value+=splt[i];
				if(i < splt.length-1) value += "=";
			}
		}

		public MetaTag(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value.replace("<_>", " ");
		}

		public void setValue(String value) {
			this.value = value.replace(" ", "<_>");
		}

	}

}
