package app.integrations.xsplit;

import app.core.dynamicvar.DynamicGroup;
import app.core.dynamicvar.DynamicVar;
import app.core.dynamicvar.DynamicVarManager;
import app.frames.Messages;

/**
 * The XSplit integration's dynamic variables: its connected state.
 */
public class XSplitApi {

	// The connection to XSplit is not part of this code, so it always reads false.
	public static void loadDynamicVars() {
		DynamicGroup group = new DynamicGroup("XSplit");
		group.add(new DynamicVar("xsplit_connected", Messages.getString("DynamicVar.connected"), "${xsplit_connected}", DynamicVar.ValueType.BOOLEAN,
				() -> "false"));
		DynamicVarManager.get().register(group);
	}
}
