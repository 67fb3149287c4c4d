package exc.client;

import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCCreateObjectException;
import exc.com.WCObjectStream;
import exc.com.WCUtil;

import java.util.Vector;

/**
 Vector of WCObjectStream objects that supports WCObjectStream's methods toStream() and fromStream().
 */

public class WCVector extends Vector implements WCObjectStream
    {
    public WCVector()
	{
	super(); 
	}
    
    public WCVector(int initialSize)
	{
	super(initialSize); 
	}
    
    /**
     Reconstructs the entire object from a stream of bytes when the object is received over the network.
     @param byteStreamIn Stream of bytes to convert into the object.
     @exception WCBufferException Error converting bytes into object.
     */
    
    public void fromStream(WCBufferedStream byteStreamIn) throws WCBufferException
	{
	int loop, numObjects;
	// Layout mirrors toStream: class name, element count, then each element's own stream. New
	// elements are appended after any already held.
	byteStreamIn.unbufferClassName();
	
	numObjects = byteStreamIn.unbufferInt();
	for (loop=0; loop<numObjects; loop++)
	    {
	    try
		{
		// Reads one element. A creation failure is rethrown as WCBufferException prefixed with
		// this class name.
		WCObjectStream newObj = (WCObjectStream)WCUtil.newObject(byteStreamIn);
		addElement(newObj);
		}
	    catch(WCCreateObjectException x)
		{
		throw new WCBufferException(getClass().getName() + ":" + x.getMessage());
		}
	    }	
	
	}
    
    /**
     Converts the object into a stream of bytes that may be transmitted over the network.
     */
	
    public WCBufferedStream toStream()
	{
	int loop;
	WCBufferedStream byteStreamOut = new WCBufferedStream(32768);

	byteStreamOut.bufferClassName(this);
	
	byteStreamOut.bufferInt(size());
	for (loop=0; loop<size(); loop++)
	    {
	    // Every element must implement WCObjectStream, or this cast throws ClassCastException.
	    WCObjectStream wcData = (WCObjectStream)elementAt(loop);
	    byteStreamOut.buffer(wcData.toStream().toBytes());
	    }

	return byteStreamOut;
	}
	
    }
