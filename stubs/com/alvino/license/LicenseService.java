/*
 * Stand-in for the vendor's licence service, a server that cannot be had here.
 * It always refuses: no registration passes through it.
 */
package com.alvino.license;

import java.io.IOException;

public final class LicenseService
{
	/**
	 * Asks the service to register this installation.
	 * @throws IOException Always: the registration is refused.
	 */
	public static void register() throws IOException
	{
		throw new IOException( "licence service refused the registration" );
	}
}
