/*
 * Resolves a sound URL to a file in the app's external cache. If that file already exists it goes
 * straight to the callback; otherwise the remote provider downloads it into that path and its
 * results are forwarded to the caller's callback. A "hash:" prefix names the cache entry directly,
 * and any other URL is mapped to the hex form of its string hash code. The resulting path must
 * resolve inside the cache directory before any lookup or download happens.
 */
package se.drarezo.pager.notifier

import android.app.Application
import java.io.File
import javax.inject.Inject
import se.drarezo.utils.logging.IBxoLog

class CachingFileProvider @Inject constructor(
    private val context: Application,
    private val remoteFileProvider: RemoteFileProvider,
    private val bxoLog: IBxoLog
) {

    companion object {
        private const val TAG = "CachingFileProvider"
    }

    interface Callback {
        fun onFileReady(file: File)
        fun onFailedToDownload(hash: String)
        fun onFileNotFound(hash: String)
    }

    fun get(url: String, callback: Callback) {
        val cacheDir = context.externalCacheDir
        // For "hash:ab12", substring(5) drops the five-character prefix and the entry is named
        // "ab12".
        val targetFile = if (url.startsWith("hash:")) {
            File(cacheDir, url.substring(5))
        } else {
            File(cacheDir, getHash(url))
        }
        // Names such as "../x" resolve outside the cache directory and are reported to the caller
        // as not found.
        if (!isInsideDir(cacheDir, targetFile)) {
            bxoLog.log(4, TAG, "File $url does not resolve to a cache entry.")
            callback.onFileNotFound(url)
            return
        }
        if (targetFile.exists()) {
            bxoLog.log(2, TAG, "File $url found in cache.")
            callback.onFileReady(targetFile)
        } else {
            bxoLog.log(2, TAG, "File $url not in cache.")
            enqueueDownload(url, targetFile, callback)
        }
    }

    /**
     * A negative hash code gives unsigned two's-complement hex, so -1 becomes "ffffffff".
     */
    private fun getHash(str: String): String = Integer.toHexString(str.hashCode())

    private fun isInsideDir(dir: File?, file: File): Boolean {
        return try {
            // Appending the separator stops a sibling such as "cache2" from matching "cache". An
            // IOException counts as outside.
            val base = (dir ?: File("")).canonicalPath
            file.canonicalPath.startsWith(base + File.separator)
        } catch (e: java.io.IOException) {
            false
        }
    }

    private fun enqueueDownload(url: String, targetFile: File, callback: Callback) {
        remoteFileProvider.get(url, targetFile, object : RemoteFileProvider.Callback {
            override fun onFileReady(file: File) {
                callback.onFileReady(file)
            }

            override fun onFailedToDownload(url: String) {
                callback.onFailedToDownload(url)
            }

            override fun onFileNotFound(url: String) {
                callback.onFileNotFound(url)
            }
        })
    }
}
