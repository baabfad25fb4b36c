/*
 * Pairs an advert's String key with its XML DOM Node, and is declared Serializable for Java
 * serialization.
 */
package ua.melrira.android.magazine.data.record;

import java.io.Serializable;

import org.w3c.dom.Node;

import ua.melrira.android.magazine.data.Identified;

public class AdvertRecord extends Identified<String, Node> implements Serializable{

	private static final long serialVersionUID = -1768494257601412519L;

	public AdvertRecord(String key, Node value) {
		super(key, value);
	}

}
