/*
 * Stand-in for the Windows-only native call that turns off file
 * virtualization; it is only called on 32-bit Windows 6 and later.
 * Here it does nothing.
 */
package com.alvino.install;

public final class x86 {

    public static void devirt() {
    }
}
