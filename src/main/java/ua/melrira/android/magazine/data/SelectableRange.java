package ua.melrira.android.magazine.data;

import java.io.Serializable;

/**
 * A range between two selectable bounds.
 */
public class SelectableRange<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private T from;
	private T to;

	public SelectableRange(T from, T to) {
		this.from = from;
		this.to = to;
	}

	public T getFrom() {
		return from;
	}

	public void setFrom(T from) {
		this.from = from;
	}

	public T getTo() {
		return to;
	}

	public void setTo(T to) {
		this.to = to;
	}
}
