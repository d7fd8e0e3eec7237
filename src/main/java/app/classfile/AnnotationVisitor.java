/*
 * Base visitor for annotation values, with callbacks for plain values, enums, nested annotations
 * and arrays, and a final visitEnd. The constructor accepts only two api values and throws
 * IllegalArgumentException for any other.
 */
package app.classfile;

public abstract class AnnotationVisitor {

    public final int api;

    /**
     * Optional visitor to pass calls on to; null when built through the single-argument
     * constructor.
     */
    public AnnotationVisitor delegate;

    public AnnotationVisitor(int api) {
        this(api, null);
    }

    public AnnotationVisitor(int api, AnnotationVisitor delegate) {
        if (api != 262144 && api != 327680) {
            throw new IllegalArgumentException();
        }
        this.api = api;
        this.delegate = delegate;
    }

    public abstract void visitValue(String name, Object value);

    public abstract void visitEnum(String name, String descriptor, String value);

    public abstract AnnotationVisitor visitAnnotation(String name, String descriptor);

    public abstract AnnotationVisitor visitArray(String name);

    public abstract void visitEnd();
}
