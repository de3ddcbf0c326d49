/*
 * Keeps a bounded first-in-first-out list of objects and persists it to a ".buffer.ser" file with
 * Java serialization, so entries must be Serializable. push appends at the tail and then drops
 * entries from the head until the count is at most size. If the optional comparator finds the new
 * object equal to the current tail, that tail is replaced rather than duplicated. pop removes from
 * the head, optionally only when the head matches a given object, and peek reads it. Each change
 * that happens rewrites the whole file. Public methods lock the instance, and list access also
 * locks the list.
 */
package de.ixravan.util.android;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class PersistentRingBuffer {

    private static final boolean DEBUG = false;
    private static final String TAG = "PersistentRingBuffer";

    /**
     * Capacity; size() returns the current count, not this value.
     */
    private int size;
    /**
     * Index 0 is the oldest entry and the last index the newest; the list is also the lock object
     * for file access.
     */
    public List<Object> buffer;

    /**
     * When null, push never replaces the tail, and pop(o) with a non-null o never removes
     * anything.
     */
    private Comparator comparator;

    private File bufferFile;

    public PersistentRingBuffer(int size, File storeDir) throws IOException {
        this(size, storeDir, null);
    }

    public PersistentRingBuffer(int size, File storeDir, Comparator comparator) throws IOException {
        super();
        this.size = size;
        this.buffer = new LinkedList<Object>();
        this.comparator = comparator;
        
        storeDir.mkdirs();
        this.bufferFile = new File(storeDir.getAbsolutePath() + File.separator + ".buffer.ser");
        if (!bufferFile.exists()) {
            bufferFile.createNewFile();
            writeBuffer();
        }
        readBuffer();
    }

    public int size() {
        return buffer.size();
    }

    private Object dropFirst() {
        return dropFirst(null);
    }

    private Object dropFirst(Object o) {
        synchronized (buffer) {
            if (buffer.size() <= 0) {
                return null;
            } else if (o == null || (comparator != null && comparator.compare(buffer.get(0), o) == 0)) {
                return buffer.remove(0);
            } else {
                return null;
            }
        }
    }

    private Object dropLast() {
        synchronized (buffer) {
            // Assumes a non-empty list; push calls it only after isLast is true, which needs at
            // least one entry.
            return buffer.remove(buffer.size() - 1);
        }
    }

    private void appendTail(Object s) {
        synchronized (buffer) {
            buffer.add(s);
        }
    }

    private boolean isLast(Object o) {
        if (comparator == null) {
            return false;
        } else {
            synchronized (buffer) {
                if (buffer.size() <= 0) {
                    return false;
                } else {
                    return comparator.compare(buffer.get(buffer.size() - 1), o) == 0;
                }
            }
        }
    }

    public synchronized boolean push(Object o) {
        if (o == null) {
            throw new NullPointerException("parameter may not be null");
        }
        synchronized (buffer) {
            // Example with size 3 and buffer [a,b,c]: pushing c2, which the comparator treats as
            // equal to c, gives [a,b,c2]; then pushing d gives [a,b,c2,d], trimmed to [b,c2,d].
            if (isLast(o)) {
                dropLast();
            }
            appendTail(o);
            // A loop rather than a single removal also trims a list loaded from a file written
            // with a larger capacity; with size 0 every push leaves the buffer empty.
            while (buffer.size() > size) {
                dropFirst();
            }
            // The result tells only whether the file write succeeded; the in-memory change has
            // already happened either way.
            return writeBuffer();
        }
    }

    public synchronized Object pop() {
        return pop(null);
    }

    public synchronized Object pop(Object o) {
        synchronized (buffer) {
            if (buffer.size() <= 0) {
                // An empty buffer throws instead of returning null. A null return therefore means
                // the head did not match o.
                throw new NoSuchElementException();
            }
            Object tmp = dropFirst(o);
            if (tmp != null) {
                // The file is rewritten only when an entry was actually removed.
                writeBuffer();   
            }
            return tmp;
        }
    }

    public synchronized Object peek() {
        if (buffer.size() <= 0) {
            throw new NoSuchElementException();
        }
        return buffer.get(0);
    }

    protected boolean writeBuffer() {
        try {
            synchronized (buffer) {
                // FileOutputStream truncates the file, so the stream is rebuilt from all current
                // entries; the finally block closes it even if writing an entry fails.
                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(bufferFile));
                try {
                    for (Object s : buffer) {
                        oos.writeObject(s);
                    }
                    oos.flush();
                } finally {
                    oos.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    protected void readBuffer() {
        if (bufferFile.exists()) {
            synchronized (buffer) {
                // Existing entries are discarded first, so the file contents replace whatever was
                // in memory.
                buffer.clear();
                
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(new FileInputStream(bufferFile));
                    Object s;
                    // Reading normally stops through the EOFException caught below, not through a
                    // null entry.
                    while ((s = ois.readObject()) != null) {
                        buffer.add(s);
                    }
                } catch(EOFException e) {
                    // end of stream reached, all entries read
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
