package exc.client;

import exc.com.GRow;
import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCCreateObjectException;
import exc.com.WCObjectStream;
import exc.com.WCUtil;

/**
 * A class which can contain a name-value pair.  The value may be a byte array, a String,
 * a GRow, or other WCObjects.  This class is a WCProcletData member. <br><br>
 *
 * This class implements the methods defined in the <I>WCObjectStream Interface</I>.  
 * Those methods are <I>toStream</I> and <I>fromStream</I>.  These methods are used 
 * by the WCBufferedStream family of classes and are intended for internal use.  See 
 * those methods for further details.
 *
 * @see exc.com.WCObjectStream
 * @see exc.client.WCProcletData
 */
public class WCNameValue implements WCObjectStream
{
    /** 
      * Indicates that the value associated with the name is a GRow.  
      */
    public static final byte GROW_TYPE = 0;

    private static final byte BYTE_ARRAY_TYPE = 1;
    private static final byte STRING_TYPE = 2;
    private static final byte OBJECT_TYPE = 3;      // Single WCObjectStream object
    private static final byte OBJECT_ARRAY_TYPE = 4;// WCObjectStream object array
  
    // Variables

    protected String name_ = null;
    protected Object value_ = null;
    protected byte valueType_ = GROW_TYPE;

  /**
    * Constructor. 
    */
    public WCNameValue()
    {
    }

  /**
    * Constructs a new instance associating <I>value</I> with <I>name</I>. 
    *
    * @param name The name which will refer the associated value.
    * @param value The Object associated with the <I>name</I>.  This parameter can be a 
    * WCObjectStream or WCObjectStream array,byte array, GRow, or String reference.
    */
    public WCNameValue(String name, Object value)
    {
        // Perform sanity checking while storing the value type

        name_ = name;
        // A null value matches none of the checks below and is rejected with
        // IllegalArgumentException.
        value_ = value;
        // Order matters: GRow is tested before WCObjectStream, so a GRow that is also a
        // WCObjectStream is tagged GROW_TYPE and not OBJECT_TYPE.
        if ( value instanceof byte[] ) valueType_ = BYTE_ARRAY_TYPE;
        else if ( value instanceof GRow ) valueType_ = GROW_TYPE;
        else if ( value instanceof WCObjectStream) valueType_ = OBJECT_TYPE;
        else if ( value instanceof String ) valueType_ = STRING_TYPE;
        else if ( value instanceof WCObjectStream[] ) valueType_ = OBJECT_ARRAY_TYPE;
        else throw new IllegalArgumentException("WCNameValue: Unsupported value type.");
    }

  /**
    * Constructs an instance associating <I>value</I> with <I>name</I>. 
    *
    * @param name The name which will refer the associated value.
    * @param value The byte[] which will be wrapped by this class.
    * @param type The value type associated with the data.  <B>Note:</B>  Only
    * GROW_TYPE is allowed.
    */
    public WCNameValue(String name, byte[] value, byte type)
    {
        // The bytes are kept as given and written raw by toStream, so they must already be a
        // buffered GRow. After a round trip, getValue returns a GRow and not this byte[].
        if ( type != GROW_TYPE ) throw new IllegalArgumentException(
                                    "WCNameValue: Value type must bye GROW_TYPE.");
        name_ = name;
        value_ = value;
        valueType_ = type;
    }


/**
 * Initialize this object from buffered data. This method is called internally when the
 * data needs to be buffered into a WCNameValue object.
 * <p> Note that this is an internal method that is not intended to be called by user application
 * classes.
 * @exception WCBufferException If an error occurred unbuffering the sting.</br>
 * @see exc.com.WCBufferedStream
 * @see exc.com.WCObjectStream
 */
  public void fromStream(WCBufferedStream stream) throws WCBufferException {
    // Consumes the class name that toStream writes first. The reads below must follow the same
    // order as the writes in toStream.
    stream.unbufferClassName();
    name_ = stream.unbufferString();
    valueType_ = (byte)stream.unbuffer();
    switch ( valueType_ ) {
      // No length prefix is read. The GRow reads its own stream from the current position.
      case GROW_TYPE: {
        GRow row = new GRow();
        row.fromStream(stream);
        value_ = row;
        break;
      }

      case BYTE_ARRAY_TYPE: {
        // The length prefix written by toStream comes before the raw bytes.
        int dataLength = stream.unbufferInt();
        value_ = stream.unbuffer(dataLength);
        break;
      }

      case STRING_TYPE: {
        value_ = stream.unbufferString();
        break;
      }

      case OBJECT_TYPE: {
        // The class name is only peeked. The position is reset so that the nested object's own
        // fromStream reads its class name again.
        stream.markPosition();
        String className = stream.unbufferClassName();
        stream.resetPosition();

        try {
          // The object is created by class name, so the class named in the stream must be loadable
          // here.
          WCObjectStream obj = (WCObjectStream)WCUtil.newObject(
             className, WCObjectStream.class);
          obj.fromStream(stream);
          value_ = obj;
        } catch ( WCCreateObjectException e ) {
          throw new WCBufferException( getClass().getName()
             + " error creating object " + className
             + " Error=" + e.getMessage() );
        }
        break;
      }

      case OBJECT_ARRAY_TYPE: {
        // The element count is written before the elements. Each element then holds its own nested
        // stream.
        int   dataLength = stream.unbufferInt();   // get number of objects in array
        WCObjectStream[] obja = new WCObjectStream[ dataLength ];
        for ( int i=0; i < dataLength; i++ ) {
          stream.markPosition();
          String className = stream.unbufferString();
          stream.resetPosition();

          try {
            obja[i] = (WCObjectStream)WCUtil.newObject( className, WCObjectStream.class );
            obja[i].fromStream(stream);
          } catch ( WCCreateObjectException e ) {
            throw new WCBufferException( getClass().getName()
              + " error creating object[" + i + "] class=" + className 
              + " Error=" + e.getMessage() );
          }
        }
        value_ = obja;
        break;
      }

      default: {
        throw new WCBufferException( getClass().getName() + 
                                     " unknown value type=" + valueType_ );
      }
    }
  }

/**
 * Return this object as a buffered stream.
 * <p> Note that this is an internal method that is not intended to be called by user application
 * classes.
 * @see exc.com.WCBufferedStream
 * @see exc.com.WCObjectStream
 * @return A WCBufferedStream reference representing this object.
 */
  public WCBufferedStream toStream() {
    // The initial buffer size is 32768.
    WCBufferedStream stream = new WCBufferedStream(32768);

    stream.bufferClassName(this);

    stream.bufferString(name_);

    switch ( valueType_ ) {
    case GROW_TYPE: {
      stream.buffer(GROW_TYPE);
      // Values from the three-argument constructor are already bytes and are written unchanged.
      // Otherwise the GRow is buffered here.
      if ( value_ instanceof byte[] ) stream.buffer((byte[])value_);
      else stream.buffer(((GRow)value_).toStream().toBytes());
      break;
    }

    case BYTE_ARRAY_TYPE: {
      stream.buffer(BYTE_ARRAY_TYPE);
      byte[] data = (byte[])value_;
      stream.bufferInt(data.length);
      stream.buffer(data);
      break;
    }

    case STRING_TYPE: {
      stream.buffer(STRING_TYPE);
      stream.bufferString((String)value_);
      break;
    }

    case OBJECT_TYPE: {
      stream.buffer(OBJECT_TYPE);
      // Only the nested object's stream bytes are written. Its leading class name lets fromStream
      // choose the class to create.
      byte[] data = ((WCObjectStream)value_).toStream().toBytes();
      stream.buffer(data);
      break;
    }

    case OBJECT_ARRAY_TYPE: {
      WCObjectStream[] obja = (WCObjectStream[])value_;
      stream.buffer(OBJECT_ARRAY_TYPE);
      stream.bufferInt(obja.length);
      for ( int i=0; i < obja.length; i++ ) {
        byte[] data = ((WCObjectStream[])value_)[i].toStream().toBytes();
        stream.buffer(data);
      }
      break;
    }

    // valueType_ is only ever set by the constructors or fromStream, which never leave it at
    // another value.
    default: // no other types
    }

    return stream;
  }

  /**
    * Gets the name String associated with the value. 
    *
    * @return The String name associated with this value.
    */
    public final String getName() 
    {
        return name_;
    }

  /**
    * Returns the <I>value</I> object referenced by the <I>name</I> String.
    * 
    * @return An Object reference representing the value.
    */
    public final Object getValue() 
    {
        return value_;
    }
}
