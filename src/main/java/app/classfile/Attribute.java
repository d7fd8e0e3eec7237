/*
 * Holds a named class file attribute as raw bytes in a linked list. read copies bytes out of a
 * ClassBytes buffer into a new attribute of the same type, and write returns the content as a
 * ByteVector. The list helpers count the chain, size it and emit each attribute as a name index, a
 * four-byte length and the content. computeAttributesSize and putAttributes both call write on
 * each node, so a subclass's write must give the same length on both calls.
 */
package app.classfile;

public class Attribute {

    public final String type;

    public byte[] content;

    public Attribute next;

    /**
     * Default for plain attributes; the label accessor below likewise returns null.
     */
    public boolean isCodeAttribute() {
        return false;
    }

    public Label[] getLabels() {
        return null;
    }

    /**
     * The extra arguments are ignored here; only length bytes starting at offset are copied.
     */
    public Attribute read(ClassBytes classBytes, int offset, int length, char[] buf, int codeAttributeOffset, Label[] labels) {
        Attribute attribute = new Attribute(this.type);
        attribute.content = new byte[length];
        System.arraycopy(classBytes.bytes, offset, attribute.content, 0, length);
        return attribute;
    }

    public ByteVector write(ConstantPool constantPool, byte[] code, int codeLength, int maxStack, int maxLocals) {
        ByteVector byteVector = new ByteVector();
        // The ByteVector wraps the content array itself, with length set to the whole array.
        byteVector.data = this.content;
        byteVector.length = this.content.length;
        return byteVector;
    }

    public Attribute(String type) {
        this.type = type;
    }

    public final int countAttributes() {
        int count = 0;
        Attribute attr = this;
        while (attr != null) {
            count++;
            attr = attr.next;
        }
        return count;
    }

    public final int computeAttributesSize(ConstantPool constantPool, byte[] code, int codeLength, int maxStack, int maxLocals) {
        int size = 0;
        Attribute attr = this;
        while (attr != null) {
            constantPool.addUtf8(attr.type);
            // Adds 6 per attribute for the two-byte name index and four-byte length that
            // putAttributes writes. The name is added to the pool while sizing, before any output
            // is written.
            size += attr.write(constantPool, code, codeLength, maxStack, maxLocals).length + 6;
            attr = attr.next;
        }
        return size;
    }

    public final void putAttributes(ConstantPool constantPool, byte[] code, int codeLength, int maxStack, int maxLocals, ByteVector output) {
        Attribute attr = this;
        while (attr != null) {
            ByteVector attributeContent = attr.write(constantPool, code, codeLength, maxStack, maxLocals);
            output.putShort(constantPool.addUtf8(attr.type)).putInt(attributeContent.length);
            output.putByteArray(attributeContent.data, 0, attributeContent.length);
            attr = attr.next;
        }
    }
}
