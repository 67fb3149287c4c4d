package com.ms.security;

/**
 * Stand-in for the Microsoft browser JVM's security engine (there is no such browser here).
 * A plain JVM grants the client everything, so asserting a permission does nothing.
 */
public class PolicyEngine
{
	public static void assertPermission(PermissionID id)
	{
	}
}
