package org.achartengine;

import android.util.SparseArray;

import java.io.Serializable;

public class SerializableSparseArray<E> extends SparseArray<E> implements Serializable, Cloneable{
	
	private static final long serialVersionUID = 5676376026155390285L;

	@Override    
	public SerializableSparseArray<E> clone() {
        // The unchecked cast holds because cloning keeps this subclass as the runtime class.
        return  (SerializableSparseArray<E>) super.clone();        
    }
}
