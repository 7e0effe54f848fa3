package app.integrations.slobs.v2;

import app.core.dynamicvar.DynamicGroup;
import app.core.dynamicvar.DynamicVar;
import app.core.dynamicvar.DynamicVarManager;
import app.frames.Messages;

/**
 * The Streamlabs OBS integration's dynamic variables: its connected state.
 */
public class StreamlabsOBS {

	// The connection to Streamlabs OBS is not part of this code, so it always reads false.
	public static void loadDynamicVars() {
		DynamicGroup group = new DynamicGroup("Streamlabs OBS");
		group.add(new DynamicVar("slobs_connected", Messages.getString("DynamicVar.connected"), "${slobs_connected}", DynamicVar.ValueType.BOOLEAN,
				() -> "false"));
		DynamicVarManager.get().register(group);
	}
}
