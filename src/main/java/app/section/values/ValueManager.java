package app.section.values;

import app.core.api.Api;
import app.core.dynamicvar.DynamicGroup;
import app.core.dynamicvar.DynamicVar;
import app.core.dynamicvar.DynamicVarManager;
import app.core.logging.Logger;
import app.frames.Messages;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The user's values, read from the plain file values.properties in the data folder
 * (value name = value), offered as the "Values" dynamic variables.
 */
public class ValueManager {

	private static ValueManager instance;

	private final Properties values = new Properties();

	private ValueManager() {
	}

	public static synchronized ValueManager get() {
		if (instance == null) {
			instance = new ValueManager();
		}
		return instance;
	}

	/**
	 * Reads the values file and registers a group with one variable per value. A missing file
	 * gives an empty group.
	 */
	public void loadDynamicVars() {
		File file = new File(Api.getBaseDir(), "values.properties");
		if (file.exists()) {
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				values.load(reader);
			} catch (IOException e) {
				Logger.get().logError("Values", "Could not read " + file + ": " + e.getMessage());
			}
		}

		DynamicGroup group = new DynamicGroup(Messages.getString("ValueManager.group_name"));
		for (String name : values.stringPropertyNames()) {
			String id = "value_" + name.replace(' ', '_');
			group.add(new DynamicVar(id, name, "${" + id + "}", DynamicVar.ValueType.TEXT, () -> values.getProperty(name, "")));
		}
		DynamicVarManager.get().register(group);
	}
}
