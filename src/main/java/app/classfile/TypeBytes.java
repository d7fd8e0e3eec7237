package app.classfile;

/**
 * A type path inside bytes, starting at offset with its entry count.
 */
public final class TypeBytes {

    public final byte[] bytes;

    public final int offset;

    public TypeBytes(byte[] bytes, int offset) {
        this.bytes = bytes;
        this.offset = offset;
    }
}
