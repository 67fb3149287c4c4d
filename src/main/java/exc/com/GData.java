/*
 * Keeps named GRow objects in one GXHash and moves them to and from byte arrays and encrypted
 * files. getRow creates a missing row on demand. clear keeps rows whose rowtype has bit 1 set, and
 * setData and load both call it before adding new rows, so those rows outlive a reload. save
 * writes each non-empty row that has bit 2 set as a length-prefixed name and row; load reads that
 * layout back until the stream ends. In an applet, both first ask for file access and put the home
 * directory in front of the path.
 */
package exc.com;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.enc.WCEncryptedBufferedFileInputStream;
import exc.enc.WCEncryptedBufferedFileOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import netscape.security.PrivilegeManager;

public class GData {

	/**
	 * Maps each row name to its GRow; every method reads or changes this one table.
	 */
	private GXHash data_ = null;

	public GData() {
		data_ = new GXHash();
	}
	
	public GRow setRow(String name, GRow row) {
		data_.put(name, row);
		return row;
	}

	public String[] getNames() {
		String[] names = new String[data_.size()];
		int i = 0;
		// The array is sized from size() before the loop, and names come out in the table's key
		// order, not sorted.
		for (Enumeration e = data_.keys(); e.hasMoreElements(); names[i++] = (String)e.nextElement());

		return names;
	}
	
	/**
	 * Never returns null: an unknown name gets a new empty row stored under it. The name is set
	 * again on every call, including for rows that already existed.
	 */
	public GRow getRow(String name) {
		GRow row = (GRow)data_.get(name);
		if (row == null) {
			row = new GRow();	
			data_.put(name, row);
		}
		row.setName(name);
		return row;
	}
	
	public boolean exists(String name) {
		return data_.containsKey(name);	
	}	
	
	public byte[] getDataBytes() {
		return data_.toStream().toBytes();
	}
	
	public void delete(String name) {
		data_.remove(name);
	}
	
	public void clear() {	
		for (Enumeration e = data_.keys(); e.hasMoreElements();) {
			String name = (String)e.nextElement();
			// rows with bit 1 set in rowtype survive a clear
			if ((((GRow)data_.get(name)).rowtype & 1) == 0) data_.remove(name);
		}
	}

	/**
	 * The bytes are parsed into a separate table before clear runs. Each parsed entry then
	 * replaces any row of the same name, even one that clear kept.
	 */
	public void setData(byte[] bytes) {
		WCBufferedStream buff = new WCBufferedStream();
		buff.setBuffer(bytes);
		Hashtable dataHash = new GXHash(buff);

		clear();
		
		for (Enumeration e = dataHash.keys(); e.hasMoreElements();) {
			String name = (String)e.nextElement();
			Object row = dataHash.get(name);
			data_.put(name, row);
		}
	
	}
	
	/**
	 * Returns false if the permission request, the file open, any write or the final close fails,
	 * and true only after the stream closes.
	 */
	public boolean save(String filefmt) {
		if (GUtil.isApplet()) {

			try {
				if (GUtil.ie) PolicyEngine.assertPermission(PermissionID.FILEIO);
				else if (GUtil.ns) PrivilegeManager.enablePrivilege("UniversalFileAccess");
			} catch (Throwable t) {
				return false;	
			}
			
			filefmt = GUtil.homedir_ + filefmt;
		}
		String name = null; DataOutputStream dataStream = null; WCBufferedStream buff = null;
		try {dataStream = new DataOutputStream(new WCEncryptedBufferedFileOutputStream(filefmt, WCBufferedStream.getKey())); } catch (Exception e) { return false; }
		// Keys and elements are two separate enumerations, and the loop pairs the nth key with the
		// nth element.
		Enumeration onames = data_.keys();
		Enumeration odata = data_.elements();

		for (; odata.hasMoreElements(); buff = null) {
			name = (String)onames.nextElement();
			GRow row = (GRow)odata.nextElement();

			// only non-empty rows with bit 2 set in rowtype are written
			if (((row.rowtype & 2) > 0) && row.count() != 0) {
				buff = row.toStream();
				try {
					// Each record is an int name length, the name written one byte per char, an
					// int row length and the row bytes. For example, name "ab" with a 10-byte row
					// gives 4 + 2 + 4 + 10 = 20 bytes before encryption.
					dataStream.writeInt(name.length());
					dataStream.writeBytes(name);
					dataStream.writeInt(buff.size());
					dataStream.write(buff.toBytes());
				} catch (IOException e) { return false; }
			}
		}
		try { dataStream.close();} catch (IOException e) { return false; }
		return true;
	}

	/**
	 * If the file access request fails, returns at once. If the file cannot be opened, prints the
	 * error and returns before clear, so the current rows stay unchanged.
	 */
	public void load(String filefmt) {

		if (GUtil.isApplet()) {
			try {
				if (GUtil.ie) PolicyEngine.assertPermission(PermissionID.FILEIO);
				else if (GUtil.ns) PrivilegeManager.enablePrivilege("UniversalFileAccess");
			} catch (Throwable t) {
				return;	
			}
			
			filefmt = GUtil.homedir_ + filefmt;
		}
		
		// One buffer is reused for every row; setBuffer gives it each row's bytes before the GRow
		// is built.
		WCBufferedStream buff = new WCBufferedStream();
		DataInputStream dataStream = null;
		
		try { dataStream = new DataInputStream(new WCEncryptedBufferedFileInputStream(filefmt, WCBufferedStream.getKey()));} catch (Exception e) { System.out.println("TeaDate.load() open error: " + e.getMessage()); return;}
		clear();
		String name = null;
		int len = 0;
		try {
			// read name/row pairs until the end of the file
			for (;;) {			
				len = dataStream.readInt();
				byte[] namebytes = new byte[len];
				dataStream.readFully(namebytes);
				// The name is decoded with the platform default charset.
				name = new String(namebytes);
			
				len = dataStream.readInt();
				byte[] databytes = new byte[len];
				dataStream.readFully(databytes);
				buff.setBuffer(databytes);
				GRow t = new GRow(buff);
				data_.put(name, t);
			}

		} catch (EOFException e) {;} 
		catch (IOException e) {;} 
		catch (WCBufferException b) {;}
		
		catch (Exception n) {;}
		try {dataStream.close();} catch (IOException e) { System.out.println("GData.load() IOException on close =" + e.getMessage());}
	}
}
