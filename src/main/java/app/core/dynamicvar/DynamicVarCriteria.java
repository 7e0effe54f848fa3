package app.core.dynamicvar;

import app.core.dynamicvar.DynamicVar.ValueType;

/**
 * The value types a menu of dynamic variables offers.
 */
public class DynamicVarCriteria {

	private final ValueType[] types;

	public DynamicVarCriteria(ValueType... types) {
		this.types = types;
	}

	public boolean accepts(ValueType type) {
		for (ValueType t : types) {
			if (t == type) {
				return true;
			}
		}
		return false;
	}
}
