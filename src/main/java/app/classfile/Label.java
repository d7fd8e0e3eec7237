package app.classfile;

/**
 * A position in a method's code.
 */
public class Label {
}
