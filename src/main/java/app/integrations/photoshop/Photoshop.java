package app.integrations.photoshop;

import app.core.dynamicvar.DynamicGroup;
import app.core.dynamicvar.DynamicVar;
import app.core.dynamicvar.DynamicVarManager;
import app.frames.Messages;

/**
 * The Photoshop integration's dynamic variables: its connected state.
 */
public class Photoshop {

	// The connection to Photoshop is not part of this code, so it always reads false.
	public static void loadDynamicVars() {
		DynamicGroup group = new DynamicGroup("Photoshop");
		group.add(new DynamicVar("photoshop_connected", Messages.getString("DynamicVar.connected"), "${photoshop_connected}", DynamicVar.ValueType.BOOLEAN,
				() -> "false"));
		DynamicVarManager.get().register(group);
	}
}
