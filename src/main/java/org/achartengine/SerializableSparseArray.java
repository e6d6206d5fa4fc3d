/*
 * Lets a SparseArray be saved with Java serialization by writing its entry count, then each key
 * and value in index order; reading back puts each pair into the array again.
 */
package org.achartengine;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableSparseArray<E> extends SparseArray<E> implements Serializable, Cloneable{
	
	private static final long serialVersionUID = 5676376026155390285L;

	@Override    
	public SerializableSparseArray<E> clone() {
        return  (SerializableSparseArray<E>) super.clone();        
    }

	/**
	 * SparseArray is not serializable, so its keys and values are written here as pairs.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The count goes first so readObject knows how many key and value pairs follow.
		out.writeInt(size());
		for (int i = 0; i < size(); i++) {
			out.writeInt(keyAt(i));
			out.writeObject(valueAt(i));
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The count is read once; a count of zero reads no pairs.
		for (int i = in.readInt(); i > 0; i--) {
			put(in.readInt(), (E) in.readObject());
		}
	}
}
