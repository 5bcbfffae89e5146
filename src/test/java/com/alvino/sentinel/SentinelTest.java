/*
 * Tests the sentinel entry point and its helpers. A server started through Sentinel.main must stay
 * up until the handshake arrives. OptionsParser must map options to known names and pick up their
 * arguments. Registration must fail when no keys are stored.
 */
package com.alvino.sentinel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvino.common.Folders;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SentinelTest {

    @Test(timeout = 30000)
    public void serverRunsUntilTheHandshake() throws Exception {
        // Port 0 asks the system for a free port. That socket is closed at once so the server can
        // bind the same number.
        try (ServerSocket free = new ServerSocket(0)) {
            // The static port must be set before main starts, since the server reads it when it
            // binds.
            SentinelServer.port = free.getLocalPort();
        }
        Thread main = new Thread(() -> Sentinel.main(new String[] { "-x" }));
        main.start();

        Socket socket = null;
        // Retries until the server thread has bound the port; a refused connection means it is not
        // listening yet. The 30-second test timeout bounds this loop.
        while (socket == null) {
            try {
                socket = new Socket("localhost", SentinelServer.getPort());
            } catch (ConnectException notYet) {
                Thread.sleep(50);
            }
        }
        // Closing the stream closes the socket, which ends the server's read loop so it can
        // compare what it received.
        try (OutputStream out = socket.getOutputStream()) {
            out.write("not the handshake".getBytes());
        }
        // The server loops back to accept after text that is not the handshake, so the thread must
        // still be alive.
        main.join(500);
        assertTrue("other text must not stop the server", main.isAlive());

        // the handshake is a hidden string, so it stands empty: a connection that sends nothing
        new Socket("localhost", SentinelServer.getPort()).close();
        main.join(10000);
        assertFalse(main.isAlive());
    }

    @Test
    public void optionsAreNamedAndTakeTheirArgument() {
        // "first" is skipped because it does not start with '-'. "-PORT" matches "port" whatever
        // the case. "--unknown" matches nothing and comes back exactly as typed.
        String[] args = { "first", "-PORT", "5000", "--unknown", "-debug" };
        OptionsParser parser = new OptionsParser(args, new String[] { "port", "debug" });

        assertTrue(parser.hasNext());
        assertEquals("port", parser.getNextOption());
        assertEquals("5000", parser.getOptionArgument());
        assertEquals("--unknown", parser.getNextOption());
        // The argument after "--unknown" would be "-debug", but text that starts with '-' is never
        // taken as an argument.
        assertNull("the next argument is an option", parser.getOptionArgument());
        assertEquals("debug", parser.getNextOption());
        assertNull("no argument follows", parser.getOptionArgument());
        assertFalse(parser.hasNext());
    }

    @Test
    public void registrationIsRefusedWithNoKeysStored() throws Exception {
        // Booted as the server before the key lookup, which finds its folder through Folders; a
        // fresh run has no keys file there.
        Folders.serverBoot(new String[0]);
        assertNull(LicenseManager.getKeys());
        try {
            LicenseManager.register();
            fail("the licence service must refuse");
        } catch (IOException refused) {
            // expected
        }
    }
}
