/*
 * Contract for turning an object into a string and back.
 */
package de.ixravan.util.android;

public interface ObjectSerializer {

    String serialize(Object obj);
    
    Object deserialize(String value);
    
}
