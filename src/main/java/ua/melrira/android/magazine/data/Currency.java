/*
 * Holds a serializable currency record: a numeric id, a display title and a transliterated code.
 * Money reads the code to decide where the title goes relative to the amount.
 */
package ua.melrira.android.magazine.data;

import java.io.Serializable;

public class Currency implements Serializable {

	private static final long serialVersionUID = 7807157032807217872L;

	private long id;
	private String title;
	private String translit;

	public Currency(long id, String title, String translit) {
		this.id = id;
		this.title = title;
		this.translit = translit;
	}

	//
	// Getters
	//

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTranslit() {
		return translit;
	}

}
