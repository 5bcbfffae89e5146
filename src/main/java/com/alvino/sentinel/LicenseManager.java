package com.alvino.sentinel;

import com.alvino.common.Folders;
import com.alvino.license.LicenseService;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The registration of this installation: the keys stored for it, and the
 * request to the vendor's licence service to register it.
 */
public final class LicenseManager
{
	// The file of registration keys, one number a line
	static final String KEYS_FILE = "registration.keys";

	/**
	 * @return The registration keys stored for this installation, or null when there are none.
	 * @throws IOException If the keys file cannot be read.
	 */
	public static BigInteger[] getKeys() throws IOException
	{
		File file = new File( Folders.get( Folders.SENTINEL_CONFIG_PRIVATE ), KEYS_FILE );
		if ( !file.isFile() ) return null;

		List<BigInteger> keys = new ArrayList<>();
		for ( String line : Files.readAllLines( file.toPath() ) )
		{
			if ( line.trim().length() > 0 ) keys.add( new BigInteger( line.trim() ) );
		}
		return keys.isEmpty() ? null : keys.toArray( new BigInteger[0] );
	}

	/**
	 * Asks the vendor's licence service to register this installation.
	 * @throws IOException If the service refuses or cannot be reached.
	 */
	public static void register() throws IOException
	{
		LicenseService.register();
	}
}
