/*
 * Holds one light, room or zone of a Hue bridge: its id, display name, type text and one of three
 * integer source-type constants. Static helpers turn those constants into localized labels and
 * back. toString returns the name so the object shows directly in lists, and compareTo orders
 * sources by lower-cased name.
 */
package app.integrations.hue;

import app.frames.Messages;
import app.utils.Tools;

public class HueSource implements Comparable<HueSource> {
	private String bridgeIp="";
	public String id;
	public String name;
	public String type;//Extended color light
	public int sourceType;//light, room or zone
	/**
	 * Default archetype, replaced only through setArchetype.
	 */
	private String archetype="classicbulb";//tunablewhite
	public static final int SOURCE_TYPE_LIGHT=1;
	public static final int SOURCE_TYPE_ROOM=2;
	public static final int SOURCE_TYPE_ZONE=3;

	public HueSource(String id, String name, String type, int sourceType) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.sourceType=sourceType;
	}

	public HueSource() {
		
	}

	public HueSource(String bridgeIp, String id, String name, String type,
			int sourceType) {
		this.bridgeIp=bridgeIp;
		this.id = id;
		this.name = name;
		this.type = type;
		this.sourceType = sourceType;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Any value other than the three constants yields an empty string.
	 */
	public static String getSourceTypeName(int sourceType) {
		switch (sourceType) {
		case SOURCE_TYPE_LIGHT:
			return Messages.getString("Option.Hue_type_light");
		case SOURCE_TYPE_ROOM:
			return Messages.getString("Option.Hue_type_room");
		case SOURCE_TYPE_ZONE:
			return Messages.getString("Option.Hue_type_zone");
		default:
			return "";
		}
	}
	
	/**
	 * Reverses getSourceTypeName by comparing str, ignoring case, with each localized label; str
	 * must not be null. Any unmatched text, such as "lamp", falls back to SOURCE_TYPE_LIGHT.
	 */
	public static int getSourceTypeByString(String str) {
		if (str.equalsIgnoreCase(Messages.getString("Option.Hue_type_light")))
			return SOURCE_TYPE_LIGHT;
		else if (str.equalsIgnoreCase(Messages.getString("Option.Hue_type_room")))
			return SOURCE_TYPE_ROOM;
		else if (str.equalsIgnoreCase(Messages.getString("Option.Hue_type_zone")))
			return SOURCE_TYPE_ZONE;
		return SOURCE_TYPE_LIGHT;
	}

	public String getArchetype() {
		return archetype;
	}

	public void setArchetype(String archetype) {
		this.archetype = archetype;
	}

	public String getBridgeIp() {
		return bridgeIp;
	}

	public void setBridgeIp(String bridgeIp) {
		this.bridgeIp = bridgeIp;
	}


	public String getName() {
		return name;
	}


	@Override
	public int compareTo(HueSource c) {
		// If either name is null or empty, the two sources compare as equal.
		if (Tools.isNullOrEmpty(name) || Tools.isNullOrEmpty(c.name))
			return 0;
		return this.name.toLowerCase().compareTo(c.name.toLowerCase());
	}
	
}
