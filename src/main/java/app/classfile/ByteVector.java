package app.classfile;

/**
 * A growable byte array written big-endian; every put returns this so calls can be chained.
 */
public class ByteVector {

    public byte[] data;

    public int length;

    public ByteVector() {
        this.data = new byte[64];
    }

    public ByteVector putByte(int b) {
        enlarge(1);
        this.data[this.length++] = (byte) b;
        return this;
    }

    public ByteVector putShort(int s) {
        enlarge(2);
        this.data[this.length++] = (byte) (s >>> 8);
        this.data[this.length++] = (byte) s;
        return this;
    }

    /**
     * Puts one byte and then a two-byte short.
     */
    public ByteVector put12(int b, int s) {
        return putByte(b).putShort(s);
    }

    public ByteVector putInt(int i) {
        return putShort(i >>> 16).putShort(i);
    }

    public ByteVector putByteArray(byte[] bytes, int offset, int count) {
        enlarge(count);
        System.arraycopy(bytes, offset, this.data, this.length, count);
        this.length += count;
        return this;
    }

    // Makes room for size more bytes, at least doubling the array.
    private void enlarge(int size) {
        if (this.length + size > this.data.length) {
            byte[] grown = new byte[Math.max(2 * this.data.length, this.length + size)];
            System.arraycopy(this.data, 0, grown, 0, this.length);
            this.data = grown;
        }
    }
}
