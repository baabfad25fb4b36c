/*
 * A named, concrete ArrayList of Serializable elements, so the list has its own class and
 * serialVersionUID. All three constructors pass straight to ArrayList's empty, copying and
 * capacity constructors.
 */
package ua.melrira.android.magazine.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Wrapper for ArrayList{Serializable}
 */
public class SerializableRecordCollection extends ArrayList<Serializable>
{

	private static final long serialVersionUID = -2065104365566421282L;

	public SerializableRecordCollection()
	{
		super();
	}

	public SerializableRecordCollection(Collection<? extends Serializable> collection)
	{
		super(collection);
	}

	public SerializableRecordCollection(int capacity)
	{
		super(capacity);
	}

}
