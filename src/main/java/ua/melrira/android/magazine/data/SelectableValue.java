package ua.melrira.android.magazine.data;

import java.io.Serializable;

/**
 * A value that the user can select: either a concrete value or one of the special choices of
 * Type ("any", the lower or upper end of a list, ...).
 */
public class SelectableValue<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Type {
		UNDEFINED, ANY, CONCRETE_VALUE, LOW, HIGH, JUST_BELOW_MIN, JUST_ABOVE_MAX
	}

	private Type type = Type.UNDEFINED;
	private T value;

	public SelectableValue() {
	}

	public SelectableValue(Type type, T value) {
		this.type = type;
		this.value = value;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
