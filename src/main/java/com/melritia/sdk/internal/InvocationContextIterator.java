/*
 * Walks an array held in an InvocationContext by index. The size is fetched once at construction,
 * and each next call returns the getIndex context for the following position. Removal is not
 * supported.
 */
package com.melritia.sdk.internal;

import java.util.Iterator;

class InvocationContextIterator implements Iterator<InvocationContext> {

    int position;
    int arraySize;
    InvocationContext current;

    InvocationContext _arrayAsInvocationContext;

    InvocationContextIterator(InvocationContext arrayAsInvocationContext) {
        _arrayAsInvocationContext = arrayAsInvocationContext;
        position = 0;
        // The size result is cast to Integer and read only once.
        arraySize = (Integer) _arrayAsInvocationContext.getSize().execute().getValue();
    }

    @Override
    public boolean hasNext() {
        return position < arraySize;
    }

    @Override
    public InvocationContext next() {
        return _arrayAsInvocationContext.getIndex(position++);
    }

    @Override
    public void remove() {
        throw new java.lang.UnsupportedOperationException();
    }

}
