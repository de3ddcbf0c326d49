/*
 * Holds one payload with the timestamp passed at construction as a single serializable unit; both
 * fields are set only by the constructor and read through getters.
 */
package de.ixravan.util.android;

import java.io.Serializable;

public class BufferObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object object;
    private long createTime;

    public BufferObject(Object object, long createTime) {
        this.object = object;
        this.createTime = createTime;
    }

    public Object getObject() {
        return object;
    }

    public long getCreateTime() {
        return createTime;
    }

}
