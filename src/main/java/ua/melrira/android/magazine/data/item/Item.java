/*
 * Abstract selectable value that each subclass must be able to turn into a Surrogate through
 * getSurrogate.
 */
package ua.melrira.android.magazine.data.item;

import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.Surrogate;

public abstract class Item<T> extends SelectableValue<T> {
    public Item(Type type,
                T value) {
        super(type, value);
    }

    public Item() {
		super();
	}

	public abstract Surrogate getSurrogate();

	private static final long serialVersionUID = -2462963110769126198L;
}
