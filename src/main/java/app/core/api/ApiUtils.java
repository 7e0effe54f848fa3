/*
 * Builds one group of dynamic variables for the app's version and data folder and registers it
 * with DynamicVarManager. Each variable reads its value from a supplier whenever codes are
 * replaced.
 */
package app.core.api;

import app.core.MainJavaFXApp;
import app.core.dynamicvar.DynamicGroup;
import app.core.dynamicvar.DynamicVar;
import app.core.dynamicvar.DynamicVarManager;
import app.frames.Messages;

/**
 * The app's own values as dynamic variables: its version and its data folder.
 */
public class ApiUtils {

	public static void loadDynamicVars() {
		DynamicGroup group = new DynamicGroup(Messages.getString("ApiUtils.group_name"));
		group.add(new DynamicVar("app_version", Messages.getString("ApiUtils.var_app_version"), "${app_version}",
				DynamicVar.ValueType.TEXT, () -> MainJavaFXApp.currentVersion.getUserFriendlyVersionString()));
		// Calls getBaseDir on every read, so the folder is created again if it was deleted.
		group.add(new DynamicVar("app_data_folder", Messages.getString("ApiUtils.var_app_data_folder"), "${app_data_folder}",
				DynamicVar.ValueType.TEXT, Api::getBaseDir));
		DynamicVarManager.get().register(group);
	}
}
