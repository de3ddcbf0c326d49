/*
 * Converts a BufferObject to and from JSON text holding a two-element array: the wrapped value,
 * then its creation time. serialize and deserialize do the outer wrapping, and the two transform
 * methods recurse through nested values. transformOut maps numbers, booleans, strings, null,
 * collections, arrays and maps onto org.json values. transformIn maps parsed JSON back, with
 * arrays becoming Object[] and objects becoming HashMap. Parse errors and unsupported types
 * surface as unchecked RuntimeException.
 */
package de.ixravan.util.android;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonSerializer implements ObjectSerializer {

    @Override
    public String serialize(Object obj) {
        // Any argument that is not a BufferObject fails here with ClassCastException. The pair
        // goes into a list so that it is written as a JSON array, e.g. ["abc",42].
        BufferObject buffer = (BufferObject) obj;

        List<Object> list = new ArrayList<Object>();
        list.add(buffer.getObject());
        list.add(buffer.getCreateTime());
        
        return transformOut(list).toString();
    }

    @Override
    public Object deserialize(String value) {
        try {
            JSONTokener jt = new JSONTokener(value);
            // The text must begin with a JSON array; a top-level object or scalar makes this cast
            // throw ClassCastException.
            JSONArray arr = (JSONArray) jt.nextValue();
            // transformIn turns every JSONArray into Object[], so index 0 is the value and index 1
            // the creation time, the order serialize writes them in.
            Object[] o = (Object[]) transformIn(arr);
            return new BufferObject(o[0], (Long) o[1]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public Object transformIn(Object obj) {
        Object result;
        if (obj instanceof Number || obj instanceof Boolean || obj instanceof String) {
            result = obj;
        } else if (obj == JSONObject.NULL) {
            result = null;
        } else if (obj instanceof JSONArray) {
            JSONArray arr = (JSONArray) obj;
            List<Object> ret = new ArrayList<Object>();
            for (int i = 0; i < arr.length(); i++) {
                try {
                    ret.add(transformIn(arr.get(i)));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            // Nested arrays come back as Object[] rather than List, so a List given to
            // transformOut returns from a round trip as an array.
            result = ret.toArray();
        } else if (obj instanceof JSONObject) {
            JSONObject json = (JSONObject) obj;
            // A HashMap does not keep the key order of the JSON text.
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<?> keys = json.keys();
            while(keys.hasNext()){
                String key = keys.next().toString();
                try {
                    map.put(key, transformIn(json.get(key)));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            result = map;
        } else {
            throw new RuntimeException("unsupported class for json deserialization: "
                    + obj.getClass().getName());
        }
        return result;
    }

    public Object transformOut(Object obj) {
        Object result;
        if (obj instanceof Number || obj instanceof Boolean || obj instanceof String) {
            result = obj;
        } else if (obj == null) {
            result = JSONObject.NULL;
        } else if (obj instanceof Collection || obj.getClass().isArray()) {
            result = new JSONArray();
            Collection<?> collection;
            if (obj.getClass().isArray()) {
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < Array.getLength(obj); i++) {
                    list.add(Array.get(obj, i));
                }
                collection = list;
            } else {
                collection = (Collection<?>) obj;
            }
            for (Object o : collection) {
                ((JSONArray) result).put(transformOut(o));
            }
        } else if (obj instanceof Map) {
            result = new JSONObject();
            // Keys are assumed to be strings; a non-String key throws ClassCastException when the
            // loop below assigns it to s.
            Map<String, ?> map = (Map<String, ?>) obj;
            for (String s : map.keySet()) {
                try {
                   ((JSONObject) result).put(s, transformOut(map.get(s)));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            // Any other type, such as a Date or a custom bean, is rejected rather than converted.
            throw new RuntimeException(
                    "unsupported class for json serialization: " + obj.getClass().getName());
        }
        return result;
    }

}
