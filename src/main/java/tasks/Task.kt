/*
 * A Runnable with a name fixed at construction; subclasses supply run.
 */
package tasks

abstract class Task(val name: String) : Runnable
