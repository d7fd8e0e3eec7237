package app.classfile;

/**
 * A constant pool entry: its class-file tag (Utf8 1, Integer 3, Float 4, Long 5, Double 6) and
 * its index in the pool.
 */
public final class ConstantItem {

    public final int type;

    public final int index;

    public ConstantItem(int type, int index) {
        this.type = type;
        this.index = index;
    }
}
