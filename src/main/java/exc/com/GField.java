/*
 * Contract for a typed value: a type code, text, number, date and decimal-place accessors, copy
 * and load between fields, serialization with toStream, and registration of GXRef objects.
 * GXDAdapter supplies default behaviour that implementations can extend.
 */
package exc.com;

public interface GField {	
	
	public int getType();
	public String getText();
	public String getText(Object dbo);
	public void setText(String s, Object dbo);
	public void setText(String s);
	public String setTextChk(String s);
	
	public void setDate(double d);
	public void setNumber(double d);
	public void setDecimal(int i);
	public int  getDecimal();
	public double  getNumber();
	public double  getDate();

	public void  		clear();
	public GField 		copy();
	public void  		load(GField g);
	public WCBufferedStream 	toStream();
	public Object getDataAsObject(Object dbo);
	public boolean isEqual(GField g);
	public boolean isBlank();

	/**
	 * In GXDAdapter, a ref added here is told of value changes through changed(), but only while
	 * it is visible.
	 */
	public void			 	setRef(GXRef ref);
	public void			 	setTrans(GXTrans trans);
	public GXRef[]			getRef();
}
