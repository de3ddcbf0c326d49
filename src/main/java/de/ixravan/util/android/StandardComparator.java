/*
 * Tests two BufferObjects for sameness only and gives no ordering. It returns 0 when both are
 * non-null, their wrapped objects are equal and their creation times pass the != check; otherwise
 * it returns 1.
 */
package de.ixravan.util.android;

import java.util.Comparator;

public class StandardComparator implements Comparator<BufferObject> {
    
    @Override
    public int compare(BufferObject lhs, BufferObject rhs) {
        if (lhs == null || rhs == null) {
            return 1;
        }
        if (!lhs.getObject().equals(rhs.getObject())) {
            return 1;
        } else if (lhs.getCreateTime() != rhs.getCreateTime()) {
            return 1;
        }
        return 0;
    }
    
}
