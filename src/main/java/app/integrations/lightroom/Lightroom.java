package app.integrations.lightroom;

import app.core.dynamicvar.DynamicGroup;
import app.core.dynamicvar.DynamicVar;
import app.core.dynamicvar.DynamicVarManager;
import app.frames.Messages;

/**
 * The Lightroom integration's dynamic variables: its connected state.
 */
public class Lightroom {

	// The connection to Lightroom is not part of this code, so it always reads false.
	public static void loadDynamicVars() {
		DynamicGroup group = new DynamicGroup("Lightroom");
		group.add(new DynamicVar("lightroom_connected", Messages.getString("DynamicVar.connected"), "${lightroom_connected}", DynamicVar.ValueType.BOOLEAN,
				() -> "false"));
		DynamicVarManager.get().register(group);
	}
}
