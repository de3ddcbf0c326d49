/*
 * Checks JsonSerializer by round-tripping a BufferObject that holds nested maps and a mixed list.
 * It also expects a RuntimeException for a payload of an unsupported class and for truncated JSON.
 */
package de.ixravan.util.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonSerializerTest {

    private final JsonSerializer serializer = new JsonSerializer();

    @Test
    public void nestedObjectRoundTrips() {
        List<Object> list = new ArrayList<Object>();
        list.add("text");
        list.add(42);
        list.add(true);
        // A null element checks that nulls survive inside a list.
        list.add(null);
        Map<String, Object> inner = new HashMap<String, Object>();
        inner.put("key", "value");
        Map<String, Object> outer = new HashMap<String, Object>();
        outer.put("inner", inner);
        outer.put("list", list);
        long time = System.currentTimeMillis();

        String json = serializer.serialize(new BufferObject(outer, time));
        BufferObject back = (BufferObject) serializer.deserialize(json);

        assertEquals(time, back.getCreateTime());
        Map<?, ?> map = (Map<?, ?>) back.getObject();
        // Map.equals compares entries, so any Map implementation with the same key and value
        // passes.
        assertEquals(inner, map.get("inner"));
        // The list comes back as an Object[] rather than a List, with 42 still an Integer, which
        // is why assertArrayEquals and the cast are used.
        assertArrayEquals(new Object[] {"text", 42, true, null}, (Object[]) map.get("list"));
    }

    @Test
    public void unsupportedClassAndBrokenJsonFail() {
        try {
            serializer.serialize(new BufferObject(new Object(), 1L));
            fail("unsupported class serialized");
        } catch (RuntimeException expected) {
        }
        try {
            // The closing bracket is missing, so the input ends in the middle of the array.
            serializer.deserialize("[\"text\", 1");
            fail("broken json deserialized");
        } catch (RuntimeException expected) {
        }
    }

}
