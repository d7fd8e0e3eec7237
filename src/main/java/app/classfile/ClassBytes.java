package app.classfile;

/**
 * The bytes of a class file being read.
 */
public final class ClassBytes {

    public final byte[] bytes;

    public ClassBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
