/*
 * Keeps a static list of Hue bridges, rebuilt by loadHueEntities from two preference sources: a
 * pipe-joined list and a single IP/username pair. For each bridge it then fetches lights, groups
 * (split into rooms and zones) and scenes over the bridge's REST API. The URL helpers build every
 * request address from a bridge's IP and username. addBridge and removeBridgeWithIp edit the same
 * list, and saveBridges writes it back to preferences. The isUsed flag and its preference record
 * whether Hue has ever been set up. getStateStringOfGroup and setStateOfGroup capture and replay
 * per-light state for one group.
 */
package app.integrations.hue;

import app.core.logging.Logger;
import app.core.objects.IntStringPair;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.utils.HttpUtils;
import app.utils.ImagePool;
import app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhilipsHueApi {
	public static Image iconBridge;
	private static final String SEPARATOR_BRIDGE = "|";
	private static final String SEPARATOR_BRIDGE_REGEX = "\\|";
	/**
	 * Pairs each source-type constant with its localized label, in the order light, zone, room.
	 */
	public static final ArrayList<IntStringPair> sourceTypes = new ArrayList<>();
	static {
		sourceTypes.add(new IntStringPair(HueSource.SOURCE_TYPE_LIGHT, Messages.getString("Option.Hue_type_light")));
		sourceTypes.add(new IntStringPair(HueSource.SOURCE_TYPE_ZONE, Messages.getString("Option.Hue_type_zone")));
		sourceTypes.add(new IntStringPair(HueSource.SOURCE_TYPE_ROOM, Messages.getString("Option.Hue_type_room")));
	}

	public static ArrayList<PhilipsHueBridge> bridges=new ArrayList<>();
	/**
	 * Starts from the stored preference when the class loads; saveIsUsed updates flag and
	 * preference together.
	 */
	public static AtomicBoolean isUsed = new AtomicBoolean(PhilipsHueApi.isUsed());
	
public static final String getBaseUrl(PhilipsHueBridge bridge) {
	return "http://"+bridge.getIp()+"/";
}

public static final String getAuthUrl(PhilipsHueBridge bridge) {
	return getBaseUrl(bridge)+"api";
}

public static final String getBaseApiUserUrl(PhilipsHueBridge bridge) {
	return getBaseUrl(bridge)+"api/"+bridge.getUsername()+"/";
}

public static void load(Stage mainStage) {
	loadHueEntities();
	iconBridge = ImagePool.get().getImage("cat_hue.png", 16, 16);
}

public static void loadHueEntities() {
	
	// Cleared first so that calling this again reloads the bridges instead of appending
	// duplicates.
	bridges.clear();
	String bridgeData = Pref.get().getHueConnectedBridges();
	// The separator is escaped because "|" is a regex metacharacter; entries that fromString turns
	// into null are skipped.
	for (String bridgeString : bridgeData.split(SEPARATOR_BRIDGE_REGEX)) {
		PhilipsHueBridge bridge = PhilipsHueBridge.fromString(bridgeString);
		if (bridge != null)
			bridges.add(bridge);
	}
	
	//the bridge from the single bridge settings is added as one more bridge
	String ip = Pref.get().getHueBridgeIp();
	String username = Pref.get().getHueBridgeName();
	// The single-bridge pair is added only when both IP and username are non-blank, and it is not
	// checked against the IPs already in the list.
	if (!ip.trim().isEmpty() && !username.trim().isEmpty()) {
		PhilipsHueBridge newBridge = new PhilipsHueBridge();
		newBridge.setIp(ip);
		newBridge.setUsername(username);
		bridges.add(newBridge);
	}
	
	// Each bridge is queried in the order lights, groups, scenes. The counts are then logged, and
	// lights, rooms and zones are sorted by name through HueSource.compareTo; scenes are left
	// unsorted.
	for (PhilipsHueBridge bridge:bridges) {
		getLights(bridge);
		getGroups(bridge);
		getScenes(bridge);
		String log="Loaded ("+bridge.getLights().size()+") lights\n";
		log+="Loaded ("+bridge.getRooms().size()+") rooms\n";
		log+="Loaded ("+bridge.getZones().size()+") zones\n";
		log+="Loaded ("+bridge.getScenes().size()+") scenes";
		Logger.get().log("Philips Hue", StringUtils.padMultiline(log, 0, 44));
		Collections.sort(bridge.getLights());
		Collections.sort(bridge.getRooms());
		Collections.sort(bridge.getZones());
	}
	
	// Loading any bridge at all marks the integration as used.
	if (bridges.size()>0) {
		saveIsUsed();
	}
}
	


/**
 * Each entry is prefixed with the separator, and the leading one is then cut off: bridges A and B
 * give "|A|B", which becomes "A|B". An empty list stores an empty string.
 */
public static void saveBridges() {
	String saveString="";
	for (PhilipsHueBridge bridge : bridges) {
		String bridgeString = bridge.toString();
		saveString+=SEPARATOR_BRIDGE+bridgeString;
	}
	
	if (!saveString.trim().isEmpty())
		saveString = saveString.substring(SEPARATOR_BRIDGE.length());
	
	Pref.get().setHueConnectedBridges(saveString);
}


/**
 * Rejects a bridge whose IP matches an existing one, ignoring case. Nothing is saved here, so the
 * caller must call saveBridges to persist the change.
 */
public static boolean addBridge(PhilipsHueBridge bridge) {
	for (PhilipsHueBridge existingBridge : bridges) {
		if (existingBridge.getIp().equalsIgnoreCase(bridge.getIp()))
			return false;
	}
	bridges.add(bridge);
	return true;
}


public static PhilipsHueBridge getBridgeForIp(String ip) {
	for (PhilipsHueBridge existingBridge : bridges) {
		if (existingBridge.getIp().equalsIgnoreCase(ip))
			return existingBridge;
	}
	return null;
}


/**
 * Removes only the first bridge whose IP matches, then saves the list even when nothing was
 * removed.
 */
public static void removeBridgeWithIp(String ip) {
	int index=-1;
	for (int i=0; i<bridges.size(); i++) {
		PhilipsHueBridge bridge = bridges.get(i);
		if (bridge.getIp().equalsIgnoreCase(ip)) {
			index=i;
			break;
		}
	}
	if (index>=0)
		bridges.remove(index);
	saveBridges();
}


public static boolean hasBridgeWithIp(String ip) {
	for (PhilipsHueBridge existingBridge : bridges) {
		if (existingBridge.getIp().equalsIgnoreCase(ip))
			return true;
	}
	return false;
}


public static final String getLightsBaseUrl(PhilipsHueBridge bridge) {
	return getBaseApiUserUrl(bridge)+"lights";
}

public static String getGroupsBaseUrl(PhilipsHueBridge bridge) {
	return getBaseApiUserUrl(bridge)+"groups";
}

public static String getScenesBaseUrl(PhilipsHueBridge bridge) {
	return getBaseApiUserUrl(bridge)+"scenes";
}

/**
 * A single light takes new state at /lights/<id>/state.
 */
public static final String getSetLightStateUrl(PhilipsHueBridge bridge, String lightId) {
	return getLightsBaseUrl(bridge)+"/"+lightId+"/state";
}

/**
 * A group (room or zone) takes new state at /groups/<id>/action instead.
 */
public static final String getSetGroupStateUrl(PhilipsHueBridge bridge, String sourceId) {
	return getGroupsBaseUrl(bridge)+"/"+sourceId+"/action";
}

/**
 * Returns null when no bridge is loaded.
 */
public static PhilipsHueBridge getFirstBridge() {
	if (bridges.size()>0)
		return bridges.get(0);
	return null;
}

/**
 * An empty response is logged as "no lights", and a response of exactly "error" is logged as a
 * failure. Any other text is parsed as an object keyed by light id. Non-object values are skipped,
 * and a missing name or type is filled with a placeholder.
 */
private static void getLights(PhilipsHueBridge bridge) {
	if (bridge==null) return;
	String lightsJson = HttpUtils.doGetRequest(getLightsBaseUrl(bridge));
	if (lightsJson.trim().isEmpty()) {
		Logger.get().log("Philips Hue", "The Philips Hue bridge ("+bridge.getIp()+") does not have any lights");
		return;
	} else if (lightsJson.equalsIgnoreCase("error")) {
		Logger.get().logError("Philips Hue", "The Philips Hue bridge ("+bridge.getIp()+") cannot be parsed due to an error: "+lightsJson);
		return;
	}
	
	JSONObject lights = new JSONObject(lightsJson);
	Iterator<String> it = lights.keys();
	while (it.hasNext()) {
		String key = it.next();
		if(lights.get(key) instanceof JSONObject){
			String name = ((JSONObject) lights.get(key)).optString("name", "Unknown name");
			String type = ((JSONObject) lights.get(key)).optString("type", "Unknown Type");
			HueSource light = new HueSource(key, name, type, HueSource.SOURCE_TYPE_LIGHT);
			bridge.addLight(light);
		}
	}
}



/**
 * The groups endpoint returns rooms and zones together, so each entry is sorted by its "type"
 * field; entries of any other type are ignored.
 */
private static void getGroups(PhilipsHueBridge bridge){
	if (bridge==null) {
		Logger.get().logError("Philips Hue", "The selected bridge does not appear to exist anymore. Cannot load groups (Zones and Rooms).");
		return;
	}
	
	String roomsJson = HttpUtils.doGetRequest(getGroupsBaseUrl(bridge));
	if (roomsJson.trim().isEmpty()) {
		Logger.get().log("Philips Hue", "The Philips Hue bridge ("+bridge.getIp()+") does not have any groups");
		return;
	} else if (roomsJson.equalsIgnoreCase("error")) {
		Logger.get().logError("Philips Hue", "The Philips Hue bridge ("+bridge.getIp()+") cannot be parsed due to an error: "+roomsJson);
		return;
	}
	
	JSONObject rooms = new JSONObject(roomsJson);
	Iterator<String> it = rooms.keys();
	while (it.hasNext()) {
		String key = it.next();
		if(rooms.get(key) instanceof JSONObject){
			String name = ((JSONObject) rooms.get(key)).optString("name", "Unknown name");
			String type = ((JSONObject) rooms.get(key)).optString("type", "Unknown Type");
			if (type.equalsIgnoreCase("Room")) {
				HueSource room = new HueSource(key, name, type, HueSource.SOURCE_TYPE_ROOM);
				bridge.addRoom(room);
			}
			if (type.equalsIgnoreCase("Zone")) {
				HueSource zone = new HueSource(key, name, type, HueSource.SOURCE_TYPE_ZONE);
				bridge.addZone(zone);
			}
		}
	}
}

/**
 * Each object-valued entry becomes a HueScene, with its key as the id. The whole parsed response
 * is also printed to standard output.
 */
private static void getScenes(PhilipsHueBridge bridge){
	if (bridge==null) {
		Logger.get().logError("Philips Hue", "The selected bridge does not appear to exist anymore. Cannot load groups (Zones and Rooms).");
		return;
	}
	
	String scenesJson = HttpUtils.doGetRequest(getScenesBaseUrl(bridge));
	if (scenesJson.trim().isEmpty()) {
		Logger.get().log("Philips Hue", "The Philips Hue bridge ("+bridge.getIp()+") does not have any scenes");
		return;
	} else if (scenesJson.equalsIgnoreCase("error")) {
		Logger.get().logError("Philips Hue", "The Philips Hue bridge ("+bridge.getIp()+") cannot be parsed due to an error: "+scenesJson);
		return;
	}
	
	JSONObject scenes = new JSONObject(scenesJson);
	System.out.println(scenes.toString());
	Iterator<String> it = scenes.keys();
	while (it.hasNext()) {
		String key = it.next();
		if(scenes.get(key) instanceof JSONObject){
			HueScene scene = HueScene.fromJson((JSONObject)scenes.get(key), key);
			bridge.addScene(scene);
		}
	}
}

/**
 * Reads the preference on every call, rather than the in-memory isUsed flag.
 */
public static boolean isUsed() {
	return Pref.get().isHueUsed();
}


public static void saveIsUsed() {
	// The preference is written only on the first change from false to true.
	if (!isUsed.get()) {
		isUsed.set(true);
		Pref.get().setHueUsed(true);
	}
}


/**
 * True if the preference says Hue is used or if at least one bridge is loaded.
 */
public static boolean isSetupByUser() {
	if (PhilipsHueApi.isUsed())
		return true;
	
	if (bridges.size()>0)
		return true;
	
	return false;
}


/**
 * Searches bridges in list order and, within each bridge, lights, then rooms, then zones,
 * comparing ids without regard to case. The first match wins, so if a light and a group share an
 * id, the light is returned.
 */
public static HueSource getSourceFromId(String currentSourceId) {
	for (PhilipsHueBridge bridge:bridges) {
		for (HueSource source : bridge.getLights())
			if (source.id.equalsIgnoreCase(currentSourceId))
				return source;
		for (HueSource source : bridge.getRooms())
			if (source.id.equalsIgnoreCase(currentSourceId))
				return source;
		for (HueSource source : bridge.getZones())
			if (source.id.equalsIgnoreCase(currentSourceId))
				return source;
	}
	return null;
}


/**
 * Reads the group's member ids, then fetches each light separately and builds a JSON object
 * mapping each light id to a trimmed state. That output is the format setStateOfGroup reads back.
 * A group response without "lights" gives "{}".
 */
public static String getStateStringOfGroup(PhilipsHueBridge bridge, String groupId) {
	Logger.get().log("Philips Hue", "The Philips Hue bridge ("+bridge.getIp()+") cannot find lights for group id: "+groupId);
	String result = HttpUtils.doGetRequest(getGroupsBaseUrl(bridge)+"/"+groupId);
	JSONObject groupJson = new JSONObject(result);
	
	if(groupJson.has("lights")){
		JSONArray lights = groupJson.getJSONArray("lights");
		JSONObject lightStates = new JSONObject();
		
		for(int i = 0; i < lights.length(); i++){
			String lightId = lights.getString(i);
			
			String lightStateString = HttpUtils.doGetRequest(getLightsBaseUrl(bridge)+"/"+lightId);
			JSONObject lightJson = new JSONObject(lightStateString);
			
			if(lightJson.has("state")){
				
				JSONObject lightState = lightJson.getJSONObject("state");
				// select only state data we want: on, hue, ... etc
				JSONObject reorderedState = new JSONObject();
				// "on" and "bri" are read unconditionally, and JSONObject.get throws if either key
				// is absent. "hue" and "sat" are copied only when present, since lights without
				// colour lack them.
				reorderedState.put("on", lightState.get("on"));
				reorderedState.put("bri", lightState.get("bri"));
				if (lightState.has("hue"))
				reorderedState.put("hue", lightState.get("hue"));
				if (lightState.has("sat"))
				reorderedState.put("sat", lightState.get("sat"));
				// Saved with a transition time of zero; setStateOfGroup replaces it when the state
				// is replayed.
				reorderedState.put("transitiontime", 0);
				lightStates.put(lightId, reorderedState);
			}else{
				Logger.get().logError("Philips Hue", "Light in group does not have a state (lightid="+lightId+")");
			}
		}
		return lightStates.toString();
	}
	Logger.get().logError("Philips Hue", "The Philips Hue bridge ("+bridge.getIp()+") cannot find lights for group id: "+groupId);
	return "{}";
}


/**
 * jsonString must map each light id to a state object, as getStateStringOfGroup produces;
 * getJSONObject throws on any other value. Each light is restored with its own PUT, and groupId
 * appears only in the log.
 */
public static void setStateOfGroup(PhilipsHueBridge bridge, String groupId, String jsonString, int transitionTime) {
	JSONObject lightStates = new JSONObject(jsonString);
	for (String lightId : lightStates.keySet()) {
		JSONObject stateJson = lightStates.getJSONObject(lightId);
		stateJson.put("transitiontime", transitionTime); //overwrite previous time with the incoming time
		Logger.get().log("Philips Hue", "Restoring from group ("+groupId+") light: " + lightId +" with state: " + stateJson.toString());
		HttpUtils.doPutRequest(getSetLightStateUrl(bridge, lightId), stateJson.toString());
	}
	
}
}
