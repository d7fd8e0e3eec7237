package app.classfile;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out constant pool indices from 1; an equal constant gets the index it already has. Long
 * and double entries take two slots.
 */
public class ConstantPool {

    private final Map<Object, ConstantItem> items = new HashMap<>();

    private int nextIndex = 1;

    public int addUtf8(String value) {
        return item(1, value).index;
    }

    public ConstantItem addInteger(int value) {
        return item(3, value);
    }

    public ConstantItem addFloat(float value) {
        return item(4, value);
    }

    public ConstantItem addLong(long value) {
        return item(5, value);
    }

    public ConstantItem addDouble(double value) {
        return item(6, value);
    }

    /**
     * Adds a boxed Integer, Float, Long or Double.
     */
    public ConstantItem addConstant(Object value) {
        if (value instanceof Integer) {
            return addInteger((Integer) value);
        } else if (value instanceof Float) {
            return addFloat((Float) value);
        } else if (value instanceof Long) {
            return addLong((Long) value);
        } else if (value instanceof Double) {
            return addDouble((Double) value);
        }
        throw new IllegalArgumentException("value " + value);
    }

    // The key pairs the tag with the value, so 1 as an int and 1 as a long stay apart.
    private ConstantItem item(int type, Object value) {
        Object key = new SimpleImmutableEntry<>(type, value);
        ConstantItem item = this.items.get(key);
        if (item == null) {
            item = new ConstantItem(type, this.nextIndex);
            this.nextIndex += (type == 5 || type == 6) ? 2 : 1;
            this.items.put(key, item);
        }
        return item;
    }
}
