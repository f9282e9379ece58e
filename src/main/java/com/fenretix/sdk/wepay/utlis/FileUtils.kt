/*
 * Writes byte or string content to a path in one call, reporting failure as a null result.
 */
package com.fenretix.sdk.wepay.utlis

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {

    /**
     * Writes [content] to the file at [path], replacing what it held and creating missing parent
     * directories. Returns the file, or null when it could not be written.
     */
    @JvmStatic
    fun saveFile(path: String, content: ByteArray): File? {
        val file = File(path)
        return try {
            // If the directories cannot be made, the open below throws an IOException, which ends
            // in the null return.
            file.parentFile?.let { if (!it.exists()) it.mkdirs() }
            // Passing false opens the file in truncate mode, so old content is replaced, not
            // appended to.
            FileOutputStream(file, false).use {
                it.write(content)
                it.flush()
                // sync asks the system to push the bytes to storage before returning, so a file
                // reported as written is on disk.
                it.fd.sync()
            }
            file
        } catch (e: IOException) {
            // Only IOException is caught. It goes to PLogUtil so it shows in every build.
            PLogUtil.e("saveFile failed: ${e.message}")
            null
        }
    }

    /** As [saveFile] with the bytes of [content] in UTF-8. */
    @JvmStatic
    fun saveFile(path: String, content: String): File? = saveFile(path, content.toByteArray(Charsets.UTF_8))
}
