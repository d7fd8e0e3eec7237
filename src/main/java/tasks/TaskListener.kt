/*
 * A callback handed a Task to dispatch; the Task may be null.
 */
package tasks

interface TaskListener {
    fun dispatchTask(task: Task?)
}
