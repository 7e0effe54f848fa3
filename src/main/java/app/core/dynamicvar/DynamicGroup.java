package app.core.dynamicvar;

import app.core.dynamicvar.DynamicVar.TagOptionListener;

import java.util.ArrayList;
import java.util.function.Predicate;

import javafx.scene.control.Menu;

/**
 * A named group of dynamic variables and subgroups, shown as a submenu.
 */
public class DynamicGroup {

	private final String name;
	private final ArrayList<DynamicGroup> groups = new ArrayList<>();
	private final ArrayList<DynamicVar> vars = new ArrayList<>();

	public DynamicGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void add(DynamicGroup group) {
		groups.add(group);
	}

	public void add(DynamicVar var) {
		vars.add(var);
	}

	/**
	 * Whether a direct subgroup has exactly this name.
	 */
	public boolean hasGroupWithName(String groupName) {
		for (DynamicGroup group : groups) {
			if (group.getName().equals(groupName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the direct subgroups with exactly this name.
	 */
	public void removeGroup(String groupName) {
		groups.removeIf(group -> group.getName().equals(groupName));
	}

	/**
	 * Removes all variables and subgroups.
	 */
	public void clear() {
		groups.clear();
		vars.clear();
	}

	public ArrayList<DynamicGroup> getDynamicGroups() {
		return groups;
	}

	public ArrayList<DynamicVar> getDynamicVars() {
		return vars;
	}

	/**
	 * Replaces each code of this group's variables, and of its subgroups' variables, by the
	 * variable's current value ("" for a null value).
	 */
	public String format(String text) {
		for (DynamicVar var : vars) {
			if (text.contains(var.getCode())) {
				String value = var.getValue();
				text = text.replace(var.getCode(), value == null ? "" : value);
			}
		}
		for (DynamicGroup group : groups) {
			text = group.format(text);
		}
		return text;
	}

	/**
	 * Adds a submenu for each subgroup that has something to offer and an item for each variable
	 * that meets the criteria. Returns true when anything was added.
	 */
	public boolean addToMenu(Menu menu, TagOptionListener listener, DynamicVarCriteria criteria) {
		boolean added = false;
		for (DynamicGroup group : groups) {
			Menu subMenu = new Menu(group.getName());
			if (group.addToMenu(subMenu, listener, criteria)) {
				menu.getItems().add(subMenu);
				added = true;
			}
		}
		for (DynamicVar var : vars) {
			if (var.meetsCriteria(criteria)) {
				menu.getItems().add(var.getMenuItem(listener));
				added = true;
			}
		}
		return added;
	}

	/**
	 * The first variable with exactly this code, own variables first, then subgroups; null when
	 * none.
	 */
	public DynamicVar findDynamicVarByCode(String code) {
		return find(var -> var.getCode().equals(code));
	}

	/**
	 * The first variable with exactly this id, own variables first, then subgroups; null when
	 * none.
	 */
	public DynamicVar findDynamicVarById(String id) {
		return find(var -> var.getId().equals(id));
	}

	/**
	 * The first variable whose code starts with prefix and ends with postfix, own variables
	 * first, then subgroups; null when none.
	 */
	public DynamicVar findDynamicVarByCodePrefixAndPostfix(String prefix, String postfix) {
		return find(var -> var.getCode().startsWith(prefix) && var.getCode().endsWith(postfix));
	}

	private DynamicVar find(Predicate<DynamicVar> match) {
		for (DynamicVar var : vars) {
			if (match.test(var)) {
				return var;
			}
		}
		for (DynamicGroup group : groups) {
			DynamicVar var = group.find(match);
			if (var != null) {
				return var;
			}
		}
		return null;
	}
}
