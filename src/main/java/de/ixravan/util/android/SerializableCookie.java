/*
 * Lets an HTTP cookie take part in Java serialization. The cookie field is transient, so default
 * serialization skips it, and the custom writeObject and readObject move its fields one by one.
 * readObject rebuilds the cookie from those fields.
 */
package de.ixravan.util.android;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SerializableCookie implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient Cookie cookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        return cookie;
    }

    /**
     * Writes eight values in a fixed order that readObject must mirror exactly; a null cookie here
     * fails with a NullPointerException.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getExpiryDate());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.isSecure());
    }

    /**
     * The restored cookie is always a BasicClientCookie whatever class was wrapped, and only the
     * eight written attributes survive.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Java evaluates constructor arguments left to right, so the first readObject supplies the
        // name and the second the value, matching the write order.
        BasicClientCookie c = new BasicClientCookie((String) in.readObject(), (String) in.readObject());
        c.setComment((String) in.readObject());
        c.setDomain((String) in.readObject());
        c.setPath((String) in.readObject());
        c.setExpiryDate((Date) in.readObject());
        c.setVersion(in.readInt());
        c.setSecure(in.readBoolean());
        cookie = c;
    }

}
