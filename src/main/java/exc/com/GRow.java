package exc.com;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import netscape.security.PrivilegeManager;

/**
 * GRow implements both a supporting data structure for the data tree and a still
 * viable dynamic array alternative.<br>
 *
 * <p>GRow got it's spelling from spread sheet rows. Spreadsheets map a text
 * equivale for each seperate column. In the case with a GRow object that
 * column can point to either a text object or any complex recursive object.
 * </p>
 * <p>
 * In the case of a text node based dynamic array, the data tree would be as follows: <br>
 * data[0] --> "Text line1"<br>
 * data[1] --> "Text line2"<br>
 * </p>
 *
 * @see GField
 **/
public class GRow extends GXDAdapter implements GField, WCComparableEx
{
	/**
	 * Row type bit marking the row to be kept.
	 */
	public final static byte KEEP = 1;

	/**
	 * Bit mask to determine if the item should be saved to data stream
	 */
	public final static byte SAVE = 2;

	/**
	 * Bit mask to determine if the item should be loaded from data stream
	 */
	public final static byte LOAD = 4;

	/** Store the version for database compatability */
	private static final byte version_ = 0;

	/** The field type code of a GRow */
	private static final byte type_ = 4;

	/** The fields of this row */
    private GVector v_ = null;

    /** The name of the heap node */
    private String name_ = "";

    /** Bit mask for flags associated with this row */
    public byte rowtype = -2;

	/**	Used to sort the rows with a stable sort */
	private int sortSeq_;

	/** Set the initial number of vector's */
	private static final int INITCNT = 0;

	/** Set the number of vector's to increment the heap by */
	private static final int INCRCNT = 30;

	/**
	 * Creates the dynamic array object.<br>
	 * GRow got it's spelling from spread sheet rows. Spreadsheets map a text
	 * equivale for each seperate column. In the case with a GRow object that
	 * column can point to either a text object or any complex recursive object.
	 **/
	public GRow()
	{
		this(INITCNT, INCRCNT);
	}

	/**
	 * Creates the dynamic array object with an initial size.<br>
	 * GRow got it's spelling from spread sheet rows. Spreadsheets map a text
	 * equivale for each seperate column. In the case with a GRow object that
	 * column can point to either a text object or any complex recursive object.
	 *
	 * @param init the size of number of Object's to initially allocate
	 **/
	public GRow(int init)
	{
		this(init, INCRCNT);
	}

	/**
	 * Creates the dynamic array object with an initial size and name.<br>
	 * GRow got it's spelling from spread sheet rows. Spreadsheets map a text
	 * equivale for each seperate column. In the case with a GRow object that
	 * column can point to either a text object or any complex recursive object.
	 *
	 * @param name the name of the dynamic array
	 * @param init the size of number of Object's to initially allocate
	 **/
	public GRow(String name, int init)
	{
		this(init);
		setName(name);
	}

	/**
	 * Creates the dynamic array with an initial allocation size and an
	 * incrementer.<br>
	 * GRow got it's spelling from spread sheet rows. Spreadsheets map a text
	 * equivale for each seperate column. In the case with a GRow object that
	 * column can point to either a text object or any complex recursive object.
	 *
	 * @param init the initial number of Objects to allocate
	 * @param increment the number of Object's to increment when tree grows
	 **/
	public GRow(int init, int increment)
	{
		v_ = new GVector(init, increment);
	}

	/**
	 * Creates the dynamic array object with a specific name.
	 * GRow got it's spelling from spread sheet rows. Spreadsheets map a text
	 * equivale for each seperate column. In the case with a GRow object that
	 * column can point to either a text object or any complex recursive object.
	 *
	 * @param name the name of the dynamic array
	 */
	public GRow(String name)
	{
		this();
		setName(name);
	}

	/**
	 * Constructor with a binary stream for a row.
	 *
	 * @param stream The binary stream containing the data.
	 */
	public GRow(WCBufferedStream stream) throws WCBufferException
	{
		fromStream(stream);
	}

	/** Set the rowtype byte for a GRow class */
	public void setRowType(boolean keep, boolean save, boolean load)
	{
		// Keep sets the whole byte, and save and load are then added to it; all false gives 0.
		rowtype = 0;

		if (keep)
			rowtype = KEEP;

		if (save)
			rowtype |= SAVE;

		if (load)
			rowtype |= LOAD;
	}

	/** Get the complex type for the GField */
	public int getType()
	{
		return type_;
	}

	/**
	 * Checks to see if the node in question is less in value than the comparable
	 * object. The normal checks are made.
	 */
	public final boolean isLessThan(WCComparable compObj, int index)
	{
		return compareFields(compObj, index) < 0;
	}

	/**
	 * Checks to see if the node in question is greater in value than the comparable
	 * object. The normal checks are made.
	 */
	public final boolean isGreaterThan(WCComparable compObj, int index)
	{
		return compareFields(compObj, index) > 0;
	}

	/**
	 * Sort the entire dynamic structure.
	 *
	 * @param offset the internal reference that data association will be kept
	 * @param fAscend TRUE - ascending  FALSE - descending
	 */
	public final void sort(int offset, boolean fAscend)
	{
		GUtil.sortList(v_, fAscend, offset);
	}

	/**
	 * Check to see if the field is blank.
	 *
	 * @param index the internal index of the field reference
	 */
	public final boolean isBlank(int index)
	{
		try
		{
			return field(index).isBlank();
		}

		catch(Exception e)
		{
			// A missing field or one whose check throws counts as blank.
			return true;
		}
	}

	/**
	 * Used by the sorting algorithm.
	 *
	 * @param compObj the object to compare this object to
	 * @param index the internal index of the field in each data tree to compare
	 */
	private final double compareFields(WCComparable compObj, int index)
	{
		if(this == compObj)
			return 0;

		GField df1 = field(index);
		// compObj must be a GRow; a different WCComparable fails here with ClassCastException.
		GField df2 = ((GRow) compObj).field(index);

		double r = 0.0;

		try
		{
			// Only the first field's type chooses how both are compared, so a number compared with
			// a text field uses getNumber on the text field.
			switch(df1.getType())
			{
				// number
				case 2:
				r = df1.getNumber() - df2.getNumber();
				break;

				// date
				case 3:
				// Dates are compared on their whole-number part only, so two values on the same
				// whole day, such as 100.2 and 100.9, tie and fall back to sequence order.
				r = ((int) df1.getNumber()) - ((int) df2.getNumber());
				break;

				default:
				r = GUtil.compareTo(df1.getText(), df2.getText());
				break;
			}
		}

		catch(Exception e)
		{
			// and if both df1 and df2 == null, then they are equal
			// and r equals 0
			if(df1 == null) // implied df2 != null
				r = -1;

			else if(df2 == null) // implied df1 != null
				r =  1;
		}

		if (r == 0)
		{
			// Sort rows in their original order in the case of a tie
			r = getSeq() - ((WCComparableEx) compObj).getSeq();
		}

		return r;
	}

	/** One data object does not incorporate equality, thus this is not implemented */
	public final boolean isEqualTo(WCComparable compObj, int index)
	{
		// Always true, so search code that depends on equality cannot tell rows apart through this
		// method.
		return true;
	}

	/** Retrieve this object from a buffered stream */
	public final void fromStream(WCBufferedStream stream) throws WCBufferException
	{
		GField df = null;

		int count = 0;
		byte type = 0;

		try
		{
			// The type byte is read and thrown away; the version byte below is skipped too, so any
			// version value is accepted.
			stream.unbuffer(1);

			// version
			stream.unbuffer(1);

			rowtype = stream.unbuffer();

			// get name of the field
			String s = stream.unbufferString();

			if (s == null)
				name_ = "";

			else
				this.setName(s);

			count = stream.unbufferInt();

			// The stream constructor does not create the vector, so it is made here; fields read
			// before are added to any vector that already exists.
			if (null == v_)
			{
				v_ = new GVector(0, 30);
			}
		}
		catch(WCBufferException e)
		{
			throw new RuntimeException("Corrupted data " + "GRow" + ": " + e.getMessage());
		}

		try
		{
			for(int i = 0; i < count; ++i)
			{
				// detrermine what object we want to unbuffer
				stream.markPosition();
				type = stream.unbuffer();
				stream.resetPosition();

				// build one of the reference objects
				switch(type)
				{
					// text
					case 1:
					    df = new GXDText(stream);
					    break;

					// number
					case 2:
					    df = new GXDNumber(stream);
					    break;

					// date
					case 3:
					    df = new GXDDate(stream);
					    break;

					// row
					case 4:
					    df = new GRow(stream);
					    break;

					// array
					case 5:
					    df = new GXDArray(stream);
					    break;

					// null
					case 6:

						// eat the null, and separate with a null
						stream.unbuffer(1);
						df = null;

						break;

					// bytes
					case 7:
					    df = new GXDBytes(stream);
					    break;

					// unknown type, the previous object is added again
					default:
					   break;
				}

				v_.addElement(df);
			}
		}
		catch(Exception e)
		{
			throw new RuntimeException("Corrupted data " + "GRow" + ": " + e.getMessage());
		}
	}

	/**
	 * The field is being added directly, meaning this is the promimate means
	 * of using the data structure.
	 */
	public final void addField(GField f)
	{
		v_.addElement(f);
	}

	/**
	 * If necessary expand the number of objects in the heap to include index.
	 *
	 * @param index check to see if the heap of this tree size exceeds this index
	 */
	private final void ensure(int index)
	{
		// Only grows the row, never shrinks it; new slots are null.
		if(index < v_.size())
			return;

		v_.setSize(index + 1);
	}

    /**
     * See if a field is undefined (not existing). Defining a date data node.
	 *
     * @param index the index to check if the field is defined
	 * @param d the date to define as the node in question
     */
	public final GField defineDate(int index, double d)
	{
        GField gf = defineDate(index);
        gf.setDate(d);
        return gf;
	}

	/**
     * See if a field is undefined (not existing). Defining a date data node.
	 *
     * @param index the index to check if the field is defined
     */
    public final GField defineDate(int index)
    {
        GField f = null;

		// if the node does not fall into the specified index, make it that large
        if(index >= v_.size())
            v_.setSize(index + 1);

		// retrieve the object from the nodes location
        f = (GField) v_.elementAt(index);

		// check the object type
        if(null == f || false == (f instanceof GXDDate))
        {
            f = new GXDDate();
            v_.setElementAt(f, index);
        }

        return f;
    }

    /**
     * See if a field is undefined (not existing). Defining a number data node.
	 *
     * @param index the index to check if the field is defined
     */
	public final GField defineNumber(int index)
	{
		// These overloads pass false, so the field is created or converted but its value is never
		// set.
		return defineNumber(index, 0.0D, GUtil.getDecimal(), false);
	}

    /**
     * See if a field is undefined (not existing). Defining a number data node.
	 *
     * @param index the index to check if the field is defined
	 * @param dec the decimal fixed point of the number to set
     */
	public final GField defineNumber(int index, int dec)
	{
		return defineNumber(index, 0.0D, dec, false);
	}

	/**
     * See if a field is undefined (not existing). Defining a number data node.
	 *
     * @param index the index to check if the field is defined
	 * @param d the decimal value of the data to set
     */
	public final GField defineNumber(int index, double d)
	{
		return defineNumber(index, d, GUtil.getDecimal(), true);
	}

	/**
     * Query a field number and define it if it does not exist.
	 *
     * @param index the index to check if the field is defined
	 * @param d the decimal value of the data to set
	 * @param dec the decimal fixed point of the number to set
     */
	public final GField defineNumber(int index, double d, int dec)
	{
		return defineNumber(index, d, dec, true);
	}

	/**
     * See if a field is undefined (not existing). Defining a number data node.
	 *
     * @param index the index to check if the field is defined
     */
	public GXDNumber number(int index)
	{
		return (GXDNumber)defineNumber(index);
	}

	/**
     * See if a field is undefined (not existing). Defining a number data node.
	 *
     * @param index the index to check if the field is defined
	 * @param d the decimal value of the data to set
	 * @param dec the decimal fixed point of the number to set
	 * @param fSetValue flag to determine if d is used
     */
	private final GField defineNumber(int index, double d, int dec, boolean fSetValue)
	{
		GField f = null;
		boolean fCreate = false;

		// if the node does not fall into the specified index, make it that large
		if(index >= v_.size())
			v_.setSize(index + 1);

		// retrieve the object from the nodes location
		f = (GField) v_.elementAt(index);

		// check the object type
		if(null == f || (!(f instanceof GXDNumber) && !(f instanceof GXDDate)))
		{
			// turn the text into a number
			f = new GXDNumber(f == null ? 0.0D : GUtil.str2num(f.getText()));
			f.setDecimal(dec);
			v_.setElementAt(f, index);
		}

		// only set the value when requested and the field is still zero
		if(fSetValue && f.getNumber() == 0)
			f.setNumber(d);

		return f;
	}

	/**
	 * Retrieve a row by querying the specified name.
	 *
	 * @param name on GRow nodes the names it possesses
	 */
	public final GRow getRow(String name)
	{
		int i = findByName(name);

		if (i >= 0)
			return getRow(i);

		// A name that is missing creates a new row and appends it, so this lookup never returns
		// null.
		GRow gr = new GRow(name);
		addRow(gr);

		return gr;
	}


	/**
	 * Set a row by querying the specified name.
	 *
	 * @param name on GRow nodes the names it possesses
	 * @param gr the row to set the node this for
	 */
	public final void setRow(String name, GRow gr)
	{
		// An empty name is ignored and the row is not stored.
		if(name.length() == 0)
			return;

		gr.setName(name);
		// If the name is not found, findByName returns -1 and setRow appends the row to the end.
		setRow(findByName(name), gr);
	}

	/**
	 * Find the index of the row with the given name, searching from the end.
	 *
	 * @return the index or -1 if not found
	 */
	public final int findByName(String name)
	{
		int count = count();
		name = name.toUpperCase();

		for(int i = count - 1; i >= 0; --i)
			
			if (v_.elementAt(i) instanceof GRow && ((GRow) v_.elementAt(i)).getName().equals(name))
				return i;

		return -1;
	}

	/** 
	 * Find the row in question, the index is returned.
	 * @param dr the row that you want the index of
	 * @return the index or -1 if not found
	 */
	public final int find(GRow dr)
	{
		if (null == dr)
			return -1;

		return v_.indexOf(dr);
	}

	/** 
	 * Find the field in question, the index is returned.
	 * @param df the field that you want the index of
	 * @return the index or -1 if not found
	 */
	public final int find(GField df)
	{
		return v_.indexOf(df);
	}

	/** 
	 * Add a row to the end of the dynamic array/or GRow.
	 *
	 * @param dr the row to add to the GRow array
	 */
	public final void add(GRow dr)
	{
		setRow(-1, dr);
	}

	/** 
	 * Add a row to the end of the dynamic array/or GRow.
	 *
	 * @param dr the row to add to the GRow array
	 */
	public final void addRow(GRow dr)
	{
		setRow(-1, dr);
	}

	/**
	 * Add a text item to the end of the dynamic array/or GRow heap.
	 *
	 * @param text the text to add to the GRow array
	 */
	public final void addText(String text)
	{
		v_.addElement(new GXDText(text));
	}

	/**
	 * Add a number item to the end of the dynamic array/or GRow heap.
	 *
	 * @param d the number to add
	 */
	public final void addNumber(double d)
	{
		v_.addElement(new GXDNumber(d));
	}

	/**
	 * Add a date item to the end of the dynamic array/or GRow heap.
	 *
	 * @param d the date to add to the row array
	 */
	public final void addDate(double d)
	{
		GXDDate dt = new GXDDate();
		dt.setData(d);
		v_.addElement(dt);
	}

	/**
	 * Clear  the size of this dynamic array and deleting its contents.
	 */
	public final void deleteAll()
	{
		v_.removeAllElements();
	}

	/**
	 * Remove node from this dynamic array.
	 *
	 * @param index remove this node reference given by the index
	 */
	public final void delete(int index)
	{
		try
		{
			v_.removeElementAt(index);
		}

		catch(Exception e)
		{

			// ignore any problems
		}
	}

	/**
	 * Set the item in the dynamic array. If the index is below 0, then
	 * just add this to the end of the dynamic array.
	 *
	 * @param index the location that we want to set the field at
	 * @param dr the row that we want the field set to
	 */
	public final void setRow(int index, GRow dr)
	{
		if(index < 0)
			v_.addElement(dr);

		else
		{
			ensure(index);
			v_.setElementAt(dr, index);
		}
	}

	/**
	 * Get the name of this row.
	 *
	 * @return the name of the RowData
	 */
	public final String getName()
	{
		return name_;
	}

	/**
	 * Set the group's name. Name passed as string will be internally stored as UpperCase.
	 *
	 * @param name the group's name used for looking up in the database
	 */
	public final void setName(String name)
	{
		try
		{
			// A null name makes toUpperCase throw, and the name is then set to null, so getName
			// and findByName can meet a null name.
			name_ = name.toUpperCase();
		}

		catch(Exception e)
		{
			name_ = null;
		}
	}

	/**
	 * If all nodes of type GRow, then most likely Reflux is trying to do
	 * something graphic related.
	 */
	public final boolean isRowRow()
	{
		int type = type_;

		for(int i = v_.size() - 1; i >= 0; --i)
		{
			GField gf = (GField) v_.elementAt(i);

			// An empty row counts as all rows.
			if(null == gf || gf.getType() != type)
				return false;
		}

		return true;
	}

	/**
	 * Retrieve the GRow objet associated with this location index.
	 *
	 * @param index the location of the node to retrieve
	 */
	public final GRow getRow(int index)
	{
		// Indexes past the end grow the row with nulls before the read.
		GRow r = null;

		if(index >= v_.size())
		    v_.setSize(index + 1);

		Object o = v_.elementAt(index);

		// A non-row field at this index, or a null one, is replaced by a new empty row, so reading
		// a row can destroy the field that was there.
		if(false == o instanceof GRow)
		{
		    r = new GRow();
		    v_.setElementAt(r, index);
		}

		else
		{
		    r = (GRow) o;
		    r.trimToSize();
		}

		return r;
	}

    /**
     * Retrieve a specific field associated with the field passed as s.
     *
	 * @param index the row index to search for data
     * @param s the string to find in the row
     */
    public final GRow findRow(int index, String s)
    {
        GRow gr = findRows(index, new GXDText(s));

        if(gr.count() == 0)
            return null;

        return gr.getRow(0);
    }

    /**
     * Retrieve all the table rows that contain the field passed as s.
     *
	 * @param index the row index to search for data
     * @param s the string to find in the row
     */
    public final GRow findRows(int index, String s)
    {
        return findRows(index, new GXDText(s));
    }

    /**
     * Retrieve all the rows who's field contains df.
     *
	 * @param searchField index to search data for
	 * @param searchValue the value to match
     */
    public final GRow findRows(int searchField, GField searchValue)
    {
		int searchFields[] = new int[1];
		GField searchValues[] = new GField[1];

		searchFields[0] = searchField;
		searchValues[0] = searchValue;

		return findRows(searchFields, searchValues);
	}

	/**
	 * Finds the rows that have the fields specified. The searchFields and searchValues arrays
	 * need to be paired up so if for example the first search field / value is the "ID" field
	 * wiht a value of "100", the second search field / value could be the "Status" and "Approved"
	 * etc. The parameter searchFields and searchValues need to be of the same size.
	 *
	 * @param searchFields The fields to search for
	 * @param searchValues The values to match to the search fields.
	 *
	 * @return The rows that have a column matching the field / values passed in.
	 */
	public final GRow findRows(int[] searchFields, GField searchValues[])
	{
		GRow grOut = new GRow();

		int fieldsCount = searchFields.length;

		boolean fFoundMatch;
		GRow gr;

		int count = count();

		for (int i = 0; i < count; i++)
		{
			// Assume a successful match for the whole row
			fFoundMatch = true;

			// Get the next row to check the fields of
			gr = getRow(i);

			for (int j = 0; j < fieldsCount; j++)
			{
				// If we fail to match on any criteria then bail
				// out on checking it.
				if (false == (gr.hasField(searchFields[j]) &&
					gr.field(searchFields[j]) != null &&
					gr.field(searchFields[j]).isEqual(searchValues[j])))
				{
					fFoundMatch = false;
					break;
				}
			}

			// Matching rows are added as they are, not copied, so changing the result changes this
			// row's children.
			if (fFoundMatch)
				grOut.addField(gr);
		}

		return grOut;
	}

	/**
	 * See if a field exists in the particular GRow.
	 *
	 * @param index the field index to see if it exists
	 */
	public final boolean hasField(int index)
	{
		// Checking the count first stops field from growing the row when the index is past the
		// end.
		return index < count() && null != field(index);
	}

    /**
     * Searches this structure for a row equal to dra over all of dra's fields.
     *
     * @param dra pointer to the fields that we want to match
     * @return the index of the equivalent row in this GRow, or -1 if not found
     */
    public final int findRowEqual(GRow dra)
    {
        // With an empty row dra, the end is -1 and the count is 0, so the first nested row found
        // matches.
        return findRowEqual(dra, 0, dra.count() - 1);
    }

	/**
	 * Searches this structure for the specified row from the range given by from to to inclusive.
	 *
	 * @param dra pointer to the fields that we want to match
	 * @param from the field index to start at
	 * @param to the field index to end at
	 */
	public final int findRowEqual(GRow dra, int from, int to)
	{
		Object o = null;
		GRow drb = null;

		try
		{
			int count = v_.size();

			for(int i = 0; i < count; ++i)
			{
				o = v_.elementAt(i);

				if(false != o instanceof GRow)
				{
					drb = (GRow) o;

					if(dra.isEqual(drb, from, to))
						return i;
				}
			}
		}

		catch(Exception e){}

		return -1;
	}

	/**
	 * Check to see if the GField object is equal in data size and fields to
	 * this Grow's branch.
	 */
	public final boolean isEqual(GField df)
	{
		GRow gr;

		try
		{
			gr = (GRow) df;
		}

		catch(Exception e)
		{
			return false;
		}

		// if the GField is not found, then it can only be
		// equal to this GRow if and only if it blank
		if(null == gr)
			return isBlank();

		// Take out any warnings with count difference
		gr.trimTrailing();
		trimTrailing();

		// if the counts are not the same, then say they are not equal
		if(count() != gr.count())
			return false;

		// The end passed here is the size, one past the last field, so isEqualRange checks one
		// extra slot; that slot is null in both rows and always matches.
		return isEqual(df, 0, v_.size());
	}

	/** Trim off null data at the end of the GRow vector */
	private void trimTrailing()
	{
		GVector v = v_;
		int i;

		for(i = v.size() - 1; i >= 0; --i)
		{
			if(null != v.elementAt(i))
				break;
		}

		// If every slot is null, i ends at -1 and the size becomes 0.
		v.setSize(i + 1);
	}

	/** Trim the capacity of this row's vector to its size */
	public final void trimToSize()
	{
		v_.trimToSize();	  // trim this row
	}

	/** Returns TRUE if all fields are blanked out */
	public final boolean isBlank()
	{
		GField f;
		int count = v_.size();

		for(int i = 0; i < count; ++i)
		{
			f = (GField) v_.elementAt(i);
			if(null != f)
			{
				if (!f.isBlank())
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Check to see if the two rows have field to field matches.
	 *
	 * @param df the object to check for equity to this object
     * @param from the field index to start at
     * @param to the field index to end at
	 */
	public final boolean isEqual(GField df, int from, int to)
	{
		// Both ends are inclusive: from 2 to 4 compares 3 fields.
		return isEqualRange(df, from, from, to - from + 1);
	}

	/**
	 * Search this row, starting from sfrom, and compare fields
	 * against the other row starting from tfrom up to count fields
	 *
	 * @param df the GField that we want to check if it is equivalent to
     * @param sfrom the field index to start in our local object
     * @param tfrom the field index to start in the passed GField object
     * @param count the number of fields to query for equivalence
	 */
	public final boolean isEqualRange(GField df, int sfrom, int tfrom, int count)
	{
		GField dfA;
		GField dfB;
		GRow dr = (GRow) df;
		int dc = dr.count();
		int rc = count();

		// search for each elemint for equivalence
		for(int k = 0; k < count; ++k)
		{
			dfA = null;
			dfB = null;

			// Indexes past either row's end count as missing, and a missing field matches any
			// blank field. Example: "" at index 3 matches a row of only 3 fields.
			if(sfrom <= rc - 1)
				dfA = field(sfrom);

			if(tfrom <= dc - 1)
				dfB = dr.field(tfrom);

			// check for different data types or both GField's
			if(null != dfA)
			{
				if(null != dfB)
				{
					if(false == dfA.isEqual(dfB))
						return false;
				}

				else if(false == dfA.isBlank())
					return false;
			}

			// otherwise, check that either of the data items are blank
			else if(null != dfB)
			{
				if(false == dfB.isBlank())
					return false;
			}

			++tfrom;
			++sfrom;
		}

		return true;
	}

	/** The number of items/nodes below this tree root heap */
	public final int count()
	{
		return v_.size();
	}

	/**
	 * The text representation of the queried field, or an empty string
	 * if the field does not exist.
	 *
	 * @param index the queried field index to return the text object
	 */
    public String toString(int index)
    {
        try
        {
            return field(index).getText();
        }

        catch(Exception e)
        {
            // ignore the problem - return empty text
            return "";
        }
    }

	/**
	 * Get the string held this location. If no field exists at this
	 * location, we will create a new text object at this location.
	 *
	 * @param index the string that must exist at this location
	 **/
	public String getText(int index)
	{
		// The row grows to the index before the read, and an empty slot gets a new empty text
		// field.
		ensure(index);
		GField f = field(index);

		// if the queried location does not hold a GField at the index, create one
		if(null == f)
			return defineText(index, "").getText();

		else
			return f.getText();
	}

	/**
	 * Get the numerical value this location. If this object is not
	 * of a numerical data type or does not exist, we will create a
	 * new numerical object at this location.
	 *
	 * @param index the string that must exist at this location
	 **/
	public double getNumber(int index)
	{
		return defineNumber(index).getNumber();
	}

	/**
	 * Get the numerical value for field this location. If this object is not
	 * of a numerical - date data type or does not exist, we will create a
	 * new numerical - date object at this location.
	 *
	 * @param index the string that must exist at this location
	 **/
	public double getDate(int index)
	{
		return defineDate(index).getDate();
	}

	/**
	 * Set the text object at this location index.
	 *
	 * @param index the string that must exist at this location
	 **/
	public void setText(int index, String s)
	{
		GField f = defineText(index);
		f.setText((s != null ? s : "") );
	}

	/**
	 * Define a text item at this location if it is not one already.
	 *
	 * @param index the string that must exist at this location
	 **/
	public void setText(int index)
	{
		defineText(index);
	}

	/**
	 * Set the number object at this location.
	 *
	 * @param index the string that must exist at this location
	 **/
	public void setNumber(int index, double d)
	{
		defineNumber(index).setNumber(d);
	}

	/**
	 * Set the date for a data object at this location.
	 *
	 * @param index the string that must exist at this location
	 **/
	public void setDate(int index, double d)
	{
		defineDate(index).setDate(d);
	}

	/** Clear the the dynamic array, but do not deallocate further space. */
	public final void clear()
	{
		// Fields are cleared in place, never removed, so the count stays the same.
		clear(0, v_.size() - 1);
	}

	/**
	 * Clear the field at this index.
	 *
	 * @param index the tree index to clear below
	 */
	public final void clear(int index)
	{
		try
		{
			GField o = (GField) v_.elementAt(index);

			o.clear();
		}

		catch(Exception e)
		{

			// ignore any problems
		}
	}

	/**
	 * Used to clear out the data inside the vector containment.
	 *
	 * @param fromIndex the first element replacing each node originally there
	 * @param toIndex the last element where the end of the row stops
	 */
	public final void clear(int fromIndex, int toIndex)
	{
		// Null slots and fields that cannot be cleared are skipped without stopping the loop.
		for(int i = fromIndex; i <= toIndex; ++i)
		{
			try
			{
				GField o = (GField) v_.elementAt(i);
				o.clear();
			}

		 	catch(Exception e)
			{

				// ignore any problems
			}
		}
	}

	/**
	 * Set this field to an Object data node.
	 *
	 * @param index the object to set the Obect to.
	 * @param obj the Object to set at the specified index
	 */
	public final void setObject(int index, Object obj)
	{
		// An index of -1 appends the field at the end.
		if(-1 == index)
			index = v_.size();

		ensure(index);

		Object o = v_.elementAt(index);

		if(o instanceof GXDObject)
			((GXDObject) o).obj_ = obj;

		else
			v_.setElementAt(new GXDObject(obj), index);
	}

	/**
	 * Get the Object data node for this location.
	 *
	 * @param index the node to get the Obect from.
	 */
	public final Object getObject(int index)
	{
		try
		{
			// A missing field or a field of another type is replaced by an empty object field, and
			// the null it holds is returned.
			return ((GXDObject) v_.elementAt(index)).obj_;
		}

		catch(Exception e)
		{
			ensure(index);
			GXDObject a = new GXDObject(null);
			v_.setElementAt(a, index);
			return a.obj_;
		}
	}

	/**
	 * Set this field to an Object data node.
	 *
	 * @param index the object to set the Obect to.
	 * @param ba the byte array to associate the field with
	 */
	public final void setBytes(int index, byte[] ba)
	{
		if(-1 == index)
			index = v_.size();

		ensure(index);

		Object o = v_.elementAt(index);

		if(o instanceof GXDBytes)
			((GXDBytes) o).ba_ = ba;

		else
			v_.setElementAt(new GXDBytes(ba), index);
	}

	/**
	 * Get the Object data node for this location.
	 *
	 * @param index the node to get the Obect from.
	 */
	public final byte[] getBytes(int index)
	{
		try
		{
			// A field of another type is replaced by an empty byte array field, and that array is
			// returned.
			return((GXDBytes) v_.elementAt(index)).ba_;
		}

		catch(Exception e)
		{
			ensure(index);
			byte ba[] = new byte[0];
			GXDBytes a = new GXDBytes(ba);
			v_.setElementAt(a, index);
			return ba;
		}
	}

	/**
	 * Set this field to an Object data node.
	 *
	 * @param index the object to set the Object to.
	 * @param sa the string array to associate with the field
	 */
	public final void setArray(int index, String[] sa)
	{
		if(-1 == index)
			index = v_.size();

		ensure(index);

		Object o = v_.elementAt(index);

		if(o instanceof GXDArray)
			((GXDArray) o).sa_ = sa;

		else
			v_.setElementAt(new GXDArray(sa), index);
	}

	/**
	 * Get the Object data node for this location.
	 *
	 * @param index the node to get the Obect from.
	 */
	public final String[] getArray(int index)
	{
		try
		{
			// A field of another type is replaced by an empty string array field, and that array
			// is returned.
			return((GXDArray) v_.elementAt(index)).sa_;
		}

		catch(Exception e)
		{
			ensure(index);
			String sa[] = new String[0];
			GXDArray a = new GXDArray(sa);
			v_.setElementAt(a, index);
			return sa;
		}
	}

    /**
     * See if a field is undefined (not existing). Defining a text data node.
	 *
     * @param index the index to check if the field is defined
     */
	public final GField defineText(int index)
	{
		return defineText(index, "");
	}

    /**
     * See if a field is undefined (not existing). Defining a text data node.
	 *
     * @param index the index to check if the field is defined
	 * @param s the text to associate with this location
     */
	public final GField defineText(int index, String s)
	{
		GField f = null;

		if(index >= v_.size())
			v_.setSize(index + 1);

		f = (GField) v_.elementAt(index);

		// check the object to see it is a text object
		if(null == f || false == f instanceof GXDText)
		{
			f = new GXDText(s);
			v_.setElementAt(f, index);
		}

		return f;
	}

	/**
	 * Retrieve the row or field associated with this field. If the index
	 * is out of range, the row is grown to include it and null is returned.
	 *
	 * @param index this data tree element to retrieve
	 **/
	public final GField field(int index)
	{
		try
		{
			// Reading past the end grows the row to include the index and returns null, so a read
			// can change count.
			return (GField) v_.elementAt(index);
		}

		catch(Exception e)
		{
			ensure(index);

			return null;
		}
	}

	/** Create a new copy of the physical GRow tree */
	public final GField copy()
	{
        GVector v = new GVector();
        return copy(v);
	}

    /**
     * Copy the physical tree and it gets put into a new GField object.
	 * This is very similar to load, but it will reset the origination to
	 * another such heap tree, much like the constructor.
	 *
	 * @param v1 the vector to check that the child heap tree's were not cycled
     */
	public final GField copy(GVector v1)
	{
        int type = 4;
		int count = v_.size();
		GField df = null;
		GField dfnew = null;
		GRow dr;
		GVector v;
		int index;

		// create a new row, of the correct size
		dr = new GRow(name_, count);
		v = dr.v_;

		// loop through each object that we are to copy
		for(int i = 0; i < count; ++i)
		{
			df = (GField) v_.elementAt(i);
			dfnew = null;

			// just copy the next item if it is null or not a GRow
			if(null != df)
			{
				if(df.getType() != type)
					dfnew = df.copy();

				// we need to recur if we have a GRow
				else
				{
					if(v1.indexOf(df) == -1)
					{
						// This row is pushed before recursing and removed afterwards, so a child
						// that already appears in the chain of rows being copied is copied as null
						// and cycles end.
						v1.addElement(this);
						index = v1.size() - 1;
						dfnew = ((GRow) df).copy(v1);
						v1.removeElementAt(index);
					}
				}
			}

			// Null and cyclic entries are added as null, so the copy keeps the same number of
			// fields and the same indexes.
			v.addElement(dfnew);
		}

		return dr;
	}

	/**
	 * Set the heap number of objects to a fixed size.
	 *
	 * @param i the heap size for this number of items
	 */
	public final void setSize(int i)
	{
		v_.setSize(i);
	}

	/**
	 * Load the data table to a fixed size, and then load the heap.
	 *
	 * @param df the heap data structure to load from
	 */
    public final void load(GField df)
	{
        GVector v = new GVector();
        load(df, 0, -1, v, true);
        v = null;
	}

	/**
	 * Load the heap from the GRow object up to the current heap size.
	 * We will not recur for the list of data passed to this object.
	 *
	 * @param df the heap data structure to load from
	 */
	public final void loadBase(GField df)
	{
		load(df, 0, -1, null, false);
	}

	/**
	 * Start the heap loading from the start tree value as given by this call.
	 *
	 * @param df the heap data structure to load from
	 * @param from the start value to start the local heap from
	 */
	public final void load(GField df, int from)
	{
		load(df, from, -1);
	}

	/**
	 * Start the heap loading from the start tree value as given by this call.
	 *
	 * @param df the heap data structure to load from
	 * @param from the start value to start the local heap from
	 * @param to the last index to load, or -1 for the end
	 */
	public final void load(GField df, int from, int to)
	{
		GVector v = new GVector();
		load(df, from, to, v, true);
		v = null;
	}

	/**
	 * Load the physical tree and it gets put into this GRow object.
	 *
	 * @param df the heap data structure to load from
	 * @param from the start value to start the local heap from
	 * @param to the last index to load, or -1 for the end
	 * @param v1 reference to the current list of GField's we recursed through
	 * @param recurse TRUE we allow more recursion, FALSE we set nested rows
     *                to a null value.
	 */
    private final void load(GField df, int from, int to,
							GVector v1, boolean recurse)
	{
		if (false == df instanceof GRow)
		{
			return;
		}

        int type = 4;
		GRow dr = (GRow) df;
		GVector vFrom = dr.v_;
		int c = vFrom.size();
		int count = c;

		GField dfFrom;
		GField dfTo;
		GVector vTo;

		int index = 0;

		// A row holding only rows shrinks to the source length; any other row keeps its longer
		// length so trailing fields can be cleared rather than dropped. Example: this row has 5
		// text fields and the source has 3, so the size stays 5.
		if(!isRowRow())
			c = Math.max(count, count());

		setSize(c);

		vTo = v_;

		// find out the number of items to load, attention setSize was called on vTo
		int tto = to;

		// Clamp the end to the last source index; -1 or a value past the end means load through
		// the final source field, and an empty source loads nothing.
		if(-1 == tto || tto > count - 1)
			tto = count - 1;

		int i;

		for(i = from; i <= tto; ++i)
		{
			dfFrom = (GField) vFrom.elementAt(i);
			dfTo = (GField) vTo.elementAt(i);

			// the source field is null
			if(null == dfFrom)
			{
				// clear a referenced field rather than removing it
				if(null != dfTo && dfTo.getRef() != null)
					dfTo.clear();

				// just set us to null if the dfFrom is null
				else
					vTo.setElementAt(null, i);
			}else


			// the pointer types are the same
			if(null != dfTo && dfTo.getType() == dfFrom.getType())
			{
				// load the data for non-complex objects
				if(dfTo.getType() != type)
					dfTo.load(dfFrom); // table affected here

				// we need to recur if we have a GRow
				else if(recurse && v1.indexOf(dfTo) == -1)
				{
					v1.addElement(this);
					index = v1.size() - 1;
					((GRow) dfTo).load(dfFrom, 0, -1, v1, recurse);
					v1.removeElementAt(index);
				}

				// add the item to be empty, but we do not own it
				else
					vTo.setElementAt(null, i);
			}

			else
			{
				// the types differ, so put a copy of the source in place
				dfTo = dfFrom.copy();
				vTo.setElementAt(dfTo, i);
			}
		}

		// clear the remaining fields past the loaded range
		c = count();

		if(-1 == to)
		{
			// Only when loading to the end: fields past the source length have simple values
			// cleared but stay in place, while nested rows and empty slots are nulled, so the row
			// keeps its length without sharing nested rows.
			for(; i < c; ++i)
			{
				GField o = (GField) v_.elementAt(i);

				if(null != o && o.getType() != type)
					o.clear();

				// if the item is of a complex object, set to null value
				else
					vTo.setElementAt(null, i);
			}
		}

		// After a recursive load this row stays in the visited list, so a later sibling pointing
		// at it is not loaded again.
		if(recurse)
			v1.addElement(this);
	}

	/** Return the stream buffer associated with this table */
	public final WCBufferedStream toStream()
	{
        GVector v = new GVector();
        return toStream(v);
	}

	/**
	 * Return the stream buffer associated with this table.
	 *
	 * @param v1 the rows already being streamed, used to stop cycles
	 */
	public final WCBufferedStream toStream(GVector v1)
	{
		GField df = null;
		WCBufferedStream stream = new WCBufferedStream(1024);

		// type
		stream.buffer(4);
		// version
		stream.buffer(0);

		stream.buffer(rowtype);
		// put name of field into the stream
		stream.bufferString(name_);
		int count = v_.size();
		stream.bufferInt(count);
		int index;

		for(int i = 0; i < count; ++i)
		{
			try
			{
				df = (GField) v_.elementAt(i);
				if(df instanceof GRow)

	  				// we need to recur if we have a GRow
				{
					GRow gr = (GRow) df;

					// An empty nested row, or one already in the chain being streamed, is written
					// as the null marker (6), which fromStream reads back as a null field. An
					// empty row therefore comes back as null.
					if(gr.count() > 0 && v1.indexOf(gr) == -1)
					{
						v1.addElement(this);	// reserve the place
				  		index = v1.size() - 1;
						stream.buffer(((GRow) df).toStream(v1).toBytes());
						v1.removeElementAt(index);	// remove the element
					}

					// null marker
					else
						stream.buffer(6);
				}

				else
					stream.buffer(df.toStream().toBytes());
			}

			catch(Exception e)
			{
				// null marker
				stream.buffer(6);
			}
		}

		return stream;
	}

	/**
     * Retrieve the RowData associated with this RowData object.
	 *
	 * @param filename the fully qualified name for hard file system name
	 */
    public static GRow loadFile(String filename)
    {
		// Under an applet or Web Start the file path is taken relative to the home directory, and
		// a refused browser permission returns null without reading.
		if (GUtil.isApplet() || GUtil.isJavaWebStart())
		{
			// request file access from the browser
			try
			{
				if (GUtil.ie)
					PolicyEngine.assertPermission(PermissionID.FILEIO);
				else if (GUtil.ns)
					PrivilegeManager.enablePrivilege("UniversalFileAccess");
			}
			catch (Throwable t)
			{
				return null;
			}

	        filename = GUtil.homedir_ + filename;
		}

		try
		{
		    // read the table
	    	WCBufferedStream buf = new WCBufferedStream();
	    	buf.readFile(filename);

			GRow gr = new GRow(buf);

	        return gr;
		}

        catch(Exception e)
        {
        	// ignore any problems
        }

        // A missing or unreadable file returns null, and so does data that cannot be parsed, since
        // the RuntimeException from fromStream is caught here too.
        return null;
    }

	/**
     * Save the RowData object to a file.
	 *
	 * @param filename the file name to save the file to (ie: "c:/mytable.csv")
	 */
    public boolean saveFile(String filename)
    {
		// Files are saved encrypted unless the caller asks otherwise.
		return saveFile(filename, true);
	}

	/**
     * Save the RowData object to a file with encryption.
	 *
	 * @param filename the file name to save the file to (ie: "c:/mytable.csv")
	 * @param enc whether to encrypt the file or not
	 */
    public boolean saveFile(String filename, boolean enc)
    {
		if (GUtil.isApplet() || GUtil.isJavaWebStart())
		{
			// request file access from the browser
			try
			{
				if (GUtil.ie)
					PolicyEngine.assertPermission(PermissionID.FILEIO);
				else if (GUtil.ns)
					PrivilegeManager.enablePrivilege("UniversalFileAccess");
			}
			catch (Throwable t)
			{
				return false;
			}

	        filename = GUtil.homedir_+ filename;
		}

    	try
    	{
			WCBufferedStream buf = toStream();

        	buf.writeFile(filename, enc);

        	return true;
    	}

		catch(Exception e)
		{
			// ignore any problems
		}

        return false;
	}

    /**
     * Get accessor methods for sortSeq_
     */
    public int getSeq()
	{
	    return sortSeq_;
	}

	/**
     * Set accessor methods for sortSeq_
     */
    public void setSeq(int seq)
	{
	    sortSeq_ = seq;
	}
}
