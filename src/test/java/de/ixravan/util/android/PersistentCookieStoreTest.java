/*
 * Exercises PersistentCookieStore in a temporary directory, checking persistence by opening a
 * second store on the same directory and reading back what the first wrote. Covers cookie
 * attributes surviving storage, replacement of a same-named cookie, expiry cleanup, clearing, and
 * rejection of null.
 */
package de.ixravan.util.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistentCookieStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every cookie shares domain and path, so only the name tells them apart.
     */
    private BasicClientCookie cookie(String name, Date expiry) {
        BasicClientCookie c = new BasicClientCookie(name, name + "-value");
        c.setDomain("example.org");
        c.setPath("/app");
        c.setExpiryDate(expiry);
        return c;
    }

    @Test
    public void reopenedStoreReadsCookiesBack() throws Exception {
        File dir = folder.getRoot();
        Date expiry = new Date(System.currentTimeMillis() + 60000);
        BasicClientCookie secure = cookie("session", expiry);
        secure.setSecure(true);
        PersistentCookieStore store = new PersistentCookieStore(dir);
        store.addCookie(secure);
        store.addCookie(cookie("plain", null));
        // Same name, domain and path as the earlier "plain" cookie; the size of 2 and the value
        // "new" below show it replaced that entry instead of adding a third.
        BasicClientCookie again = cookie("plain", null);
        again.setValue("new");
        store.addCookie(again);

        List<Cookie> cookies = new PersistentCookieStore(dir).getCookies();

        // Insertion order is expected, so "session" sits at index 0 and the replaced "plain" at
        // index 1.
        assertEquals(2, cookies.size());
        Cookie c = cookies.get(0);
        assertEquals("session", c.getName());
        assertEquals("session-value", c.getValue());
        assertEquals("example.org", c.getDomain());
        assertEquals("/app", c.getPath());
        assertEquals(expiry, c.getExpiryDate());
        assertTrue(c.isSecure());
        assertEquals("new", cookies.get(1).getValue());
        // A null expiry and the default non-secure flag must also come back unchanged.
        assertNull(cookies.get(1).getExpiryDate());
        assertFalse(cookies.get(1).isSecure());
    }

    @Test
    public void clearExpiredAndClearPersist() throws Exception {
        File dir = folder.getRoot();
        Date now = new Date();
        PersistentCookieStore store = new PersistentCookieStore(dir);
        store.addCookie(cookie("old", new Date(now.getTime() - 1000)));
        store.addCookie(cookie("fresh", new Date(now.getTime() + 60000)));
        store.addCookie(cookie("forever", null));

        // A null date removes nothing and returns false.
        assertFalse(store.clearExpired(null));
        // "old" expired 1000 ms before now and is removed, giving true; "fresh" (60000 ms ahead)
        // and "forever" (no expiry) stay.
        assertTrue(store.clearExpired(now));
        // Nothing is left to expire, so a repeat call returns false.
        assertFalse(store.clearExpired(now));
        List<Cookie> left = new PersistentCookieStore(dir).getCookies();
        assertEquals(2, left.size());
        assertEquals("fresh", left.get(0).getName());
        assertEquals("forever", left.get(1).getName());

        // The fresh store below shows that clear also empties the stored copy.
        store.clear();
        assertTrue(new PersistentCookieStore(dir).getCookies().isEmpty());
    }

    @Test(expected = NullPointerException.class)
    public void addNullCookieThrows() throws Exception {
        new PersistentCookieStore(folder.getRoot()).addCookie(null);
    }

}
