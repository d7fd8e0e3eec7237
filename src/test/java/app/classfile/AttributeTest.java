/*
 * Checks that an attribute read from a class file's bytes is sized and written back with its raw
 * content: two 6-byte headers plus 100 and 1 content bytes give 113. The expected bytes put name
 * indexes 1 and 2 in the headers, as the two names enter an empty pool.
 */
package app.classfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class AttributeTest {

    @Test
    public void readsSizesAndWritesRawAttributes() {
        byte[] file = new byte[110];
        for (int i = 0; i < file.length; i++) file[i] = (byte) i;
        Attribute raw = new Attribute("Raw").read(new ClassBytes(file), 10, 100, null, 0, null);
        raw.next = new Attribute("Other");
        raw.next.content = new byte[] {-1};
        ConstantPool pool = new ConstantPool();
        ByteVector out = new ByteVector();
        // 6 + 100 for the read attribute and 6 + 1 for the chained one make 113.
        assertEquals(113, raw.computeAttributesSize(pool, null, 0, 0, 0));
        raw.putAttributes(pool, null, 0, 0, 0, out);

        byte[] expected = new byte[113];
        // A header is a 2-byte name index and a 4-byte big-endian length, here 1 and 100.
        System.arraycopy(new byte[] {0, 1, 0, 0, 0, 100}, 0, expected, 0, 6);
        System.arraycopy(file, 10, expected, 6, 100);
        System.arraycopy(new byte[] {0, 2, 0, 0, 0, 1, -1}, 0, expected, 106, 7);
        assertArrayEquals(expected, Arrays.copyOf(out.data, out.length));
    }
}
