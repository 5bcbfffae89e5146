/*
 * Works out where each folder of an installation lives and answers lookups for folders by id.
 * Class initialization builds the id constants, a shared string table and three template layouts,
 * then creates a single instance whose maps start empty. clientBoot, or serverBoot, which first
 * switches on server mode, must run before any lookup. It finds the root from the class loader or
 * the arguments, reads the root's config file, may copy private sub-paths onto the studio
 * templates, and stores a resolved clone of each active template in folderDefs. Lookups, overrides
 * and placeholder expansion then read that map and the overrides map, while the remaining static
 * helpers copy, list, compare and rewrite files and config entries.
 */
package com.alvino.common;

import com.alvino.install.x86;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>The Folders class locates the installation root and the folder layout in use,
 * and hands the resulting folder locations out to the rest of the codebase.</p>
 * <p>The root is derived from the location this class was loaded from, unless it is
 * given on the command line.</p>
 */

public final class Folders {

    /**
     * Serves both as a template entry and as a resolved entry for one folder. The layout arrays
     * hold templates whose file is unset, and instantiate makes a clone for each boot that carries
     * its absolute File, so override and revert only touch the clones kept in folderDefs. subPath
     * starts equal to defaultPath and may be replaced from another layout by applySubPaths.
     */
    private static final class FolderDef implements Comparable, Cloneable {
        private String id;
        private String defaultPath;
        private String subPath;
        /**
         * Name a command-line option must carry to set this folder; null for entries that cannot
         * be set that way, and parseArgs skips those.
         */
        private String groupKey;
        /**
         * Location from before the first override; stays null until override is called.
         */
        private File originalFile;
        private File file;

        /**
         * Construct with just the ID and relative path
         */
        public FolderDef(String id, String relativePath) {
            super();
            this.id = id;
            this.defaultPath = relativePath;
            this.subPath = relativePath;
        }

        /**
         * Used by the studio and private layouts; groupKey may be null, as it is for CORE_ROOT and
         * UTIL_ROOT.
         */
        public FolderDef(String id, String relativePath, String groupKey) {
            super();
            this.id = id;
            this.defaultPath = relativePath;
            this.subPath = relativePath;
            this.groupKey = groupKey;
        }

        public File resolveIntoAbsolutePath(File agsRoot) {
            File absolutePath;
            // A sub-path that passes this prefix test is expanded for placeholders and taken as a
            // path on its own; any other is resolved below agsRoot and is not expanded.
            if (subPath.startsWith("")) {
                absolutePath = new File(expandPlaceholders(subPath));
            } else {
                absolutePath = new File(agsRoot, subPath);
            }
            return absolutePath;
        }

        public void setSubPath(String subPath) {
            this.subPath = subPath;
        }

        /**
         * clone is a shallow copy, so the id and path strings are shared with the template, and
         * setting file on the copy leaves the template's file unset for the next boot.
         */
        public FolderDef instantiate(File resolvedAbsolutePath) {
            FolderDef folder = null;
            try {
                folder = (FolderDef) this.clone();
            } catch (CloneNotSupportedException cnse) {
            }
            folder.file = resolvedAbsolutePath;
            return folder;
        }

        public String getID() {
            return id;
        }

        public String getDefaultRelativePath() {
            // Expanded on every call, so the result follows the current contents of the overrides
            // map rather than the values at boot.
            return expandPlaceholders(defaultPath);
        }

        public String getSubPath() {
            return expandPlaceholders(subPath);
        }

        /**
         * Orders by id, then defaultPath, then groupKey, so two entries compare as equal only when
         * all three strings match.
         */
        public int compareTo(Object obj) {
            int value = id.compareTo(((FolderDef) obj).id);
            if (value != 0) {
                return value;
            }
            value = defaultPath.compareTo(((FolderDef) obj).defaultPath);
            if (value != 0) {
                return value;
            }
            value = groupKey.compareTo(((FolderDef) obj).groupKey);
            if (value != 0) {
                return value;
            }
            return 0;
        }

        /**
         * Only the first override records the earlier location: for a folder at A, override(B)
         * then override(C) leaves originalFile at A and file at C.
         */
        public void override(File newAbsolutePath) {
            if (originalFile == null) {
                originalFile = file;
            }
            file = newAbsolutePath;
        }

        /**
         * Restores the saved location but keeps originalFile set, so getOriginal still reports it
         * and a later override keeps the same original; with no earlier override there is nothing
         * to restore.
         */
        public void revert() {
            if (originalFile == null) {
                return;
            }
            file = originalFile;
        }

        public File getOriginal() {
            // Gives the pre-override location when one was recorded, otherwise the current one.
            return originalFile != null ? originalFile : file;
        }

    }
    // Logical folder identifiers
    public final static String AGS_ROOT = xorToString(toXorChars(""));
    /**
     * Each id constant is built during class initialization and serves as the key in folderDefs
     * and in the command-line table; COMMON_ROOT, USERDATA_ROOT, SENTINEL_ROOT and UPDATES_ROOT
     * also appear in the layouts as relative folder names, and locateRoot and getGlobalUserData
     * use some of them as plain file names.
     */
    public final static String STUDIO_ROOT = xorToString(toXorChars(""));
    public final static String SENTINEL_ROOT = xorToString(toXorChars(""));
    public final static String COMMON_ROOT = xorToString(toXorChars(""));
    public final static String USERDATA_ROOT = xorToString(toXorChars(""));
    public final static String MODULES_ROOT = xorToString(toXorChars(""));
    public final static String CORE_ROOT = xorToString(toXorChars(""));
    public final static String UTIL_ROOT = xorToString(toXorChars(""));
    public final static String STUDIO_DATA_ROOT = xorToString(toXorChars(""));
    public final static String STUDIO_DATA_STAGE = xorToString(toXorChars(""));
    public final static String STUDIO_DATA_DIAGRAMS = xorToString(toXorChars(""));
    public final static String STUDIO_DATA_TEMPLATES = xorToString(toXorChars(""));
    public final static String STUDIO_DATA_SCRIPTS = xorToString(toXorChars(""));
    public final static String STUDIO_DATA_TASKS = xorToString(toXorChars(""));
    public final static String STUDIO_CONFIG_GLOBAL = xorToString(toXorChars(""));
    public final static String STUDIO_CONFIG_PRIVATE = xorToString(toXorChars(""));
    public final static String STUDIO_DOC = xorToString(toXorChars(""));
    public final static String STUDIO_HELP = xorToString(toXorChars(""));
    public final static String SENTINEL_CONFIG_GLOBAL = xorToString(toXorChars(""));
    public final static String SENTINEL_CONFIG_PRIVATE = xorToString(toXorChars(""));
    public final static String SENTINEL_DATA_ROOT = xorToString(toXorChars(""));
    public final static String SENTINEL_STATE = xorToString(toXorChars(""));
    public final static String SENTINEL_LOGS = xorToString(toXorChars(""));
    public final static String SENTINEL_MONITORS = xorToString(toXorChars(""));
    public final static String SENTINEL_JOBS = xorToString(toXorChars(""));
    public final static String UPDATES_ROOT = xorToString(toXorChars(""));
    public final static String CERTIFICATES = xorToString(toXorChars(""));
    public final static String SENTINEL_CERTIFICATES = xorToString(toXorChars(""));
    public final static String PROFILES = xorToString(toXorChars(""));
    public final static String STUDIO_LIB = xorToString(toXorChars(""));
    public final static String STUDIO_LOG = xorToString(toXorChars(""));
    public final static String STUDIO_RESOURCES = xorToString(toXorChars(""));
    public final static String CERTIFICATE_REQUESTS = xorToString(toXorChars(""));
    public final static String SENTINEL_REPO_ROOT = xorToString(toXorChars(""));
    public final static String SENTINEL_REPO_VCS = xorToString(toXorChars(""));
    public final static String SENTINEL_REPO_PERF = xorToString(toXorChars(""));
    public final static String LEGACY_REPOSITORY_DATABASE = xorToString(toXorChars(""));
    public final static String SENTINEL_REPO_SQLTRACE = xorToString(toXorChars(""));

    /**
     * Strings looked up by position throughout the class and by the layout arrays; an entry's
     * index is its only name, so entries must not be reordered or removed. The table must stay
     * above the layout arrays, because static fields initialize in textual order and
     * studioLayoutDefs reads stringTable[3] while it is being built.
     */
    private static String[] stringTable =
            new String[]
                    {
                            (xorToString(toXorChars(""))),              // 0
                            (xorToString(toXorChars(""))),              // 1
                            (xorToString(toXorChars(""))),              // 2
                            (xorToString(toXorChars(""))),              // 3
                            (xorToString(toXorChars(""))),              // 4
                            (xorToString(toXorChars(""))),              // 5
                            (xorToString(toXorChars(""))),              // 6
                            (xorToString(toXorChars(""))),              // 7
                            (xorToString(toXorChars(""))),              // 8
                            (xorToString(toXorChars(""))),              // 9
                            (xorToString(toXorChars(""))),              // 10
                            (xorToString(toXorChars(""))),              // 11
                            (xorToString(toXorChars(""))),              // 12
                            (xorToString(toXorChars(""))),              // 13
                            (xorToString(toXorChars(""))),              // 14
                            (xorToString(toXorChars(""))),              // 15
                            (xorToString(toXorChars(""))),              // 16
                            (xorToString(toXorChars(""))),              // 17
                            (xorToString(toXorChars(""))),              // 18
                            (xorToString(toXorChars(""))),              // 19
                            (xorToString(toXorChars(""))),              // 20
                            (xorToString(toXorChars(""))),              // 21
                            (xorToString(toXorChars(""))),              // 22
                            (xorToString(toXorChars(""))),              // 23
                            (xorToString(toXorChars(""))),              // 24
                            (xorToString(toXorChars(""))),              // 25
                            (xorToString(toXorChars(""))),              // 26
                            (xorToString(toXorChars(""))),              // 27
                            (xorToString(toXorChars(""))),              // 28
                            (xorToString(toXorChars(""))),               // 29
                            (xorToString(toXorChars(""))),               // 30
                            (xorToString(toXorChars(""))),               // 31
                            (xorToString(toXorChars(""))),               // 32
                            (xorToString(toXorChars(""))),               // 33
                            (xorToString(toXorChars(""))),               // 34
                            (xorToString(toXorChars(""))),               // 35
                            (xorToString(toXorChars(""))),               // 36
                            (xorToString(toXorChars(""))),               // 37
                            (xorToString(toXorChars(""))),               // 38
                            (xorToString(toXorChars(""))),               // 39
                            (xorToString(toXorChars(""))),               // 40
                            (xorToString(toXorChars(""))),               // 41
                            (xorToString(toXorChars(""))),               // 42
                            (xorToString(toXorChars(""))),               // 43
                            (xorToString(toXorChars(""))),               // 44
                            (xorToString(toXorChars(""))),               // 45
                            (xorToString(toXorChars(""))), // 46
                            (xorToString(toXorChars(""))),               // 47
                            (xorToString(toXorChars(""))),               // 48
                            (xorToString(toXorChars(""))),              // 49
                            (xorToString(toXorChars(""))),              // 50
                            (xorToString(toXorChars(""))),              // 51
                            (xorToString(toXorChars(""))),              // 52
                            (xorToString(toXorChars(""))),              // 53
                            (xorToString(toXorChars(""))),              // 54
                            (xorToString(toXorChars(""))),              // 55
                            (xorToString(toXorChars(""))),              // 56
                            (xorToString(toXorChars(""))),              // 57
                            (xorToString(toXorChars(""))),              // 58
                            (xorToString(toXorChars(""))),              // 59
                            (xorToString(toXorChars(""))),               // 60
                            (xorToString(toXorChars(""))),              // 61
                            (xorToString(toXorChars(""))),              // 62
                            (xorToString(toXorChars(""))),              // 63
                            (xorToString(toXorChars(""))),              // 64
                    };

    /**
     * Default layout, and the one parseArgs matches option names against. applySubPaths writes
     * into these entries, so after a private-layout boot they carry the private sub-paths for the
     * rest of the run.
     */
    private final static FolderDef[] studioLayoutDefs =
            {
            new FolderDef(AGS_ROOT, "", xorToString(toXorChars(""))),
            new FolderDef(CORE_ROOT, xorToString(toXorChars("")), null),
            new FolderDef(UTIL_ROOT, xorToString(toXorChars("")), null),
            new FolderDef(MODULES_ROOT, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(COMMON_ROOT, COMMON_ROOT, COMMON_ROOT),
            new FolderDef(STUDIO_ROOT, stringTable[3], STUDIO_ROOT),
            new FolderDef(STUDIO_LIB, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_LOG, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_DOC, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_HELP, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_RESOURCES, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_CONFIG_GLOBAL, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_CONFIG_PRIVATE, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(USERDATA_ROOT, USERDATA_ROOT, USERDATA_ROOT),
            new FolderDef(STUDIO_DATA_ROOT, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_DATA_STAGE, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_DATA_DIAGRAMS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_DATA_TEMPLATES, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_DATA_SCRIPTS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_DATA_TASKS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_ROOT, SENTINEL_ROOT, SENTINEL_ROOT),
            new FolderDef(SENTINEL_CONFIG_GLOBAL, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_CONFIG_PRIVATE, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_STATE, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_LOGS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_MONITORS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_JOBS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_DATA_ROOT, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_REPO_ROOT, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_REPO_VCS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_REPO_PERF, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_REPO_SQLTRACE, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(CERTIFICATES, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_CERTIFICATES, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(CERTIFICATE_REQUESTS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(PROFILES, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(UPDATES_ROOT, UPDATES_ROOT, UPDATES_ROOT),
            };
    /**
     * Same ids and group keys as the studio layout, with different sub-paths for some entries such
     * as USERDATA_ROOT and UPDATES_ROOT; applyConfig copies its sub-paths onto the studio entries,
     * and it is instantiated directly only when setDefaultLayout selected it.
     */
    private final static FolderDef[] privateLayoutDefs =
            {
            new FolderDef(AGS_ROOT, "", xorToString(toXorChars(""))),
            new FolderDef(CORE_ROOT, xorToString(toXorChars("")), null),
            new FolderDef(UTIL_ROOT, xorToString(toXorChars("")), null),
            new FolderDef(MODULES_ROOT, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(COMMON_ROOT, COMMON_ROOT, COMMON_ROOT),
            new FolderDef(STUDIO_ROOT, stringTable[3], STUDIO_ROOT),
            new FolderDef(STUDIO_LIB, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_LOG, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_DOC, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_HELP, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_RESOURCES, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_CONFIG_GLOBAL, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_CONFIG_PRIVATE, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(USERDATA_ROOT, xorToString(toXorChars("")), USERDATA_ROOT),
            new FolderDef(STUDIO_DATA_ROOT, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_DATA_STAGE, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_DATA_DIAGRAMS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_DATA_TEMPLATES, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_DATA_SCRIPTS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(STUDIO_DATA_TASKS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_ROOT, SENTINEL_ROOT, SENTINEL_ROOT),
            new FolderDef(SENTINEL_CONFIG_GLOBAL, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_CONFIG_PRIVATE, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_STATE, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_LOGS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_MONITORS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_JOBS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_DATA_ROOT, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_REPO_ROOT, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_REPO_VCS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_REPO_PERF, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_REPO_SQLTRACE, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(CERTIFICATES, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_CERTIFICATES, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(CERTIFICATE_REQUESTS, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(PROFILES, xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new FolderDef(UPDATES_ROOT, xorToString(toXorChars("")), UPDATES_ROOT),
            };
    /**
     * Built with the two-argument constructor, so no entry has a groupKey. clientBoot also uses
     * these sub-paths to place each folder not given explicitly below the directory given under
     * the stringTable[43] option, whichever layout is active.
     */
    private final static FolderDef[] portableLayoutDefs =
            {
            new FolderDef(AGS_ROOT, ""),
            new FolderDef(STUDIO_ROOT, ""),
            new FolderDef(STUDIO_LIB, stringTable[9]),
            new FolderDef(STUDIO_LOG, stringTable[48]),
            new FolderDef(STUDIO_DOC, xorToString(toXorChars(""))),
            new FolderDef(STUDIO_HELP, ""),
            new FolderDef(COMMON_ROOT, ""),
            new FolderDef(STUDIO_DATA_ROOT, ""),
            new FolderDef(STUDIO_DATA_STAGE, ""),
            new FolderDef(STUDIO_DATA_DIAGRAMS, ""),
            new FolderDef(STUDIO_DATA_TEMPLATES, ""),
            new FolderDef(STUDIO_DATA_SCRIPTS, ""),
            new FolderDef(STUDIO_DATA_TASKS, ""),
            new FolderDef(USERDATA_ROOT, ""),
            new FolderDef(MODULES_ROOT, xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_ROOT, xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_CONFIG_PRIVATE, xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_CONFIG_GLOBAL, xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_STATE, xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_LOGS, xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_DATA_ROOT, xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_REPO_ROOT, xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_REPO_VCS, xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_REPO_PERF, xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_REPO_SQLTRACE, xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_MONITORS, xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_JOBS, xorToString(toXorChars(""))),
            new FolderDef(CERTIFICATES, xorToString(toXorChars(""))),
            new FolderDef(SENTINEL_CERTIFICATES, xorToString(toXorChars(""))),
            new FolderDef(CERTIFICATE_REQUESTS, xorToString(toXorChars(""))),
            new FolderDef(PROFILES, xorToString(toXorChars(""))),
            new FolderDef(STUDIO_CONFIG_GLOBAL, ""),
            new FolderDef(STUDIO_CONFIG_PRIVATE, ""),
            new FolderDef(CORE_ROOT, ""),
            new FolderDef(UTIL_ROOT, xorToString(toXorChars(""))),
            new FolderDef(STUDIO_RESOURCES, xorToString(toXorChars(""))),
            new FolderDef(UPDATES_ROOT, UPDATES_ROOT)
            };
    /**
     * Template array that clientBoot instantiates; only setDefaultLayout changes it, so that call
     * has an effect only when made before booting.
     */
    private static FolderDef[] activeLayout = studioLayoutDefs;
    /**
     * Resolved on first request and then kept, so a later putCached for STUDIO_CONFIG_PRIVATE does
     * not move it.
     */
    private static File tempStorageFile = null;
    /**
     * Set by clientBoot; null until then.
     */
    private File root;
    /**
     * Maps each id to its resolved FolderDef clone; empty until clientBoot, so get and everything
     * built on it throws before boot.
     */
    private HashMap folderDefs; // list of all defined folder structure for layout
    private HashMap cachedPaths; // can also cache paths for which we have no formal definition and therefore no def
    /**
     * Created by initPrivateOverrides with one entry under stringTable[17]; applyConfig and
     * resolveConfigValue add more.
     */
    private HashMap overrides; // values used when expanding placeholders
    private boolean loaded;
    /**
     * Stays null unless applyConfig read a config file; getConfigProperty, listConfigProperty and
     * isPrivateLayout all read it.
     */
    private Properties configProperties; // config directives
    /**
     * Compiled on first use by parseConfigLine and then reused.
     */
    private static Pattern configLinePattern;
    private static String[] userDataFactoryFiles;
    /**
     * Shared by the sort in getUserDataFactoryFiles and the search in haveNonFactoryFiles, which
     * must use the same order.
     */
    private static IgnoreCaseComparator ignoreCaseOrder = new IgnoreCaseComparator();
    /**
     * Switched on only by serverBoot, before it calls clientBoot.
     */
    private static boolean sentinelMode = false;
    /**
     * Created after every static field declared above it, so the table and layouts exist when the
     * static block fills this instance's maps.
     */
    private static Folders instance = new Folders();

    static {
        // Runs after instance is assigned; initMaps creates folderDefs, cachedPaths and the
        // private-root override that applyConfig and ensureDirectories read.
        instance.initMaps();
    }

    /**
     * Compares String values without regard to case, treating null as an empty string so that
     * nulls sort first.
     */
    private static class IgnoreCaseComparator implements Comparator {

        public int compare(Object file1, Object file2) {
            String str1 = (String) file1;
            if (str1 == null) {
                str1 = "";
            }
            String str2 = (String) file2;
            if (str2 == null) {
                str2 = "";
            }
            return str1.compareToIgnoreCase(str2);
        }

        public boolean equals(Object obj) {
            // The comparator holds no state, so any two instances are treated as equal.
            return (obj instanceof IgnoreCaseComparator);
        }

    }

    private Folders() {
    }

    private static Folders getInstance() {
        // instance is assigned during class initialization, so null can only be seen by code
        // running inside that initialization before the assignment, which gets this error instead
        // of a NullPointerException.
        if (instance == null) {
            throw new ExceptionInInitializerError(stringTable[16]);
        }
        return instance;
    }

    public static boolean isSentinel() {
        return sentinelMode;
    }

    /**
     * the root of the installation
     */
    public static File getRoot() {
        // The explicit root when one was given on the command line, otherwise the one locateRoot
        // derived.
        return getInstance().root;
    }

    public static File getStudioRoot() {
        return get(Folders.STUDIO_ROOT);
    }

    public static File getSentinelRoot() {
        return get(SENTINEL_ROOT);
    }

    public static File getTempStorageFile() {
        if (tempStorageFile == null) {
            // Uses getCached, so a cached path for STUDIO_CONFIG_PRIVATE set before the first call
            // wins over the layout's location.
            tempStorageFile = new File(getCached(STUDIO_CONFIG_PRIVATE), stringTable[62]);
        }
        return tempStorageFile;
    }

    public static File getStudioConfig() {
        return get(Folders.STUDIO_CONFIG_PRIVATE);
    }

    public static File getPrivateStudioConfig() {
        return get(Folders.STUDIO_CONFIG_PRIVATE);
    }

    public static File getGlobalStudioConfig() {
        return get(Folders.STUDIO_CONFIG_GLOBAL);
    }

    public static File getScriptPath() {
        return get(Folders.STUDIO_DATA_SCRIPTS);
    }

    public static File getActivePerformanceRepo() {
        // Each of the three active repo getters resolves the same stringTable[45] name, each below
        // a different folder.
        return derive(SENTINEL_REPO_PERF, stringTable[45]);
    }

    public static File getLegacyPerformanceRepo() {
        return derive(Folders.SENTINEL_ROOT, stringTable[30]);
    }

    public static File getActiveSQLTraceRepo() {
        return derive(SENTINEL_REPO_SQLTRACE, stringTable[45]);
    }

    public static File getActiveVersionRepo() {
        return derive(SENTINEL_REPO_VCS, stringTable[45]);
    }

    public static File get(String folderid) {
        // Returns the resolved location, including any override in force.
        FolderDef folderDef = (FolderDef) getInstance().folderDefs.get(folderid);
        if (folderDef == null) {
            // Thrown for an id not in the active layout, and for every id before clientBoot has
            // filled folderDefs.
            throw new UnsupportedOperationException(stringTable[29] + folderid);
        }
        return folderDef.file;
    }

    /**
     * cached paths take precedence over the defined location of a folder.
     */
    public static File getCached(String id) {
        Folders myself = getInstance();
        FolderDef folderDef = (FolderDef) myself.folderDefs.get(id);
        if (folderDef == null) {
            throw new UnsupportedOperationException(stringTable[29] + id);
        }
        // The id must still be a defined folder; only then is a cached path preferred over its
        // resolved file.
        File file = (File) myself.cachedPaths.get(id);
        if (file == null) {
            file = folderDef.file;
        }
        return file;
    }

    public static void putCached(String id, File file) {
        // Stores without checking the id; getCached only returns the entry for ids that folderDefs
        // defines.
        getInstance().cachedPaths.put(id, file);
    }

    /**
     * find the "default" location for a folder; if the variable is overridden, this should give you the pre-override
     * value.
     */
    public static File getDefault(String folderid) {
        FolderDef folderDef = (FolderDef) getInstance().folderDefs.get(folderid);
        if (folderDef == null) {
            throw new UnsupportedOperationException(stringTable[29] + folderid);
        }
        return folderDef.getOriginal();
    }

    /**
     * Convenience wrapper for get(key).getAbsolutePath()
     */
    public static String getAbsolutePath(String key) {
        File file = get(key);
        // get throws for unknown ids, so this branch is reached only when the stored File itself
        // is null.
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * resolve a path relative from another path.
     */
    public static File derive(String id, String suffix) {
        // For example, derive(SENTINEL_ROOT, name) gives name inside the resolved sentinel folder;
        // the suffix may hold several segments.
        return new File(get(id), suffix);
    }

    /**
     * create the folder maps for the current system
     */
    private void initMaps() {
        folderDefs = new HashMap();
        cachedPaths = new HashMap();
        initPrivateOverrides();
    }

    final static File getPathFromURL(URL location) {
        // Takes only the path part of the URL, escapes included, as a File.
        final String purePath = location.getPath();
        return new File(purePath);
    }

    /**
     * modify a former folder location with user-supplied info or expected locations.
     *
     * @param folderid
     * @param newlocation
     */
    public static void override(String folderid, File newlocation) {
        FolderDef folderDef = (FolderDef) getInstance().folderDefs.get(folderid);
        if (folderDef == null) {
            // Unknown ids are ignored here, whereas get throws for them.
            return;
        }
        folderDef.override(newlocation);
    }

    /**
     * restores the default definition for a location instead of any user override
     *
     * @param folderid
     */
    public static void revert(String folderid) {
        FolderDef folderDef = (FolderDef) getInstance().folderDefs.get(folderid);
        if (folderDef == null) {
            return;
        }
        folderDef.revert();
    }

    /**
     * locate the installation root from the place this class was loaded from
     */
    private static final File locateRoot() {
        // Starts from the instance's own class, so it relies on instance having been created.
        final Class thisClass = instance.getClass();
        ClassLoader self = thisClass.getClassLoader();
        URL location = null;
        // Resource name of this class's own file: dots become slashes and stringTable[12] is
        // appended, so finding the resource shows where the class was loaded from.
        final String resname = thisClass.getName().replace('.', '/') + stringTable[12];
        // Walks up the class-loader chain until one loader finds the resource; an exception from a
        // loader moves the search to its parent.
        do {
            try {
                location = self.getResource(resname);
            } catch (final Exception ex) {
                // try the parent loader
            }
            if (location != null) {
                break;
            }
            final ClassLoader parent = self.getParent();
            if (parent == null) {
                break;
            }
            if (parent == self) {
                // a loader that is its own parent would never end the search
                break;
            }
            self = parent;
        } while (true);
        if (location == null) {
            // fall back to a path taken from a system property
            final String classPath = stringTable[7].isEmpty() ? new File("").getAbsolutePath() : System.getProperty(stringTable[7]);
            File file = new File(classPath);
            // Trailing folders are dropped in a fixed order, stringTable[8], then stringTable[9],
            // then COMMON_ROOT, each at most once, so a location nested as COMMON_ROOT, then
            // stringTable[9], then stringTable[8] climbs to the folder holding COMMON_ROOT.
            if (file.getName().equals(stringTable[8])) {
                file = file.getParentFile();
            }
            if (file.getName().equals(stringTable[9])) {
                file = file.getParentFile();
            }
            if (file.getName().equals(COMMON_ROOT)) {
                file = file.getParentFile();
            }
            return file;
        }
        File actualFile = getPathFromURL(location);
        // Separators are turned into '/' so the endsWith test against the slash-form resource name
        // also works on backslash paths.
        String locationPath = actualFile.toString().replace('\\', '/');
        if (locationPath.endsWith(resname)) {
            // Cuts the resource name and the one separator in front of it, leaving the folder or
            // archive the class came from.
            locationPath = locationPath.substring(0, locationPath.length() - resname.length() - 1);
        }
        actualFile = new File(locationPath);
        if (actualFile.getName().equals(stringTable[8])) {
            actualFile = actualFile.getParentFile();
        }
        if (actualFile.getName().equals(stringTable[9])) {
            actualFile = actualFile.getParentFile();
        }
        if (actualFile.getName().equals(COMMON_ROOT)) {
            actualFile = actualFile.getParentFile();
        }
        // When the location is a file, such as an archive, its folder is taken instead.
        if (actualFile.isFile()) {
            actualFile = actualFile.getParentFile();
        }
        String pathString = actualFile.getAbsolutePath().toLowerCase();
        // A lowercase match with stringTable[6] is replaced by the fixed location stringTable[14].
        if (pathString.equals(stringTable[6])) {
            actualFile = new File(stringTable[14]);
        }
        pathString = actualFile.getAbsolutePath();
        // Where stringTable[13] starts the path, the first six characters are dropped and the rest
        // is cut at stringTable[15] if it occurs after the start; where it occurs later,
        // everything from one character before it is cut; where it is absent, the path is returned
        // as is.
        final int idx = pathString.indexOf(stringTable[13]);
        if (idx == 0) {
            pathString = pathString.substring(6);
            final int idx2 = pathString.indexOf(stringTable[15]);
            if (idx2 > 0) {
                pathString = pathString.substring(0, idx2);
            }
            pathString = pathString.replaceAll(stringTable[10], " ");
            actualFile = new File(pathString);
            return actualFile;
        } else if (idx <= 0) {
            return actualFile;
        }
        pathString = pathString.substring(0, idx - 1);
        // A trailing stringTable[11] is removed by cutting nine characters from the end.
        if (pathString.endsWith(stringTable[11])) {
            pathString = pathString.substring(0, pathString.length() - 9);
        }
        // replaceAll treats stringTable[10] as a regular expression, not literal text.
        pathString = pathString.replaceAll(stringTable[10], " ");
        actualFile = new File(pathString);
        return actualFile;
    }

    /**
     * collect folder locations given on the command line
     *
     * @param args
     * @param table
     */
    private final static void parseArgs(String[] args, HashMap table) {
        // Arguments are examined one by one, including one already used as the previous option's
        // value, so a value that also passes the option test is read both ways.
        for (int i = 0, sz = args.length; i < sz; i++) {
            String arg = args[i];
            // Arguments failing the prefix test are skipped; for the rest, scanning starts at
            // index 1 and steps past any further dashes.
            if (!arg.startsWith("")) {
                continue;
            }
            // skip any further leading dashes
            int onindex = 1;
            // Example: for --name=v the loop stops at index 2, so arg becomes name=v, then key
            // name and value v.
            while (onindex < arg.length()) {
                final char ch = arg.charAt(onindex);
                if (ch == '-') {
                    ++onindex;
                    continue;
                }
                break;
            }
            arg = arg.substring(onindex);
            int eq = arg.indexOf('=');
            String value = "";
            // eq must be above zero; a bare name, or one starting with '=', takes the next
            // argument as its value, and a last argument with no '=' gets an empty value.
            if (eq > 0) {
                value = arg.substring(eq + 1);
                arg = arg.substring(0, eq);
            } else if ((i + 1) < sz) {
                value = args[i + 1];
            }
            // A trailing stringTable[56] is removed before the name is matched.
            if (arg.endsWith(stringTable[56])) {
                arg = arg.substring(0, arg.length() - stringTable[56].length());
            }
            // The stringTable[43] option is stored under its own name rather than a folder id;
            // clientBoot reads it as the root for the portable sub-paths.
            if (arg.equals(stringTable[43])) {
                table.put(stringTable[43], value);
                continue;
            }
            // Only studio group keys are matched, the first match wins, and entries with null keys
            // never match; an option matching nothing is dropped without notice.
            for (int x = 0, z = studioLayoutDefs.length; x < z; x++) {
                final String key = studioLayoutDefs[x].groupKey;
                if (key != null) {
                    if (arg.equals(key)) {
                        table.put(studioLayoutDefs[x].id, value);
                        break;
                    }
                }
            }
        }
    }

    /**
     * read the config file in the root and choose the folder layout
     *
     * @param table
     */
    private final static void applyConfig(HashMap table) {
        File agsroot = locateRoot(); // either user-supplied or derived from our actual location
        // Explicit root from the command line, which parseArgs stored under AGS_ROOT when an
        // option matched that entry's group key.
        String verifiedRoot = (String) table.get(Folders.AGS_ROOT);
        String actualLayout = "";
        Properties cfg = null;
        // the config file is only read when the root is given explicitly; a read failure is not that bad
        do {
            if (verifiedRoot == null) {
                break;
            }
            agsroot = new File(verifiedRoot);
            // The config file is read only from an explicitly given root; with a derived root
            // configProperties is not set.
            File cfgfile = new File(agsroot, stringTable[47]);
            if (!cfgfile.canRead()) {
                break;
            }
            cfg = parseConfigFile(cfgfile);
            instance.configProperties = cfg;
            // A stringTable[4] entry becomes the value of the stringTable[5] placeholder and, in
            // server mode, also replaces the private-root value that initPrivateOverrides put
            // under stringTable[17].
            String agsdatapath = cfg.getProperty(stringTable[4]);
            if (agsdatapath != null) {
                instance.overrides.put(stringTable[5], agsdatapath);
                if (isSentinel()) {
                    instance.overrides.put(stringTable[17], agsdatapath);
                }
            }
            // Null when the file has no layout entry, which then does not select the private
            // layout.
            actualLayout = cfg.getProperty(stringTable[44]);
            break;
        } while (true);
        // Checked only outside server mode and only for a root that exists as a directory;
        // isDirectoryWritable creates and deletes a probe file there.
        if (!isSentinel() && agsroot.isDirectory() && !isDirectoryWritable(agsroot)) {
            // an install root that cannot be written to forces the private layout
            actualLayout = stringTable[43];
            // The forced choice is written into the in-memory config only and is not saved; with
            // no config read, isPrivateLayout does not see it.
            if (cfg != null) {
                cfg.put(stringTable[44], actualLayout);
            }
        }
        boolean privateLayout = stringTable[43].equals(actualLayout);
        if (privateLayout) {
            // Copies private sub-paths onto the studio templates, so it has to run before
            // clientBoot instantiates them.
            applySubPaths(privateLayoutDefs);
            // The private root comes from overrides, either the user-based path or, in server
            // mode, the config's data path, and is created when missing.
            final String sentinelRoot = resolveConfigValue(stringTable[17]);
            final File sentinelRootDir = new File(sentinelRoot);
            if (!sentinelRootDir.isDirectory()) {
                sentinelRootDir.mkdirs();
            }
        }
    }

    /**
     * Checks whether a file can be created in the given directory.
     *
     * @param dirLocation
     * @return
     */
    public static boolean isDirectoryWritable(File dirLocation) {
        // Beyond canWrite, the answer comes from actually creating a file in the directory.
        if (dirLocation.canWrite()) {
            Random random = new Random();
            do {
                // Masking with 0xffff gives 0 to 65535, so the probe name carries one to four hex
                // digits, for example 6699 gives 1a2b; a name already taken by a file draws again.
                var index = random.nextInt() & 0xffff;
                File testFile = new File(dirLocation, stringTable[51] + Integer.toHexString(index) + "");
                if (!testFile.isFile()) {
                    FileWriter testWriter = null;
                    try {
                        // Any failure while creating or writing gives false; the finally block
                        // closes the writer and deletes the probe in both outcomes.
                        testWriter = new FileWriter(testFile);
                        testWriter.write(stringTable[50]);
                        testWriter.flush();
                        testWriter.close();
                        return true;
                    } catch (final Throwable other) {
                        return false;
                    } finally {
                        try {
                            if (testWriter != null) {
                                testWriter.close();
                            }
                            testFile.delete();
                        } catch (final IOException ex) {
                            // nothing
                        }
                    }
                }
            } while (true);
        }
        return false;
    }

    /**
     * applies one set of default layout definitions onto another. For each of the defined mappings, the source relative
     * path should become the sub-path relative to the presumed root.
     *
     * @param srcLayout defs derived from another layout loaded earlier
     */
    private final static void applySubPaths(FolderDef[] srcLayout) {
        // Matches entries by id and skips ids absent from the studio layout; the raw subPath is
        // copied, so placeholders stay unexpanded until the path is resolved.
        for (int i = 0, sz = srcLayout.length; i < sz; i += 1) {
            final FolderDef def = srcLayout[i];
            final int idx = indexOfId(studioLayoutDefs, def.getID());
            if (idx != -1) {
                studioLayoutDefs[idx].setSubPath(def.subPath);
            }
        }
    }

    /**
     * create the missing folders that lie below the configured root.
     */
    private final static void ensureDirectories() {
        // Folders are created only when their path starts with the private root, so nothing
        // outside it is made here.
        final String manifestRoot = resolveConfigValue(stringTable[17]);
        final File manifestRootFile = new File(manifestRoot);
        // With backslash separators, paths compare in lower case with backslashes, so differences
        // of case or slash style still match.
        boolean compareCaseless = File.separatorChar == '\\';
        String match = manifestRootFile.getAbsolutePath();
        if (compareCaseless) {
            match = match.toLowerCase().replace('/', '\\');
        }
        for (int i = 0, sz = studioLayoutDefs.length; i < sz; i++) {
            final FolderDef def = studioLayoutDefs[i];
            final String defID = def.getID();
            // Ids containing stringTable[18] after their first character are skipped.
            if (defID.indexOf(stringTable[18]) > 0) {
                continue;
            }
            // Iterates the studio templates but reads resolved folders through get, which sits
            // outside the try, so each studio id has to be present in folderDefs.
            final File defDir = Folders.get(defID);
            if (!defDir.isDirectory()) {
                try {
                    String defPath = defDir.getAbsolutePath();
                    if (compareCaseless) {
                        defPath = defPath.toLowerCase().replace('/', '\\');
                    }
                    // The test is a plain string prefix on absolute paths.
                    if (defPath.startsWith(match)) {
                        defDir.mkdirs();
                    }
                } catch (final Throwable e) {
                    // A folder that fails is reported and the loop goes on with the rest.
                    e.printStackTrace();
                }
            }
        }
    }

    private final static int indexOfId(FolderDef[] defs, String key) {
        // Linear scan returning the first entry with the id, or -1.
        for (int j = 0, z = defs.length; j < z; j++) {
            if (key.equals(defs[j].getID())) {
                return j;
            }
        }
        return -1;
    }

    private final static String[] parseConfigLine(String textLine) {
        if (configLinePattern == null) {
            configLinePattern = Pattern.compile(stringTable[46]);
        }
        // Lines passing this prefix test give null before the pattern is tried.
        if (textLine.startsWith("")) {
            return null;
        }
        final Matcher matcher = configLinePattern.matcher(textLine);
        // The whole line has to match; partial matches give null.
        if (!matcher.matches()) {
            return null;
        }
        // Group 1 is the key, group 3 a quoted value and group 4 an unquoted one; the quoted value
        // wins when present.
        final String key = matcher.group(1);
        final String quvalue = matcher.group(3);
        final String plain = matcher.group(4);
        final String value = quvalue != null ? quvalue : plain;
        return new String[]
                {
                        key,
                        value
                };
    }

    /**
     * parses a config file into properties; a file that cannot be read gives what was read so far.
     *
     * @param cfgFile
     * @return
     */
    public final static Properties parseConfigFile(File cfgFile) {
        // Any failure, including a missing file, is swallowed, so the result holds whatever lines
        // were read before it; a later line with the same key overwrites an earlier one.
        Properties result = new Properties();
        try {
            FileReader fr = new FileReader(cfgFile);
            LineNumberReader lnr = new LineNumberReader(fr);
            try {
                String textLine;
                while (null != (textLine = lnr.readLine())) {
                    // Lines are trimmed before the prefix test and the pattern see them.
                    textLine = textLine.trim();
                    if (textLine.startsWith("")) {
                        continue;
                    }
                    String[] pair = parseConfigLine(textLine);
                    if (pair == null) {
                        continue;
                    }
                    result.put(pair[0], pair[1]);
                }
            } finally {
                lnr.close();
                fr.close();
            }
        } catch (final Throwable ex) {
            // nothing;
        }
        return result;
    }

    /**
     * entry point for client-side installs.
     *
     * @param args
     */
    public static void clientBoot(String[] args) {
        final Folders f = getInstance();
        // The derived root is only the fallback; an explicit root from the arguments replaces it
        // below.
        File agsroot = locateRoot();
        HashMap table = new HashMap();
        parseArgs(args, table);
        // applyConfig has to run before the templates are instantiated, because it may rewrite
        // their sub-paths and fills the overrides used in expansion.
        applyConfig(table);
        String actualRoot = (String) table.get(Folders.AGS_ROOT);
        if (actualRoot != null) {
            agsroot = new File(actualRoot);
        }
        f.root = agsroot;
        // Directory given under the stringTable[43] option, if any, used as the base for the
        // portable sub-paths.
        String actualLayout = (String) table.get(stringTable[43]);
        FolderDef[] layoutArray = activeLayout;
        if (actualLayout != null) {
            // every folder not given explicitly is placed relative to the given layout root
            File layoutRoot = new File(actualLayout);
            // Example: with that option set to /p and no explicit STUDIO_LIB, the id gets /p
            // joined with the portable stringTable[9] sub-path; ids given explicitly keep their
            // values.
            for (int i = 0, z = portableLayoutDefs.length; i < z; i++) {
                FolderDef portableDef = portableLayoutDefs[i];
                Object key = table.get(portableDef.id);
                if (key == null) {
                    File absolutePath = new File(layoutRoot, portableDef.getSubPath());
                    table.put(portableDef.id, absolutePath.getAbsolutePath());
                }
            }
        }
        // Each template in the active layout becomes a clone with its final file: a path from the
        // table wins, otherwise the sub-path is resolved against the root. Table entries for ids
        // outside the active layout are ignored.
        for (int k = 0, z = layoutArray.length; k < z; k++) {
            FolderDef def = layoutArray[k];
            String overridePath = (String) table.get(def.id);
            File actualLocation;
            if (overridePath != null) {
                actualLocation = new File(overridePath);
            } else {
                actualLocation = def.resolveIntoAbsolutePath(agsroot);
            }
            def = def.instantiate(actualLocation);
            f.folderDefs.put(def.id, def);
        }
        // An empty property key skips publishing the studio root.
        if (!stringTable[52].isEmpty()) {
            System.setProperty(stringTable[52], getStudioRoot().getAbsolutePath());
        }
        // Directories are created only on clients and only when the config properties record the
        // private layout.
        if (!isSentinel() && isPrivateLayout()) {
            ensureDirectories();
        }
        // Always checks the five data folders and creates missing ones; each of the three layouts
        // defines all five, and get would throw otherwise.
        createUserDataDir();
    }

    /**
     * whether the config file chose the private layout
     */
    public static boolean isPrivateLayout() {
        // Reads the config properties, so it is false whenever no config file was read, even if
        // applyConfig forced the private layout.
        String choice = getConfigProperty(Folders.stringTable[44]);
        if (choice == null) {
            return false;
        } else {
            return Folders.stringTable[43].equals(choice);
        }
    }

    /**
     * replaces each placeholder in the path by its configured value
     */
    private static String expandPlaceholders(String path) {
        // Paths without '@' are returned untouched, which also skips compiling the pattern.
        if (path.indexOf('@') != -1) {
            Matcher matcher = Pattern.compile(stringTable[55]).matcher(path);
            StringBuffer buffer = new StringBuffer();
            while (matcher.find()) {
                // Group 1 names the value and an unknown name expands to empty. Quoting is needed
                // because appendReplacement treats backslash and dollar as special, so a value
                // holding a Windows path would otherwise lose its backslashes.
                matcher.appendReplacement(buffer, quoteReplacement(resolveConfigValue(matcher.group(1))));
            }
            matcher.appendTail(buffer);
            path = buffer.toString();
        }
        return path;
    }

    /**
     * escapes backslashes and dollar signs for use as a regex replacement
     */
    public static String quoteReplacement(String text) {
        // Returns the input itself when there is nothing to escape. Example: a\b$c becomes
        // a\\b\$c, each backslash doubled and each dollar preceded by one.
        if (text.indexOf('\\') == -1 && text.indexOf('$') == -1) {
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\') {
                buffer.append('\\');
                buffer.append('\\');
            } else if (ch == '$') {
                buffer.append('\\');
                buffer.append('$');
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    private static String resolveConfigValue(String key) {
        String value = (String) instance.overrides.get(key);
        if (value == null) {
            // Only stringTable[5] has a fallback: the config's stringTable[4] entry, otherwise the
            // sentinel root's absolute path, which needs SENTINEL_ROOT in folderDefs. The result
            // is stored in overrides so it is worked out once.
            if (stringTable[5].equals(key)) {
                String configured = getConfigProperty(stringTable[4]);
                if (configured == null) {
                    configured = getSentinelRoot().getAbsolutePath();
                }
                instance.overrides.put(key, configured);
                return configured;
            }
            // Any other unknown key gives an empty string and is not stored.
            value = "";
        }
        return value;
    }

    private void initPrivateOverrides() {
        overrides = new HashMap();
        // A missing property or an empty key leaves userBase empty before stringTable[42] is
        // joined to it.
        String userBase = stringTable[41].isEmpty() ? null : System.getProperty(stringTable[41]);
        if (userBase == null) {
            userBase = "";
        }
        String privatePath = new File(userBase, stringTable[42]).getAbsolutePath();
        // The private root read by applyConfig and ensureDirectories; applyConfig replaces it in
        // server mode when the config supplies a data path.
        overrides.put(stringTable[17], privatePath);
    }

    public static File getProductRoot() {
        if (sentinelMode) {
            // Server mode answers with the sentinel folder, otherwise the studio folder.
            return get(SENTINEL_ROOT);
        }
        return get(STUDIO_ROOT);
    }

    public static File getProductLibRoot() {
        if (sentinelMode) {
            // In server mode the lib folder is derived below the sentinel root from stringTable[9]
            // instead of being taken from a layout entry.
            return derive(SENTINEL_ROOT, stringTable[9]);
        }
        return get(STUDIO_LIB);
    }

    public static String getConfigProperty(String key) {
        Properties table = instance.configProperties;
        // Null both when no config was read and, via getProperty, when the key is absent.
        if (table == null) {
            return null;
        }
        return table.getProperty(key);
    }

    public static Iterator listConfigProperty() {
        Properties table = instance.configProperties;
        // Gives null rather than an empty iterator when no config was read.
        if (table == null) {
            return null;
        } else {
            return table.keySet().iterator();
        }
    }

    public static File getGlobalUserData() {
        // The USERDATA_ROOT name directly below the resolved AGS_ROOT folder, whatever location
        // the active layout gives USERDATA_ROOT.
        return derive(Folders.AGS_ROOT, Folders.USERDATA_ROOT);
    }

    public static boolean haveGlobalUserData() {
        return getGlobalUserData().exists();
    }

    public static File getPrivateRoot() {
        // Worked out afresh on each call from the current value of the stringTable[41] property.
        final String safeUserBase = System.getProperty(stringTable[41]);
        final File userHome = new File(safeUserBase);
        return new File(userHome, stringTable[42]);
    }

    public static File getVirtualStore() {
        final String safeUserBase = System.getProperty(stringTable[41]);
        final File userHome = new File(safeUserBase);
        final String winLocalAppData = System.getenv(stringTable[40]);
        final File localAppData;
        // The environment variable gives the base folder when set; otherwise a path below the user
        // home is used.
        if (winLocalAppData != null) {
            localAppData = new File(winLocalAppData + File.separator + stringTable[37]);
        } else {
            localAppData = new File(userHome, stringTable[39] + File.separator + stringTable[36] + File.separator + stringTable[37]);
        }
        final File agsRoot = get(AGS_ROOT);
        // Both candidates end in the root folder's own name, so they follow whichever install is
        // running.
        final File standardLocation = new File(localAppData, stringTable[35] + File.separator + agsRoot.getName());
        final File potentialLocation = new File(localAppData, stringTable[38] + File.separator + agsRoot.getName());
        final File virtualStore;
        // With only one candidate present it is chosen; with neither, the result is null.
        if (potentialLocation.exists()) {
            if (standardLocation.exists()) {
                long[] standardRange = getModificationRange(standardLocation);
                long[] potentialRange = getModificationRange(potentialLocation);
                // With both, standard wins if its earliest time, its latest time, or its latest
                // against the other's earliest is not behind. Example: standard [100,200] against
                // potential [150,300] passes on 200 >= 150; [50,100] against [150,300] fails all
                // three, so potential is chosen.
                boolean isStandardLater = standardRange[0] >= potentialRange[0] || standardRange[1] >= potentialRange[1] || standardRange[1] >= potentialRange[0];
                if (isStandardLater) {
                    virtualStore = standardLocation;
                } else {
                    virtualStore = potentialLocation;
                }
            } else {
                virtualStore = potentialLocation;
            }
        } else {
            if (standardLocation.exists()) {
                virtualStore = standardLocation;
            } else {
                virtualStore = null;
            }
        }
        return virtualStore;
    }

    public static File getPrivateUserData() {
        return new File(getPrivateRoot(), Folders.USERDATA_ROOT);
    }

    public static String[] listAllFiles(File dir) {
        // Relative paths of every file below dir, sorted case-sensitively in String order; a
        // missing or unreadable dir gives an empty array.
        final Vector result = new Vector();
        collectFiles(dir, "", result);
        final String[] names = (String[]) result.toArray(new String[result.size()]);
        Arrays.sort(names);
        return names;
    }

    private final static void collectFiles(File dir, String prefix, Vector result) {
        // list returns null for a missing or unreadable folder, which ends that branch quietly.
        final String[] names = dir.list();
        if (names == null) {
            return;
        }
        for (String name : names) {
            // Top-level entries get bare names and deeper ones are joined with the platform
            // separator, so a.txt inside sub becomes sub/a.txt on Unix.
            final String relPath = (prefix == null || prefix.length() == 0) ? name : (prefix + File.separator + name);
            final File file = new File(dir, name);
            // Both tests run, so an entry is recursed into or listed according to its kind, and
            // entries that are neither are skipped.
            if (file.isDirectory()) {
                collectFiles(file, relPath, result);
            }
            if (file.isFile()) {
                result.add(relPath);
            }
        }
    }

    public static boolean clearDirectory(File dir) {
        // Empties dir depth-first but keeps dir itself; the result reflects direct children only,
        // and a nested failure shows through its parent's failed delete.
        boolean deleted = true;
        // A null listing counts as nothing to delete, so a missing dir gives true.
        final File[] contents = dir.listFiles();
        if (contents != null) {
            for (File content : contents) {
                if (content.isDirectory()) {
                    clearDirectory(content);
                }
                // Once one delete fails, the && short-circuits and later entries are no longer
                // deleted, though subdirectories are still emptied.
                deleted = deleted && content.delete();
            }
        }
        return deleted;
    }

    public static String[] getUserDataFactoryFiles() {
        // Built once from table entries and sorted with ignoreCaseOrder, which binarySearch in
        // haveNonFactoryFiles requires.
        if (userDataFactoryFiles == null) {
            userDataFactoryFiles = new String[]
                    {
                            stringTable[3] + File.separator + stringTable[0] + File.separator + stringTable[2],
                            stringTable[3] + File.separator + stringTable[1]
                    };
            Arrays.sort(userDataFactoryFiles, ignoreCaseOrder);
        }
        return userDataFactoryFiles;
    }

    public static boolean haveNonFactoryFiles(File userDataDir) {
        String[] existingFiles = listAllFiles(userDataDir);
        String[] factoryFiles = getUserDataFactoryFiles();
        boolean foundDifferingFile = false;
        for (String existingFile : existingFiles) {
            // The factory lookup ignores case; a negative index means the file is not a factory
            // file.
            int idx = Arrays.binarySearch(factoryFiles, existingFile, ignoreCaseOrder);
            if (idx < 0) {
                // Files starting with SENTINEL_ROOT, stringTable[58] or stringTable[59] never
                // count; this prefix test is case-sensitive, unlike the factory lookup.
                boolean isUnversioned = existingFile.startsWith(Folders.SENTINEL_ROOT) || existingFile.startsWith(stringTable[58]) || existingFile
                        .startsWith(stringTable[59]);
                if (!isUnversioned) {
                    foundDifferingFile = true;
                    System.out.println(stringTable[57] + existingFile);
                    // Stops at the first differing file after printing it.
                    break;
                }
            }
        }
        return foundDifferingFile;
    }

    public static boolean copyDirectory(File srcDir, File dstDir, boolean forceCopy) throws IOException {
        boolean allSucceed = true;
        if (!dstDir.isDirectory()) {
            try {
                // A newly created destination folder takes the source folder's timestamp.
                dstDir.mkdirs();
                dstDir.setLastModified(srcDir.lastModified());
            } catch (final SecurityException e) {
                e.printStackTrace();
                if (!forceCopy) {
                    throw e;
                }
            }
        }
        // A missing or unreadable source lists null, which gives true with only the destination
        // folder created.
        final File[] contents = srcDir.listFiles();
        if (contents != null) {
            for (File content : contents) {
                final File contentCopy = new File(dstDir, content.getName());
                if (content.isDirectory()) {
                    // Through the && chain, once one entry fails the later entries are not copied
                    // and the result is false.
                    allSucceed = allSucceed && copyDirectory(content, contentCopy, forceCopy);
                } else if (content.isFile()) {
                    allSucceed = allSucceed && copyFile(content, contentCopy, forceCopy);
                }
            }
        }
        return allSucceed;
    }

    public static boolean copyFile(File srcFile, File dstFile, boolean forceCopy) throws IOException {
        FileOutputStream out = null;
        FileInputStream in = null;
        try {
            final long srcBytes = srcFile.length();
            // Files under 1 MiB use a 4096-byte buffer and larger ones 65536 bytes; a 500000-byte
            // file gets 4096.
            final int bufSize = (srcBytes < 1 * 1024 * 1024) ? 4096 : 64 * 1024;
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(dstFile);
            final byte[] buffer = new byte[bufSize];
            int bytesRead;
            // Copies until read returns a count that is not positive, which is -1 at end of file.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            try {
                // Streams are closed and set to null here so the finally block skips them;
                // failures at this close are ignored.
                in.close();
                in = null;
            } catch (final Throwable ex) {
                // do nothing
            }
            try {
                out.close();
                out = null;
            } catch (final Throwable ex) {
                // do nothing
            }
            try {
                // Done after both streams are closed, so no later write changes the copied time.
                dstFile.setLastModified(srcFile.lastModified());
            } catch (final Throwable t) {
                // do nothing
            }
            return true;

        } catch (final IOException e) {
            // With forceCopy an IOException becomes false; without it the exception propagates.
            // Other throwables propagate after the finally block closes the streams.
            if (!forceCopy) {
                throw e;
            }
            return false;

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final Throwable ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (final Throwable ignored) {
                }
            }
        }
    }

    public static long[] getModificationRange(File file) {
        // range[0] is the earliest and range[1] the latest file time below a directory, 0 meaning
        // none found. A plain file, an empty directory or an unreadable one gives [0,0]; files at
        // 100 and 300 plus an empty subfolder give [100,300].
        final long[] range = new long[2];
        try {
            final File[] nested = file.isDirectory() ?
                    file.listFiles() :
                    null;
            if (nested == null) {
                return range;
            }
            for (File f : nested) {
                long[] nestedRange = new long[2];
                if (f.isDirectory()) {
                    nestedRange = getModificationRange(f);
                } else if (f.isFile()) {
                    nestedRange[0] = nestedRange[1] = f.lastModified();
                }
                // Zeros from empty subfolders are skipped so they never pull the earliest time
                // down to 0.
                if (nestedRange[0] != 0) {
                    if (range[0] != 0) {
                        if (nestedRange[0] < range[0]) {
                            range[0] = nestedRange[0];
                        }
                    } else {
                        range[0] = nestedRange[0]; // do not compare to a value of zero, always
                    }
                }
                if (nestedRange[1] != 0) {
                    if (nestedRange[1] > range[1]) {
                        range[1] = nestedRange[1];
                    }
                }
            }
        } catch (final Exception ex) {
            // nothing
        }
        // After a failure part way through, the range gathered so far is returned.
        return range;
    }

    public static boolean writeTextFile(File file, String text) {
        // Replaces the file's contents; any failure gives false, and the writer is closed in
        // either case.
        boolean isOk = true;
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(text);
        } catch (final Throwable t) {
            isOk = false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (final Throwable t) {
                // nothing
            }
        }
        return isOk;
    }

    public static String readTextFile(File file) {
        // Any failure returns what was read so far, possibly nothing, so an empty result does not
        // tell a missing file from an empty one.
        final StringBuffer text = new StringBuffer();
        try {
            final FileReader in = new FileReader(file);
            final char[] buf = new char[1024];
            int cnt;
            while ((cnt = in.read(buf)) > 0) {
                text.append(buf, 0, cnt);
            }
            in.close();
        } catch (final Throwable t) {
            // do nothing
        }
        return text.toString();
    }

    public static File getUserDataConflictMarker() {
        // Marker file stringTable[54] inside the stringTable[49] folder under the private root.
        return new File(new File(getPrivateRoot(), stringTable[49]), stringTable[54]);
    }

    public static boolean isUserDataConflictResolved() {
        File markerFile = getUserDataConflictMarker();
        // Uses exists, so a folder with the marker's name also counts as resolved.
        return markerFile.exists();
    }

    public static void markUserDataConflictResolved(boolean isResolved) {
        final File markerFile = getUserDataConflictMarker();
        if (isResolved) {
            // Setting writes an empty marker and clearing deletes it; a call that finds the wanted
            // state already does nothing.
            if (!markerFile.isFile()) {
                writeTextFile(markerFile, "");
            }
        } else {
            if (markerFile.isFile()) {
                markerFile.delete();
            }
        }
    }

    private static boolean copyAndMark(File from, File to) {
        // Only directories are copied, with forceCopy true, so I/O errors in the copy give false
        // instead of throwing. A marker folder named from's name plus stringTable[25] is then made
        // beside the source and a text file stringTable[22] describing the copy is written into
        // it, even when the copy reported failure.
        boolean success = true;
        try {
            System.out.println(stringTable[24] + from + stringTable[19] + to);
            if (from.isDirectory()) {
                File markerFile = new File(from.getParent(), from.getName() + stringTable[25]);
                success = copyDirectory(from, to, true);
                String markerText = stringTable[20] + from + stringTable[23] + to + stringTable[26];
                markerFile.mkdirs();
                writeTextFile(new File(markerFile, stringTable[22]), markerText);
            } else {
                // A source that is not a directory is reported and still counts as success.
                System.out.println(stringTable[21] + from + stringTable[27]);
            }
        } catch (final Throwable t) {
            // Any throwable is printed and the success value reached so far is returned.
            t.printStackTrace();
        }
        return success;
    }

    public static boolean privatizeUserData() {
        File from = get(AGS_ROOT);
        boolean success = privatizeUserData(from);
        // The overload has already saved this layout entry; this writes it a second time.
        saveConfigProperty(stringTable[44], stringTable[43]);
        return success;
    }

    public static boolean saveLayoutChoice(String layoutName) {
        return saveConfigProperty(Folders.stringTable[44], layoutName);
    }

    public static boolean saveConfigProperty(String property, String value) {
        // The config file sits in the resolved AGS_ROOT folder under the stringTable[47] name that
        // applyConfig reads.
        File configFile = derive(Folders.AGS_ROOT, Folders.stringTable[47]);
        return saveConfigPropertyToFile(configFile, property, value);
    }

    public static boolean saveConfigPropertyToFile(File configFile, String key, String value) {
        try {
            boolean wasFound = false;
            Vector text = new Vector();
            if (configFile.exists()) {
                FileReader fileReader = new FileReader(configFile);
                LineNumberReader lineReader = new LineNumberReader(fileReader);
                try {
                    while (true) {
                        String textLine = lineReader.readLine();
                        if (textLine == null) {
                            break;
                        } else {
                            // Every kept line is trimmed, so the rewritten file loses leading and
                            // trailing spaces.
                            textLine = textLine.trim();
                            if (textLine.startsWith("")) {
                                text.add(textLine);
                                continue;
                            }
                            String[] textNV = parseConfigLine(textLine);
                            if (textNV == null) {
                                text.add(textLine);
                                continue;
                            }
                            // Each line with the key is replaced, not only the first; lines that
                            // do not parse are kept as they were.
                            if (!textNV[0].equals(key)) {
                                text.add(textLine);
                                continue;
                            }
                            text.add(key + "" + value);
                            wasFound = true;
                        }
                    }
                } finally {
                    lineReader.close();
                    fileReader.close();
                }
            }
            StringBuffer contents = new StringBuffer();
            for (int i = 0, z = text.size(); i < z; i += 1) {
                // Each line is followed by stringTable[60], the last one included.
                contents.append((String) text.get(i)).append(stringTable[60]);
            }
            // A key that was not found is appended at the end; a missing file is created holding
            // only that line.
            if (!wasFound) {
                contents.append(key).append("").append(value).append(stringTable[60]);
            }
            return Folders.writeTextFile(configFile, contents.toString());
        } catch (final Exception ex) {
            ex.printStackTrace();
            // Any failure is printed and reported as false; the file may be left as it was.
            return false;
        }
    }

    public boolean isWindowsVirtualDirectory(File fsFile) {
        // Answers false for every file.
        return false;
    }

    public static void setDefaultLayout(String layout) {
        // Names other than the three listed leave activeLayout unchanged; the choice only matters
        // before clientBoot.
        if (layout.equals(stringTable[43])) {
            activeLayout = privateLayoutDefs;
            return;
        }
        if (layout.equals(stringTable[64])) {
            activeLayout = studioLayoutDefs;
            return;
        }
        if (layout.equals(stringTable[63])) {
            activeLayout = portableLayoutDefs;
            return;
        }
    }

    /**
     * entry point for server-side installs.
     *
     * @param args
     */
    public static void serverBoot(String[] args) {
        // Server mode is switched on first so that applyConfig skips the writability test, the
        // config's data path also moves the private root, and ensureDirectories is skipped.
        sentinelMode = true;
        clientBoot(args);
        // Afterwards the sentinel root is published under stringTable[28] when that key is not
        // empty.
        if (!stringTable[28].isEmpty()) {
            System.setProperty(stringTable[28], getSentinelRoot().getAbsolutePath());
        }
    }

    public static boolean isWindows() {
        String os = System.getProperty(stringTable[32]);
        if (os == null) {
            os = "";
        }
        // The property is upper-cased before the prefix test, so the match ignores case; a missing
        // property gives false.
        os = os.toUpperCase();
        return os.startsWith(stringTable[31]);
    }

    public static boolean isWindows32() {
        boolean isIt32bit = false;
        String os = System.getProperty(stringTable[32]);
        if (os == null) {
            os = "";
        }
        os = os.toUpperCase();
        if (os.startsWith(stringTable[31])) {
            String arch = System.getProperty(stringTable[34]);
            if (arch == null) {
                arch = "";
            }
            arch = arch.toLowerCase();
            // True only when both the OS prefix test and the lower-cased architecture equality
            // with stringTable[33] hold.
            isIt32bit = arch.equals(stringTable[33]);
        }
        return isIt32bit;
    }

    public static int getMajorOsVersion() {
        final String version = System.getProperty(stringTable[53]);
        // Only the leading digits are parsed: 10.0 gives 10 and 6.1 gives 6, while a value without
        // leading digits makes parseInt fail, which is caught and gives 0.
        int endIdx = 0; // count of leading digits
        int majorVersion = 0;
        while (endIdx < version.length() && Character.isDigit(version.charAt(endIdx))) {
            endIdx++;
        }
        try {
            majorVersion = Integer.parseInt(version.substring(0, endIdx));
        } catch (final Exception ex) {
            // nothing
        }
        return majorVersion;
    }

    public static boolean isVistaOrAbove() {
        // Non-Windows systems give false without reading the version; otherwise the major number
        // must be at least 6.
        boolean passes = isWindows();
        if (!passes) {
            return passes;
        }
        int major = getMajorOsVersion();
        passes = major >= 6;
        return passes;
    }

    public static void disableVirtualization() {
        // Calls x86.devirt only when isWindows32 holds and the major version is at least 6; any
        // throwable is printed, not propagated.
        if (isWindows32()) {
            if (Folders.getMajorOsVersion() >= 6) {
                try {
                    x86.devirt();
                } catch (final Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    public static boolean privatizeUserData(File sharedRoot) {
        // Three copies run in order joined by &&, so after one fails the later ones are skipped.
        // The second lands directly under the private root, while the third goes into the private
        // stringTable[3] folder. The layout entry is saved whether or not the copies succeeded.
        final File privateRoot = getPrivateRoot();
        final File sharedData = new File(sharedRoot, stringTable[3]);
        final File privateData = new File(privateRoot, stringTable[3]);
        boolean success = true;
        success = success && copyAndMark(new File(sharedRoot, USERDATA_ROOT), new File(privateRoot, USERDATA_ROOT));
        success = success && copyAndMark(new File(sharedData, stringTable[49]), new File(privateRoot, stringTable[49]));
        success = success && copyAndMark(new File(sharedData, stringTable[48]), new File(privateData, stringTable[48]));
        Folders.saveConfigProperty(Folders.stringTable[44], Folders.stringTable[43]);
        return success;
    }

    protected static void createUserDataDir() {
        // get throws for an id missing from folderDefs, so this needs a finished boot.
        ensureDirectory(get(STUDIO_DATA_DIAGRAMS));
        ensureDirectory(get(STUDIO_DATA_SCRIPTS));
        ensureDirectory(get(STUDIO_DATA_TASKS));
        ensureDirectory(get(STUDIO_DATA_TEMPLATES));
        ensureDirectory(get(STUDIO_DATA_STAGE));
    }

    private static void ensureDirectory(File dataDir) {
        // Null and existing folders are left alone; a failed mkdirs is printed, not thrown, so
        // boot continues without the folder.
        if (dataDir == null) {
            return;
        }
        if (dataDir.exists()) {
            return;
        }
        boolean success = dataDir.mkdirs();
        if (!success) {
            System.out.println(stringTable[61] + dataDir.getAbsolutePath());
        }
    }

    private final static char[] toXorChars(String string) {
        // Only one-character strings are changed here, by XOR with 6; longer ones pass through
        // unchanged, and the fresh array from toCharArray is what xorToString then changes in
        // place.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 6);
        }
        return chars;
    }

    private final static String xorToString(char[] chars) {
        // XORs each char in place with a key chosen by index mod 5: index 7 uses the key for 7 % 5
        // = 2, which is 0x52, and index 10 wraps back to 0x21. The result is interned, so equal
        // results share one instance.
        int cnt = chars.length;
        for (int i = 0; i < cnt; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ?
                    0x21 :
                    i % 5 == 1 ?
                            0x63 :
                            i % 5 == 2 ?
                                    0x52 :
                                    i % 5 == 3 ?
                                            0x16 :
                                            0x06));
        }
        return new String(chars).intern();
    }

    public static boolean strictMode;

}
