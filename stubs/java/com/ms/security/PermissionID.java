package com.ms.security;

/**
 * Stand-in for the Microsoft browser JVM's permission constants (there is no such browser here).
 * Only the constants the client names; the client asserts them only when GUtil.ie is set.
 */
public class PermissionID
{
	public static final PermissionID FILEIO = new PermissionID();
	public static final PermissionID UI = new PermissionID();
	public static final PermissionID NETIO = new PermissionID();
	public static final PermissionID PROPERTY = new PermissionID();
	public static final PermissionID SYSTEM = new PermissionID();
	public static final PermissionID PRINTING = new PermissionID();
	public static final PermissionID EXEC = new PermissionID();
}
