/*
 * Stores objects in elementData[0, elementCount), growing the array on demand by capacityIncrement
 * or by doubling. Removal and shrinking methods set freed slots back to null, so every slot at or
 * past elementCount is null. Every indexed access goes through check, which rejects indexes
 * outside the live range rather than relying on the array's own bound.
 */
package exc.com;

import java.util.Enumeration;

/**
 * Growable array of objects, unsynchronised. The backing array and count are visible to the
 * package (GUtil.sortList and GVectorEnumerator work on them directly).
 */
public class GVector implements Cloneable {

    protected Object[] elementData;
    protected int elementCount;
    protected int capacityIncrement;

    public GVector(int initialCapacity, int capacityIncrement) {
	if (initialCapacity < 0)
	    throw new IllegalArgumentException("Illegal capacity: " + initialCapacity);
	elementData = new Object[initialCapacity];
	this.capacityIncrement = capacityIncrement;
    }

    public GVector(int initialCapacity) {
	this(initialCapacity, 0);
    }

    public GVector() {
	this(10);
    }

    public final int size() {
	return elementCount;
    }

    public final boolean isEmpty() {
	return elementCount == 0;
    }

    public final void ensureCapacity(int minCapacity) {
	if (minCapacity > elementData.length) {
	    // With capacity 10, adding the 11th element grows to 20 when the increment is 0, or to 15
	    // when it is 5; from capacity 0, doubling gives 0, so minCapacity (1) is used instead.
	    int newCapacity = capacityIncrement > 0 ? elementData.length + capacityIncrement : elementData.length * 2;
	    if (newCapacity < minCapacity)
		newCapacity = minCapacity;
	    Object[] data = new Object[newCapacity];
	    System.arraycopy(elementData, 0, data, 0, elementCount);
	    elementData = data;
	}
    }

    public final void trimToSize() {
	if (elementCount < elementData.length) {
	    Object[] data = new Object[elementCount];
	    System.arraycopy(elementData, 0, data, 0, elementCount);
	    elementData = data;
	}
    }

    /**
     * Grows with null slots, or drops the elements past newSize.
     */
    public final void setSize(int newSize) {
	if (newSize > elementCount)
	    ensureCapacity(newSize);
	else
	    for (int i = newSize; i < elementCount; i++)
		elementData[i] = null;
	elementCount = newSize;
    }

    /**
     * Valid indexes are 0 to limit-1; insertElementAt passes elementCount+1 so inserting at the
     * end is allowed.
     */
    private void check(int index, int limit) {
	if (index < 0 || index >= limit)
	    throw new ArrayIndexOutOfBoundsException(index + " >= " + limit);
    }

    public final Object elementAt(int index) {
	check(index, elementCount);
	return elementData[index];
    }

    public final void setElementAt(Object obj, int index) {
	check(index, elementCount);
	elementData[index] = obj;
    }

    public final void addElement(Object obj) {
	ensureCapacity(elementCount + 1);
	elementData[elementCount++] = obj;
    }

    public final void insertElementAt(Object obj, int index) {
	check(index, elementCount + 1);
	ensureCapacity(elementCount + 1);
	// Shifts the tail right by one to open the slot; for index == elementCount nothing is copied.
	System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
	elementData[index] = obj;
	elementCount++;
    }

    public final void removeElementAt(int index) {
	check(index, elementCount);
	// Shifts the tail left over the removed slot, then the duplicated last slot is cleared.
	System.arraycopy(elementData, index + 1, elementData, index, elementCount - index - 1);
	elementData[--elementCount] = null;
    }

    public final boolean removeElement(Object obj) {
	int i = indexOf(obj);
	if (i < 0)
	    return false;
	removeElementAt(i);
	return true;
    }

    public final void removeAllElements() {
	for (int i = 0; i < elementCount; i++)
	    elementData[i] = null;
	elementCount = 0;
    }

    public final int indexOf(Object obj) {
	for (int i = 0; i < elementCount; i++)
	    if (obj == null ? elementData[i] == null : obj.equals(elementData[i]))
		return i;
	return -1;
    }

    public final Enumeration elements() {
	return new GVectorEnumerator(this);
    }

    /**
     * @return a new vector holding the same elements
     */
    public final GVector copy() {
	// The copy's capacity equals the element count, so its first add grows it.
	GVector v = new GVector(elementCount, capacityIncrement);
	System.arraycopy(elementData, 0, v.elementData, 0, elementCount);
	v.elementCount = elementCount;
	return v;
    }

    /**
     * @return a new vector holding the same elements (a shallow copy)
     */
    public Object clone() {
	return copy();
    }

    /**
     * @return the elements, which are Strings, as an array
     */
    public final String[] toStringArray() {
	// Throws ArrayStoreException if any element is not a String.
	String[] s = new String[elementCount];
	System.arraycopy(elementData, 0, s, 0, elementCount);
	return s;
    }
}
