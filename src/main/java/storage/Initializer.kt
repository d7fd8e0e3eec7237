package storage

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Key-value storage: each value is written with Java serialization to a file per key, so a new
 * process reads it back.
 */
object Initializer {
    private var dir: File? = null

    fun init(context: Context) {
        dir = File(context.filesDir, "storage").apply { mkdirs() }
    }

    fun read(key: String, default: Any?): Any? {
        val file = File(dir!!, key)
        if (!file.exists()) {
            return default
        }
        return ObjectInputStream(file.inputStream()).use { it.readObject() }
    }

    fun write(key: String, value: Any?) {
        ObjectOutputStream(File(dir!!, key).outputStream()).use { it.writeObject(value) }
    }
}
