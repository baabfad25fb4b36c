/*
 * Mutable generic pair that ties a key of any type to a data value, with getters and setters for
 * both.
 */
package ua.melrira.android.magazine.data;

public class Identified<KeyType, DataType> {

	private KeyType id;
	private DataType data;

	public Identified(KeyType id, DataType data) {
		this.id = id;
		this.data = data;
	}

	public KeyType getId() {
		return id;
	}

	public void setId(KeyType id) {
		this.id = id;
	}

	public DataType getData() {
		return data;
	}

	public void setData(DataType data) {
		this.data = data;
	}
}
