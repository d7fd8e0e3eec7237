/*
 * Serializes annotation values into a ByteVector as they are visited. Each visit call bumps the
 * element count, writes the element name if this writer is named, then a one-byte tag with its
 * constant pool data. Nested annotations and arrays write a zero count and return a child writer
 * that appends to the same buffer and, on visitEnd, patches that count in place. Writers for one
 * attribute are chained through next, and writeTo and writeParameterAnnotations walk the chain,
 * finish every writer and emit the bytes.
 */
package app.classfile;

public final class AnnotationWriter extends AnnotationVisitor {

    public final ConstantPool constantPool;

    /**
     * Position in sizeSlot of the two-byte count that visitEnd overwrites.
     */
    public final int sizeOffset;

    public final ByteVector sizeSlot;

    public final ByteVector out;

    /**
     * True for annotation bodies, whose elements carry a name index; false for array bodies, whose
     * elements are bare values.
     */
    public final boolean named;

    /**
     * Number of values visited so far; it becomes the count written by visitEnd.
     */
    public int size;

    public AnnotationWriter prev;

    /**
     * Chain of writers for one attribute; prev is rebuilt during writing so the chain can be
     * walked backwards.
     */
    public AnnotationWriter next;

    @Override
    public void visitValue(String name, Object value) {
        this.size++;
        if (this.named) {
            this.out.putShort(this.constantPool.addUtf8(name));
        }
        if (value instanceof String) {
            this.out.put12(115, this.constantPool.addUtf8((String) value));
        } else if (value instanceof Byte) {
            // Every primitive is stored as a constant pool entry and referenced by its index, with
            // a distinct tag per kind.
            this.out.put12(66, this.constantPool.addInteger(((Byte) value).byteValue()).index);
        } else if (value instanceof Boolean) {
            boolean v = ((Boolean) value).booleanValue();
            this.out.put12(90, this.constantPool.addInteger(v ? 1 : 0).index);
        } else if (value instanceof Character) {
            this.out.put12(67, this.constantPool.addInteger(((Character) value).charValue()).index);
        } else if (value instanceof Short) {
            this.out.put12(83, this.constantPool.addInteger(((Short) value).shortValue()).index);
        } else if (value instanceof ClassType) {
            this.out.put12(99, this.constantPool.addUtf8(((ClassType) value).getDescriptor()));
        } else if (value instanceof byte[]) {
            // A primitive array becomes an array tag with its length, then one tagged constant per
            // element, all in this writer's buffer.
            byte[] v2 = (byte[]) value;
            this.out.put12(91, v2.length);
            for (byte b : v2) {
                this.out.put12(66, this.constantPool.addInteger(b).index);
            }
        } else if (value instanceof boolean[]) {
            boolean[] v3 = (boolean[]) value;
            this.out.put12(91, v3.length);
            for (boolean z : v3) {
                this.out.put12(90, this.constantPool.addInteger(z ? 1 : 0).index);
            }
        } else if (value instanceof short[]) {
            short[] v4 = (short[]) value;
            this.out.put12(91, v4.length);
            for (short s : v4) {
                this.out.put12(83, this.constantPool.addInteger(s).index);
            }
        } else if (value instanceof char[]) {
            char[] v5 = (char[]) value;
            this.out.put12(91, v5.length);
            for (char c : v5) {
                this.out.put12(67, this.constantPool.addInteger(c).index);
            }
        } else if (value instanceof int[]) {
            int[] v6 = (int[]) value;
            this.out.put12(91, v6.length);
            for (int i : v6) {
                this.out.put12(73, this.constantPool.addInteger(i).index);
            }
        } else if (value instanceof long[]) {
            long[] v7 = (long[]) value;
            this.out.put12(91, v7.length);
            for (long l : v7) {
                this.out.put12(74, this.constantPool.addLong(l).index);
            }
        } else if (value instanceof float[]) {
            float[] v8 = (float[]) value;
            this.out.put12(91, v8.length);
            for (float f : v8) {
                this.out.put12(70, this.constantPool.addFloat(f).index);
            }
        } else if (value instanceof double[]) {
            double[] v9 = (double[]) value;
            this.out.put12(91, v9.length);
            for (double d : v9) {
                this.out.put12(68, this.constantPool.addDouble(d).index);
            }
        } else {
            // Any other value is added as a generic constant, and its tag is the character of
            // ".s.IFJDCS" at the item's type index.
            ConstantItem constantItem = this.constantPool.addConstant(value);
            this.out.put12(".s.IFJDCS".charAt(constantItem.type), constantItem.index);
        }
    }

    @Override
    public void visitEnum(String name, String descriptor, String value) {
        this.size++;
        if (this.named) {
            this.out.putShort(this.constantPool.addUtf8(name));
        }
        this.out.put12(101, this.constantPool.addUtf8(descriptor)).putShort(this.constantPool.addUtf8(value));
    }

    @Override
    public AnnotationVisitor visitAnnotation(String name, String descriptor) {
        this.size++;
        if (this.named) {
            this.out.putShort(this.constantPool.addUtf8(name));
        }
        // The trailing zero is a placeholder pair count; the child writer's sizeOffset, length
        // minus 2, points at exactly these two bytes.
        this.out.put12(64, this.constantPool.addUtf8(descriptor)).putShort(0);
        return new AnnotationWriter(this.constantPool, true, this.out, this.out, this.out.length - 2);
    }

    @Override
    public AnnotationVisitor visitArray(String name) {
        this.size++;
        if (this.named) {
            this.out.putShort(this.constantPool.addUtf8(name));
        }
        // The zero in put12 lands in the last two bytes, which are the array count the child
        // patches when visitEnd runs.
        this.out.put12(91, 0);
        return new AnnotationWriter(this.constantPool, false, this.out, this.out, this.out.length - 2);
    }

    @Override
    public void visitEnd() {
        // Writers without a size slot have no count to patch. Example: a size of 300 stores 300
        // >>> 8 = 1 and then 300 truncated to a byte, 44, big-endian.
        if (this.sizeSlot != null) {
            this.sizeSlot.data[this.sizeOffset] = (byte) (this.size >>> 8);
            this.sizeSlot.data[this.sizeOffset + 1] = (byte) this.size;
        }
    }

    public AnnotationWriter(ConstantPool constantPool, boolean named, ByteVector out, ByteVector sizeSlot, int sizeOffset) {
        super(327680);
        this.constantPool = constantPool;
        this.named = named;
        this.out = out;
        this.sizeSlot = sizeSlot;
        this.sizeOffset = sizeOffset;
    }

    /**
     * Adds up the buffer lengths along the next chain, excluding any attribute header or count.
     */
    public int computeSize() {
        int size = 0;
        AnnotationWriter aw = this;
        while (aw != null) {
            size += aw.out.length;
            aw = aw.next;
        }
        return size;
    }

    /**
     * The first pass counts writers, sums their bytes plus 2 for the count, patches each count
     * with visitEnd and links prev. The second pass starts at the chain's last writer and walks
     * prev, so bytes come out in the reverse of next order.
     */
    public void writeTo(ByteVector output) {
        int attributeCount = 0;
        int attributeSize = 2;
        AnnotationWriter last = null;
        AnnotationWriter aw = this;
        while (aw != null) {
            attributeCount++;
            attributeSize += aw.out.length;
            aw.visitEnd();
            aw.prev = last;
            last = aw;
            aw = aw.next;
        }
        output.putInt(attributeSize);
        output.putShort(attributeCount);
        aw = last;
        while (aw != null) {
            output.putByteArray(aw.out.data, 0, aw.out.length);
            aw = aw.prev;
        }
    }

    // Writes the target type and its info, followed by the type path (or an empty one).
    public static void writeTarget(int typeRef, TypeBytes typePath, ByteVector output) {
        // The top byte of typeRef decides how many of the remaining bytes follow it.
        int i = typeRef >>> 24;
        if (i == 0 || i == 1) {
            output.putShort(typeRef >>> 16);
        } else {
            switch (i) {
                case 19:
                case 20:
                case 21:
                    output.putByte(i);
                    break;
                case 22:
                    output.putShort(typeRef >>> 16);
                    break;
                default:
                    switch (i) {
                        case 71:
                        case 72:
                        case 73:
                        case 74:
                        case 75:
                            output.putInt(typeRef);
                            break;
                        default:
                            output.put12(i, (typeRef & 0xFFFF00) >> 8);
                            break;
                    }
                    break;
            }
        }
        if (typePath == null) {
            output.putByte(0);
        } else {
            // The first type path byte counts two-byte entries, so a count of 2 copies 1 + 4 = 5
            // bytes.
            output.putByteArray(typePath.bytes, typePath.offset, 1 + (typePath.bytes[typePath.offset] * 2));
        }
    }

    /**
     * Handles entries from index parameterCount to the end of the array. Example: length 3 and
     * parameterCount 1 give two entries, a one-byte count of 2, and a size of 2 * 2 + 1 plus both
     * chains' byte totals; a null entry adds no bytes and writes a count of 0.
     */
    public static void writeParameterAnnotations(AnnotationWriter[] allRuntimeVisibleAnnotations, int parameterCount, ByteVector output) {
        int attributeSize = ((allRuntimeVisibleAnnotations.length - parameterCount) * 2) + 1;
        for (int i = parameterCount; i < allRuntimeVisibleAnnotations.length; i++) {
            AnnotationWriter annotationWriter = allRuntimeVisibleAnnotations[i];
            int computeSize = 0;
            if (annotationWriter != null) {
                computeSize = annotationWriter.computeSize();
            }
            attributeSize += computeSize;
        }
        output.putInt(attributeSize).putByte(allRuntimeVisibleAnnotations.length - parameterCount);
        for (int i2 = parameterCount; i2 < allRuntimeVisibleAnnotations.length; i2++) {
            AnnotationWriter aw = allRuntimeVisibleAnnotations[i2];
            AnnotationWriter last = null;
            int numAnnotations = 0;
            while (aw != null) {
                numAnnotations++;
                aw.visitEnd();
                aw.prev = last;
                AnnotationWriter next = aw.next;
                last = aw;
                aw = next;
            }
            // Each entry is written as its annotation count followed by its chain in reverse next
            // order, the same as writeTo.
            output.putShort(numAnnotations);
            for (AnnotationWriter aw2 = last; aw2 != null; aw2 = aw2.prev) {
                output.putByteArray(aw2.out.data, 0, aw2.out.length);
            }
        }
    }
}
