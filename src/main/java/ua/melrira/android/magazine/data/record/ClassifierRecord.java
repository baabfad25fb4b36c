/*
 * Pairs a Long classifier key with its XML DOM Node, and can carry an optional Bundle of extras
 * that stays null until setExtras is called.
 */
package ua.melrira.android.magazine.data.record;

import android.os.Bundle;

import java.io.Serializable;

import org.w3c.dom.Node;

import ua.melrira.android.magazine.data.Identified;

public class ClassifierRecord extends Identified<Long, Node> implements Serializable{

	private static final long serialVersionUID = 3790428703368407937L;

	private Bundle extras = null;

	public ClassifierRecord(Long key, Node value) {
		super(key, value);
	}
	
	public Bundle getExtras(){ 
		return extras; 
	}
	
	public void setExtras(Bundle extras){
		this.extras = extras;
	}

}
