package com.alvino.sentinel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The sentinel server. It listens on its port and serves connections until one
 * sends the handshake, which stops it.
 */
public class SentinelServer
{
	// The port the server listens on
	static int port = 8765;

	// Prints the connections that are not the handshake
	static boolean debug = false;

	public static int getPort()
	{
		return port;
	}

	/**
	 * Listens on the port and serves connections until the handshake comes.
	 * @throws IOException If the port cannot be listened on.
	 */
	public void startServer() throws IOException
	{
		try ( ServerSocket serverSocket = new ServerSocket( port ) )
		{
			while ( true )
			{
				String received;
				try ( Socket socket = serverSocket.accept() )
				{
					received = readAll( socket.getInputStream() );
				}
				if ( received.equals( Sentinel.handshake ) ) return;
				if ( debug ) System.out.println( received );
			}
		}
	}

	// Reads what the connection sends until it closes
	private static String readAll( InputStream in ) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ( ( count = in.read( buffer ) ) > 0 ) bytes.write( buffer, 0, count );
		return bytes.toString();
	}
}
