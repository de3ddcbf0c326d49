/*
 * Command-line demo: the first argument names a directory, and each further argument is pushed
 * into a three-entry persistent ring buffer and added as a cookie. The buffer entries are then
 * printed as JSON and the stored cookies are listed.
 */
package de.ixravan.util.android;

import java.io.File;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class Example {

    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        PersistentRingBuffer buffer = new PersistentRingBuffer(3, dir, new StandardComparator());
        PersistentCookieStore cookies = new PersistentCookieStore(dir);

        for (int i = 1; i < args.length; i++) {
            buffer.push(new BufferObject(args[i], System.currentTimeMillis()));
            // Splits at the first '=' only, so "a=b=c" gives name "a" and value "b=c"; an argument
            // without '=' becomes a cookie with an empty value.
            String[] pair = args[i].split("=", 2);
            cookies.addCookie(new BasicClientCookie(pair[0], pair.length > 1 ? pair[1] : ""));
        }

        JsonSerializer serializer = new JsonSerializer();
        for (Object o : buffer.buffer) {
            System.out.println("entry  " + serializer.serialize(o));
        }
        for (Cookie c : cookies.getCookies()) {
            System.out.println("cookie " + c.getName() + "=" + c.getValue());
        }
    }

}
