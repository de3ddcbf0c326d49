/*
 * Implements the Apache HttpClient CookieStore interface. Cookies are kept in a list in memory and
 * mirrored to a ".cookie.ser" file in the given directory using Java serialization. Each cookie is
 * wrapped in SerializableCookie for writing and unwrapped when read. The constructor prepares the
 * directory and file and then loads the file. Every change rewrites the whole file, while
 * getCookies reads only from memory. All access synchronizes on the list itself.
 */
package de.ixravan.util.android;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieIdentityComparator;

public class PersistentCookieStore implements CookieStore{
    
    /**
     * Guarded by synchronizing on this list, which also serializes file reads and writes.
     */
    private List<Cookie> cookies;
    private File cookieFile;
    
    public PersistentCookieStore(File cookieDir) throws IOException {
        cookies = new ArrayList<Cookie>();
        cookieDir.mkdirs();
        
        // The fixed file name means two stores given the same directory share one file.
        cookieFile = new File(cookieDir.getAbsolutePath() + File.separator + ".cookie.ser");
        if (!cookieFile.exists()) {
            cookieFile.createNewFile();
            // Writing the empty list puts a stream header into the new file, so readCookies finds
            // a readable stream instead of zero bytes.
            writeCookies();
        }
        readCookies();
    }
    
    protected void writeCookies() {
        try {
            synchronized (cookies) {
                // FileOutputStream truncates the file, so each call rewrites all cookies. If
                // writing fails, the error is only printed and the in-memory list stays as it is.
                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cookieFile));
                for (Cookie c : cookies) {
                    SerializableCookie sc = new SerializableCookie(c);
                    oos.writeObject(sc);
                }
                oos.flush();
                oos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    protected void readCookies() {
        if (cookieFile.exists()) {
            synchronized (cookies) {
                // The list is emptied first, so a damaged file leaves only the cookies read before
                // the failure.
                cookies.clear();
                
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(new FileInputStream(cookieFile));
                    SerializableCookie sc;
                    // Reading normally ends with the EOFException caught below; the null test only
                    // stops at an explicitly written null.
                    while ((sc = (SerializableCookie) ois.readObject()) != null) {
                        cookies.add(sc.getCookie());
                    }
                } catch(EOFException e) {
                    // end of stream reached, all cookies read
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
    
    @Override
    public void addCookie(Cookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("parameter cookie may not be null");
        }

        synchronized (cookies) {
            CookieIdentityComparator identity = new CookieIdentityComparator();
            // CookieIdentityComparator returns 0 for cookies with the same name, domain and path.
            // Matches are removed, and i-- re-checks the element that shifted into slot i, so the
            // new cookie replaces any old one.
            for (int i = 0; i < cookies.size(); i++) {
                if (identity.compare(cookies.get(i), cookie) == 0) {
                    cookies.remove(i);
                    i--;
                }
            }
            cookies.add(cookie);
            writeCookies();
        }
    }

    @Override
    public void clear() {
        synchronized (cookies) {
            cookies.clear();
            writeCookies();
        }
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean ret = false;

        // A null date removes nothing and reports false.
        if (date == null) {
            // ignore, return false
        } else {
            synchronized (cookies) {
                for (int i = 0; i < cookies.size(); i++) {
                    Date expired = cookies.get(i).getExpiryDate();
                    // Cookies with no expiry date are never removed here. A cookie expiring
                    // strictly before date is dropped; one expiring exactly at date stays.
                    if (expired != null && expired.before(date)) {
                        cookies.remove(i);
                        i--;
                        ret = true;
                    }
                }
                // The file is rewritten only when at least one cookie was removed.
                if (ret) {
                    writeCookies();
                }
            }
        }

        return ret;
    }

    @Override
    public List<Cookie> getCookies() {
        synchronized (cookies) {
            // Returns a copy, so callers can iterate it without holding the lock while the store
            // keeps changing.
            return new ArrayList<Cookie>(cookies);
        }
    }
    
}
