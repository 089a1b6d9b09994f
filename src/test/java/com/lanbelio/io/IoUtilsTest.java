/*
 * Checks IoUtils' reading, writing and recursive file walk, and ZipUtils' folder compression, each
 * against its own temporary folder. Every test creates its files with IoUtils.write, which must
 * make any missing parent folders, then reads them back through IoUtils or the JDK's
 * ZipInputStream. The tests share no state.
 */
package com.lanbelio.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbelio.algorithm.compress.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File copies (preference migration), the splash image cache and the debug dump zip.
 */
public class IoUtilsTest {

    /**
     * JUnit makes a new empty root before each test and deletes it afterwards, so fixed names such
     * as shared_prefs/42.xml never clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void outputMakesFoldersAndInputReadsItBack() throws Exception {
        // The shared_prefs folder does not exist yet, so output returning true here shows that it
        // creates parent folders.
        File file = new File(tmp.getRoot(), "shared_prefs/42.xml");
        // The charset is given explicitly so the compared bytes do not depend on the platform
        // default.
        byte[] data = "<map/>".getBytes("UTF-8");
        assertTrue(IoUtils.output(file, data));
        assertArrayEquals(data, IoUtils.input(file));

        // This overwrites the earlier "<map/>", so write must replace the content rather than
        // append, and the UTF-8 decode below requires it to encode as UTF-8: two characters, six
        // bytes.
        assertTrue(IoUtils.write(file, "今天"));
        assertEquals("今天", new String(IoUtils.input(file), "UTF-8"));
    }

    @Test
    public void aMissingFileReadsAsNullAndNullDataWritesNothing() {
        File missing = new File(tmp.getRoot(), "none.xml");
        // A missing file must give null, not an empty array or an exception.
        assertNull(IoUtils.input(missing));
        // With null data, output reports false and, as the next check shows, must not create even
        // an empty file.
        assertFalse(IoUtils.output(missing, null));
        assertFalse(missing.exists());
    }

    @Test
    public void foreachFileWalksNestedFilesAndStopsWhenTold() {
        // The files sit at depths zero, one and two, so the walk must recurse through two nested
        // folders.
        IoUtils.write(new File(tmp.getRoot(), "a.txt"), "a");
        IoUtils.write(new File(tmp.getRoot(), "d/b.txt"), "b");
        IoUtils.write(new File(tmp.getRoot(), "d/e/c.txt"), "c");

        final List<String> names = new ArrayList<>();
        // The handler returns true to keep going, and foreachFile then reports true for a finished
        // walk.
        assertTrue(IoUtils.foreachFile(tmp.getRoot(), new IoUtils.ForeachFileHandler() {
            @Override
            public boolean handle(File file) {
                names.add(file.getName());
                return true;
            }
        }));
        // The order of directory listing is not fixed, so the names are sorted before comparing.
        Collections.sort(names);
        // Exactly three names means the folders d and d/e are not handed to the handler, only the
        // files.
        assertEquals(3, names.size());
        assertEquals("[a.txt, b.txt, c.txt]", names.toString());

        final int[] seen = {0};
        assertFalse(IoUtils.foreachFile(tmp.getRoot(), new IoUtils.ForeachFileHandler() {
            @Override
            public boolean handle(File file) {
                seen[0]++;
                // Returning false asks the walk to stop; foreachFile then reports false.
                return false;
            }
        }));
        // A count of one proves that no other file, at the top or in a nested folder, was handed
        // over after the stop.
        assertEquals(1, seen[0]);
    }

    @Test
    public void zipHoldsEveryFileUnderItsPathInTheFolder() throws Exception {
        File dir = tmp.newFolder("dump");
        IoUtils.write(new File(dir, "overview.json"), "{}");
        // A nested path, so the zip must keep subfolder structure in its entry names.
        IoUtils.write(new File(dir, "databases/bill.db"), "db");
        File zip = new File(tmp.getRoot(), "dump.zip");

        ZipUtils.compress(dir, zip);

        List<String> entries = new ArrayList<>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            // Entry names may start with a slash; stripping one lets the test accept either form.
            entries.add(entry.getName().replaceFirst("^/", ""));
        }
        in.close();
        Collections.sort(entries);
        // Exactly two entries: paths are relative to the dump folder (its own name is absent), and
        // there are no separate entries for the databases folder.
        assertEquals("[databases/bill.db, overview.json]", entries.toString());
    }
}
