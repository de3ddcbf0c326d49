/*
 * Exercises PersistentRingBuffer with capacity 3 and StandardComparator in a temporary directory,
 * reopening it to confirm that each push and pop is written through. Covers eviction of the oldest
 * entries, in-place replacement of an equal newest entry, conditional pop, and failures on an
 * empty buffer and a null push.
 */
package de.ixravan.util.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.NoSuchElementException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistentRingBufferTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PersistentRingBuffer open(File dir) throws Exception {
        return new PersistentRingBuffer(3, dir, new StandardComparator());
    }

    private void assertEntries(PersistentRingBuffer buffer, String... objects) {
        assertEquals(objects.length, buffer.size());
        for (int i = 0; i < objects.length; i++) {
            // Reads the package-visible buffer list directly; index 0 holds the oldest entry.
            assertEquals(objects[i], ((BufferObject) buffer.buffer.get(i)).getObject());
        }
    }

    @Test
    public void keepsNewestEntriesAndReadsThemBack() throws Exception {
        File dir = folder.getRoot();
        PersistentRingBuffer buffer = open(dir);
        for (int i = 1; i <= 5; i++) {
            buffer.push(new BufferObject("e" + i, i));
        }
        // Five pushes into capacity 3 evict e1 and e2, and peek returns the oldest remaining
        // entry.
        assertEntries(buffer, "e3", "e4", "e5");
        assertEquals("e3", ((BufferObject) buffer.peek()).getObject());

        // Same payload and time as the newest entry, so the push replaces it in place (assertSame
        // below) and e3 stays.
        BufferObject equal = new BufferObject("e5", 5);
        buffer.push(equal);
        assertEntries(buffer, "e3", "e4", "e5");
        assertSame(equal, buffer.buffer.get(2));
        // Same payload but time 6 counts as a new entry, so e3 is evicted.
        buffer.push(new BufferObject("e5", 6));
        assertEntries(buffer, "e4", "e5", "e5");
        assertEquals(6, ((BufferObject) buffer.buffer.get(2)).getCreateTime());

        assertEntries(open(dir), "e4", "e5", "e5");
    }

    @Test
    public void popOnlyRemovesMatchingHead() throws Exception {
        File dir = folder.getRoot();
        PersistentRingBuffer buffer = open(dir);
        BufferObject first = new BufferObject("first", 1);
        buffer.push(first);
        buffer.push(new BufferObject("second", 2));

        // Time 2 differs from the head's time 1, so pop returns null and the stored buffer is
        // unchanged.
        assertNull(buffer.pop(new BufferObject("first", 2)));
        assertEntries(open(dir), "first", "second");
        // A matching argument removes the head and returns the stored instance, not the argument.
        assertSame(first, buffer.pop(new BufferObject("first", 1)));
        assertEntries(open(dir), "second");
        // The no-argument pop removes the head without any comparison.
        assertEquals("second", ((BufferObject) buffer.pop()).getObject());
        assertEntries(open(dir));
    }

    @Test
    public void emptyBufferAndNullPushThrow() throws Exception {
        PersistentRingBuffer buffer = open(folder.getRoot());
        try {
            buffer.pop();
            fail("pop on empty buffer");
        } catch (NoSuchElementException expected) {
        }
        try {
            buffer.peek();
            fail("peek on empty buffer");
        } catch (NoSuchElementException expected) {
        }
        try {
            buffer.push(null);
            fail("null pushed");
        } catch (NullPointerException expected) {
        }
    }

}
