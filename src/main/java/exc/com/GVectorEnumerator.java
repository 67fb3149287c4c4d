/*
 * Walks a GVector from index 0 up to its current elementCount, reading the fields directly. An
 * element added during the walk is still reached.
 */
package exc.com;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class GVectorEnumerator implements Enumeration {

    GVector vector;
    int count;

    GVectorEnumerator(GVector v) {
	vector = v;
	count = 0;
    }

    public final boolean hasMoreElements() {
	return count < vector.elementCount;
    }

    public final Object nextElement() {
	if (count < vector.elementCount) {
	    return vector.elementData[count++];
	}
	// Thrown once count reaches elementCount.
	throw new NoSuchElementException("GVectorEnumerator");
    }
}
