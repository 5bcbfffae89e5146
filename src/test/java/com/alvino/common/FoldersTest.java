/*
 * Checks Folders' file helpers inside a JUnit temporary folder. It covers copying, listing,
 * reading and clearing a tree, escaping replacement text, saving and parsing a config property,
 * and the client or server boot mode. The boot test loads a second copy of the class so that its
 * static state starts fresh.
 */
package com.alvino.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FoldersTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void copyListAndClearDirectories() throws IOException {
        File src = temp.newFolder("src");
        new File(src, "sub").mkdir();
        assertTrue(Folders.writeTextFile(new File(src, "a.txt"), "alpha"));
        assertTrue(Folders.writeTextFile(new File(src, "sub/b.txt"), "beta"));
        // Fixed times make the expected modification range exact; the copy must carry them over
        // for the range check below to pass.
        new File(src, "a.txt").setLastModified(1000000000000L);
        new File(src, "sub/b.txt").setLastModified(1500000000000L);

        File dst = new File(temp.getRoot(), "dst");
        assertTrue(Folders.copyDirectory(src, dst, false));
        String[] expected = { "a.txt", "sub" + File.separator + "b.txt" };
        // Paths come back relative to the copied root, using the platform separator, with a.txt
        // before the file in sub.
        assertArrayEquals(expected, Folders.listAllFiles(dst));
        assertEquals("beta", Folders.readTextFile(new File(dst, "sub/b.txt")));
        // The range is {earliest, latest} over the files of a tree; for a plain file it comes back
        // as two zeros.
        assertArrayEquals(new long[] { 1000000000000L, 1500000000000L }, Folders.getModificationRange(dst));
        assertArrayEquals(new long[2], Folders.getModificationRange(new File(dst, "a.txt")));

        File missing = new File(src, "missing");
        // With true, a missing source is reported as false; with false, it throws IOException
        // instead.
        assertFalse(Folders.copyFile(missing, new File(dst, "c.txt"), true));
        try {
            Folders.copyFile(missing, new File(dst, "c.txt"), false);
            fail("a missing file is no copy");
        } catch (IOException expectedFailure) {
            // expected
        }
        // Reading a missing file gives an empty string, not an exception.
        assertEquals("", Folders.readTextFile(missing));

        // The directory is emptied but kept.
        assertTrue(Folders.clearDirectory(dst));
        assertTrue(dst.isDirectory());
        assertEquals(0, dst.list().length);
    }

    @Test
    public void quoteReplacementEscapesBackslashAndDollar() {
        // The literal "a\\\\b\\$c" is a\\b\$c: each backslash and dollar sign gains a backslash in
        // front. Text with neither comes back as the very same instance.
        assertEquals("a\\\\b\\$c", Folders.quoteReplacement("a\\b$c"));
        String plain = "plain";
        assertSame(plain, Folders.quoteReplacement(plain));
    }

    // The key/value separator, the line end and the comment mark are hidden strings and stand
    // empty: the property is written as key and value run together, and every line read back
    // counts as a comment.
    @Test
    public void savedConfigPropertyIsReadBack() throws IOException {
        File config = new File(temp.getRoot(), "config");
        assertTrue(Folders.saveConfigPropertyToFile(config, "layout", "private"));
        assertEquals("layoutprivate", Folders.readTextFile(config));
        assertTrue(Folders.parseConfigFile(config).isEmpty());
        // A config file that does not exist parses to an empty result rather than failing.
        assertTrue(Folders.parseConfigFile(new File(temp.getRoot(), "none")).isEmpty());
    }

    // A fresh loader gives a Folders that no serverBoot in this JVM has touched.
    @Test
    public void clientBootIsNotSentinelButServerBootIs() throws Exception {
        // The location the Folders class was loaded from. Because the new loader's parent is null,
        // it defines its own Folders from there instead of reusing the class already loaded.
        URL classes = Folders.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
            Class<?> folders = loader.loadClass(Folders.class.getName());
            // Reflection is needed because the fresh class is not the Folders type this test
            // compiles against. The array is cast to Object so invoke passes it as one argument,
            // not as the varargs list.
            folders.getMethod("clientBoot", String[].class).invoke(null, (Object) new String[0]);
            assertFalse((Boolean) folders.getMethod("isSentinel").invoke(null));
            folders.getMethod("serverBoot", String[].class).invoke(null, (Object) new String[0]);
            assertTrue((Boolean) folders.getMethod("isSentinel").invoke(null));
        }
    }
}
