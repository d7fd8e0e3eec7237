package app.classfile;

/**
 * A class value of an annotation, held by its descriptor (e.g. "Ljava/lang/String;").
 */
public final class ClassType {

    private final String descriptor;

    public ClassType(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
