package com.alvino.sentinel;

import com.alvino.common.Folders;
import com.andrix.xml.AxmlDocument;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;

/**
 * 
 * Entry point of the sentinel server. Parses the command line options, can send
 * a handshake to a running server or check the registration, and otherwise
 * starts the server.
 * 
 */
public final class Sentinel
{

	static String srSt;
	
	// Running server instance
	static SentinelServer server;

	// Handshake
	static final String handshake = decryptString( toXorChars("") );

	// Number of milliseconds to keep checking the server port after the handshake
	private static final int connectTimeoutMillis = 30000;
	
	/**
	 * 35 encrypted class members
	 */
	private static String strings[] = new String[] { decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ),
		decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ),
		decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ),
		decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ),
		decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ),
		decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ),
		decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") ),
		decryptString( toXorChars("") ), decryptString( toXorChars("") ), decryptString( toXorChars("") )
		};

	// The options
	private static final String options[] = new String[] { decryptString( toXorChars("") ), strings[13], "", strings[18], strings[17],
			strings[20], strings[9] };
	
	/**
	 * Main method of execution for sentinel. The options are parsed
	 * and then either a handshake is sent, the registration is checked,
	 * or the server is started.
	 * @param args The command line arguments.
	 */
	public static void main(String[] args)
	{

		try
		{ 
			// Do server boot up prep
			Folders.serverBoot(args);
			
			// Set the global document flags
			AxmlDocument.setGlobalFlag(4L, true);
			AxmlDocument.setGlobalFlag(8L, true);
			
			// Get the program name
			String name = strings[10];
		
			// Parse the options
			OptionsParser parser = new OptionsParser( args, options );
			boolean sendHandshake = false;
		
			while( parser.hasNext() )
			{
				// Next option and its argument
				String opt = parser.getNextOption();
				String arg = parser.getOptionArgument();
			
				boolean isDBG = opt.equals(strings[17]);
				boolean isDebug = opt.equals(strings[13]);
				boolean isHelp = opt.equals("");
				boolean isIgnored = opt.equals( strings[14] );
				boolean isPort = opt.equals( strings[18] );
				boolean isCheckReg = opt.equalsIgnoreCase( strings[20] );
				boolean isDemo = opt.equals( strings[9] );
			
				if ( isDBG )
				{
					if( arg == null ) SentinelServer.debug = false;
					else if ( arg.indexOf(strings[15]) > -1 ) SentinelServer.debug = true;
					else if ( arg.indexOf(strings[11]) > -1 ) SentinelServer.debug = true;
				}
				else if ( isDebug || isHelp )
				{
					printUsage(name);
					System.exit( -1 );
				}
				else if ( isIgnored )
				{
					// Accepted without effect
				}
				else if ( isDemo )
				{
					sendHandshake = true;
				}
				else if ( isPort )
				{
					// Update the server port
					if( arg == null)
					{
						// Missing port
						System.err.println( strings[16] + opt + strings[7] );
						System.err.println( strings[8] + name + strings[12] );
						System.exit( -1 );
					}
				
					try
					{
						int port = Integer.parseInt( arg );
						SentinelServer.port = port;
					}
					catch (Exception exc)
					{
						// Bad port
						System.err.println( strings[16] + opt + strings[19] );
						System.err.println( strings[21] + name + strings[12] );
						System.exit( -1 );
					}
				}
				else if( isCheckReg )
				{
					BigInteger isReg[] = LicenseManager.getKeys();
					if (isReg == null)
					{
						try
						{
							LicenseManager.register();
						}
						catch (Exception exc)
						{
							exc.printStackTrace();
							System.exit( -1 );
						}
					}
					
					System.exit( 0 );
				}			
			}
			
			if( sendHandshake )
			{
				// Send the handshake
				sendHandshake();
				System.exit( 0 );
			}
						
			// Construct and start the server
			server = new SentinelServer();
			server.startServer();
			
		}
		catch ( Exception exc )
		{
			exc.printStackTrace();
			System.exit( -1 );
		}
	}

	/**
	 * Sends the handshake to the local server port and then, unless the
	 * operating system matches one of the listed prefixes, keeps checking
	 * the port.
	 */
	private static void sendHandshake()
	{
		Socket socket = null;
		OutputStream out = null;
		
		int port = SentinelServer.getPort();
		try
		{
			try
			{
			
				InetAddress targetAddr = InetAddress.getByName( Sentinel.strings[28] );
				socket = new Socket( targetAddr, port );
			    new InputStreamReader( socket.getInputStream() );
			    out = socket.getOutputStream();
			}
			catch (IOException ex)
			{
				System.err.println( Sentinel.strings[24] + port + Sentinel.strings[25] + ex.getMessage() ); 
				System.err.println( Sentinel.strings[23] );
				System.exit( -1 );			
			}
			
			// Send the handshake
			out.write( handshake.getBytes() );
			out.flush();
			
			System.out.println( Sentinel.strings[31] );
			
			// Close it all
			try { out.close(); socket.close(); socket = null; } catch ( Exception x ) {}
				
			String os = strings[27].isEmpty() ? "" : System.getProperty( strings[27] ).toUpperCase();
			boolean isSlowOS = os.startsWith( strings[22] ) || os.startsWith( Sentinel.strings[32] );

			if ( !isSlowOS )
			{
				int slept = 0;
				
				boolean portBlocked = isPortBlocked();
				// Ends once the port is blocked or the wait time has passed
				while( !portBlocked && (slept < connectTimeoutMillis) )
				{
					// Sleep
					try { Thread.sleep(3000); Thread.yield(); } catch (Exception ex) {}
					slept += 3000;
					
					// Check again
					portBlocked = isPortBlocked();
				}
				
				// Warn if still unsuccessful
				if ( !portBlocked ) System.err.println( Sentinel.strings[29] );
			}
			
		}
		catch (Exception ex)
		{
			System.err.println( Sentinel.strings[30] + port + Sentinel.strings[26] + ex.getMessage() ); 
			System.exit( -1 );		
		}
		finally 
		{
			try
			{
				if ( socket != null)  socket.close();
			} catch ( Exception postExc ) { }
		}		
		
	}
	
	/**
	 * @return True if no connection to the server port was made. 
	 */
	private static boolean isPortBlocked()
	{
		
		/** Connect from a separate daemon thread */
		SocketTimeoutThread thread = new SocketTimeoutThread( Sentinel.strings[34], SentinelServer.getPort() );
		thread.setName(Sentinel.strings[33]);
		thread.setDaemon(true);
		thread.start();
		
		// Wait 2 seconds max
		try
		{
			
			// Wait
			thread.join ( 2000L );
			
			// Stop the thread if it hasn't finished
			boolean blocked = !thread.m_connected;
			if ( thread.isAlive() ) thread.interrupt();
			return blocked;
			
		}
		catch (Exception ex)
		{
			return true;
		}
															
	}
	
	private static class SocketTimeoutThread extends Thread
	{
		
		private String host = null;
		private int port = 0;
		
		public Socket m_socket = null;
		public boolean m_connected = false;
		
		public SocketTimeoutThread(String host, int port)
		{
			this.host = host;
			this.port = port;
		}
		
		public void run()
		{
			try
			{
				
				InetAddress targetAddr = InetAddress.getByName( host );
				m_socket = new Socket( targetAddr, port );
				
				// If here then connected
				m_connected = true;
				
			}
			catch (Throwable t)
			{
				
				// Ignore it
				
			}
			finally
			{
				if ( m_socket != null ) try { m_socket.close(); } catch (Exception ex) {}
			}

		}
		
	}

	/**
	 * Prints the usage of the program.
	 * @param programName The name of the program.
	 */
	private static void printUsage( String programName )
	{
		System.out.println(strings[5] + programName + strings[6]);
		System.out.println(strings[1]);
		System.out.println(strings[4]);
		System.out.println(strings[3]);
		System.out.println(strings[2]);
		System.out.println(strings[0]);
	}

	/**
	 * Converts the specified string into an array of characters; a
	 * one-character string has its character xored with 0x06.
	 * @param value The string to convert.
	 * @return Character array containing the specified string.
	 */
	private static char [] toXorChars(String value)
	{
		char [] cs = value.toCharArray();
		
		// Longer strings and an empty one are returned unchanged
		if ( cs.length != 1 ) return cs;
		
		// Xor with 0x06
		cs[0] = (char)(cs[0] ^ 0x06);
		
		// Return
		return cs;
	}
	
	/**
	 * Xors the characters with a repeating five value key.
	 * @param cs The characters to decrypt, changed in place.
	 * @return The decrypted, interned string.
	 */
	private static String decryptString(char [] cs)
	{
		int i = 0;
		while( i < cs.length )
		{	
			// Table of xor values
			int [] xorKey = { 55, 16, 113, 33, 6 };
			
			// Apply the key value at this position
			cs[i] ^= xorKey[i % 5];
			i++;
		}
		
		// Return as a string
		return new String( cs ).intern();		
	}
	
	
}
