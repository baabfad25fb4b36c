/*
 * Reads and writes one SerializableRecordCollection per file with Java serialization, buffered at
 * 20000 bytes. Subclasses name the file through getFileName and may move it by overriding getFile;
 * the default is the external cache directory. Every I/O or class failure surfaces as
 * SerializableRecordCollectionStorageException.
 */
package ua.melrira.android.magazine.storage;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.List;

import ua.melrira.android.magazine.data.SerializableRecordCollection;
import ua.melrira.android.magazine.utils.MyLog;

public abstract class SerializableRecordCollectionStorage {
	/**
	 * The JDK classes that the records hold; with the app's own classes, the only ones read back.
	 */
	private static final List<String> READABLE_JDK_CLASSES = Arrays.asList("java.util.ArrayList", "java.lang.Enum",
			"java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Float");

	protected Context context;
	
	public SerializableRecordCollectionStorage(Context context) {
		this.context = context;
	} 
	
	/**
	 * Missing, corrupt or unreadable files all end in
	 * SerializableRecordCollectionStorageException; the input stream is closed in the finally
	 * whether or not reading succeeds.
	 */
	public SerializableRecordCollection readSerializableRecordCollection() throws SerializableRecordCollectionStorageException {
		File f = getFile();
		MyLog.v("VLA, readSerializableRecordCollection()", "f = " + f);

		SerializableRecordCollection collection;
		try {
			FileInputStream fis = new FileInputStream(f);
			try {
				// The file lies on shared storage, where another app may put other classes in it.
				ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(fis, 20000)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Any class outside the app's package tree and the listed JDK classes is
						// refused before it is loaded; the InvalidClassException is an
						// IOException, so the last catch wraps it.
						if (!desc.getName().startsWith("ua.melrira.android.magazine.") && !READABLE_JDK_CLASSES.contains(desc.getName()))
							throw new InvalidClassException(desc.getName(), "not a record class");
						return super.resolveClass(desc);
					}
				};
				// The file must hold a single SerializableRecordCollection as its first object.
				collection = (SerializableRecordCollection)ois.readObject();
			} catch (ClassNotFoundException e){
				throw new SerializableRecordCollectionStorageException(e);
			} finally {
				fis.close();
			}
		} catch (StreamCorruptedException e1) {
			MyLog.v("VLA, readSerializableRecordCollection()", "StreamCorruptedException");
			throw new SerializableRecordCollectionStorageException(e1);
		} catch (FileNotFoundException e) {
			MyLog.v("VLA, readSerializableRecordCollection()", "FileNotFoundException");
			throw new SerializableRecordCollectionStorageException(e);
		} catch (IOException e) {
			MyLog.v("VLA, readSerializableRecordCollection()", "IOException");
			throw new SerializableRecordCollectionStorageException(e);
		}
		
		return collection;
	}
	
	public void writeSerializableRecordCollection(SerializableRecordCollection collection) throws SerializableRecordCollectionStorageException {
		File f = getFile();
		// Creates the target directory if needed, so a first write on fresh storage can open the
		// file.
		f.getParentFile().mkdirs();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f), 20000));
			try {
				oos.writeObject(collection);
				oos.flush();
			} finally {
				oos.close();
			}
		} catch (FileNotFoundException e) {
			throw new SerializableRecordCollectionStorageException(e);
		} catch (IOException e) {
			throw new SerializableRecordCollectionStorageException(e);
		}
	}

	public abstract String getFileName();
	
	/**
	 * Default location in the external cache directory; subclasses that override this keep their
	 * files elsewhere.
	 */
	protected File getFile() {
		MyLog.v("SerializableRecordCollectionStorage", "getFile()");
		return new File(new StorageLocation(context).getMyExternalStorageCacheDir(), getFileName());
	} 
}
