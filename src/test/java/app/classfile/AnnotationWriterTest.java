/*
 * Checks byte for byte what AnnotationWriter writes into a ByteVector. Each test gets a fresh
 * ConstantPool, so the expected indices follow from the order in which names, descriptors and
 * constants are first added, starting at 1.
 */
package app.classfile;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import org.junit.Test;

public class AnnotationWriterTest {
    private final ConstantPool pool = new ConstantPool();
    private final ByteVector out = new ByteVector();

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    // Type index and a member count that visitEnd patches.
    private AnnotationWriter annotation(String type) {
        ByteVector v = new ByteVector().putShort(pool.addUtf8(type)).putShort(0);
        return new AnnotationWriter(pool, true, v, v, 2);
    }

    private void assertWritten(int... expected) {
        assertArrayEquals(bytes(expected), Arrays.copyOf(out.data, out.length));
    }

    @Test
    public void writesValueEnumNestedAnnotationAndArray() {
        // Indices: LA; 1, v 2, 7 3, e 4, LE; 5, X 6, n 7, LN; 8, s 9, t 10, a 11. The prefix 44
        // counts the two-byte annotation count plus 42 annotation bytes.
        AnnotationWriter w = annotation("LA;");
        w.visitValue("v", 7);
        w.visitEnum("e", "LE;", "X");
        AnnotationVisitor nested = w.visitAnnotation("n", "LN;");
        nested.visitValue("s", "t");
        nested.visitEnd();
        AnnotationVisitor array = w.visitArray("a");
        array.visitValue(null, 1L);
        array.visitValue(null, 2.5f);
        array.visitValue(null, 3.0);
        array.visitEnd();
        w.writeTo(out);
        assertWritten(0, 0, 0, 44, 0, 1, 0, 1, 0, 4, 0, 2, 'I', 0, 3, 0, 4, 'e', 0, 5, 0, 6,
                0, 7, '@', 0, 8, 0, 1, 0, 9, 's', 0, 10,
                0, 11, '[', 0, 3, 'J', 0, 12, 'F', 0, 14, 'D', 0, 15); // the long takes 12 and 13
    }

    @Test
    public void writeToCopiesTheChainTailFirst() {
        AnnotationWriter first = annotation("LA;");
        first.next = annotation("LB;");
        first.writeTo(out);
        // Length 10 is the count 2 plus four bytes for each annotation with no members, with LB;
        // (index 2) written before LA; (index 1).
        assertWritten(0, 0, 0, 10, 0, 2, 0, 2, 0, 0, 0, 1, 0, 0);
    }

    @Test
    public void writesParameterAnnotationsFromCount() {
        AnnotationWriter skipped = annotation("LS;");
        AnnotationWriter a = annotation("LP;");
        a.visitValue("z", true);
        AnnotationWriter.writeParameterAnnotations(new AnnotationWriter[] {skipped, a, null}, 1, out);
        // Starting at 1 leaves two parameters, written as one byte. Entry a holds one annotation
        // whose true is tag Z with Integer 1 at index 4, and the null slot writes count 0.
        assertWritten(0, 0, 0, 14, 2, 0, 1, 0, 2, 0, 1, 0, 3, 'Z', 0, 4, 0, 0);
    }

    @Test
    public void writesTypeAnnotationTargets() {
        AnnotationWriter.writeTarget(0x42123400, null, out);
        AnnotationWriter.writeTarget(0x16050000, new TypeBytes(bytes(9, 1, 3, 0), 1), out);
        AnnotationWriter.writeTarget(0x47010203, null, out);
        // The target ints write 3, 2 and 4 leading bytes. A null path adds one zero byte, while a
        // TypeBytes copies its count at offset 1 and then two bytes per entry.
        assertWritten(0x42, 0x12, 0x34, 0, 0x16, 5, 1, 3, 0, 0x47, 1, 2, 3, 0);
    }
}
