/*
 * Keeps a single queue of HTTP downloads keyed by URL and runs them one at a time, each on its own
 * thread. A URL starting with "hash:" skips that queue and goes to the FlexUdp file transfer
 * client, whose outcome is passed on to the Callback. For any other URL, get() adds a DownloadTask
 * under the downloadTasks lock and calls start() if nothing is running. start() takes one task,
 * sets isRunning and attaches a completion listener that clears the flag and starts the next task.
 * Each DownloadTask streams into a shared temp file in the external cache dir and then renames it
 * to the target.
 */
package se.drarezo.pager.notifier

import android.app.Application
import android.util.Log
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import se.drarezo.flexudp.filetransfer.FlexUdpFileTransferClient
import se.drarezo.flexudp.filetransfer.FlexUdpFileTransferClient.FailureReason
import se.drarezo.pager.client.FlexClientProvider
import se.drarezo.utils.logging.IBxoLog

class RemoteFileProvider @Inject constructor(private val flexClientProvider: FlexClientProvider,
                                             private val context: Application,
                                             private val bxoLog: IBxoLog) {

    /**
     * True from the moment start() launches a task thread until that task's completion listener
     * clears it. It is read and written while holding the downloadTasks lock.
     */
    @Volatile
    private var isRunning = false
    /**
     * Pending HTTP downloads keyed by URL, guarded by synchronizing on the map itself. start()
     * removes a task when it launches it, so the same URL can be queued again while its earlier
     * download is still running.
     */
    private val downloadTasks: HashMap<String, DownloadTask> = HashMap()

    interface DownloadCompletedListener {
        fun onDownloadCompleted()
    }

    /**
     * Only the hash: branch reports through this. FailureReason.FileNotFound maps to
     * onFileNotFound, any other reason to onFailedToDownload, and both receive the hash rather
     * than the full URL.
     */
    interface Callback {
        fun onFileReady(file: File)
        fun onFailedToDownload(url: String)
        fun onFileNotFound(hash: String)
    }

    /**
     * Two routes: a "hash:" URL goes straight to the transfer client and does not touch the queue
     * or isRunning. Any other URL is queued for HTTP, and its targetFile is where the finished
     * file ends up.
     */
    fun get(url: String, targetFile: File?, callback: Callback?) {
        if (url.startsWith("hash:")) {
            // substring(5) drops the five-character "hash:" prefix, so "hash:ab12" asks the client
            // for "ab12".
            flexClientProvider.getFileTransferClient().download(url.substring(5),
                object : FlexUdpFileTransferClient.Callback {
                    override fun unableToComplete(hash: String, reason: FailureReason) {
                        bxoLog.log(
                            Log.INFO,
                            TAG,
                            "Failed to download sound $hash. Reason: $reason"
                        )
                        callback?.let {
                            if (reason === FailureReason.FileNotFound) {
                                it.onFileNotFound(hash)
                            } else {
                                it.onFailedToDownload(hash)
                            }
                        }
                    }

                    override fun downloadCompleted(hash: String, file: File) {
                        bxoLog.log(
                            Log.VERBOSE,
                            TAG,
                            "Downloaded sound successfully: $hash."
                        )
                        callback?.onFileReady(file)
                    }
                })
        } else {
            synchronized(downloadTasks) {
                // A URL that is already queued is not replaced, so a second get() for it before it
                // starts keeps the first call's targetFile.
                if (downloadTasks[url] == null) {
                    downloadTasks[url] = DownloadTask(url, targetFile)
                    Log.d(TAG, "Enqueueing download of $url")

                }
                // One download runs at a time. The completion listener clears isRunning and starts
                // the next queued task, if any.
                if (!isRunning && downloadTasks.size > 0) {
                    Log.d(TAG, "No downloader is running, so we'll start up now")
                    start()
                }
            }
        }
    }

    /**
     * Must run while holding the downloadTasks lock, or be called from a place that takes it,
     * because it reads and changes both the map and isRunning.
     */
    private fun start() {
        synchronized(downloadTasks) {
            val taskIterator = downloadTasks.keys.iterator()
            if (taskIterator.hasNext()) {
                // The task comes from whichever key the HashMap iterator yields first, so the
                // order of get() calls does not decide the order of downloads.
                val task = downloadTasks.remove(taskIterator.next())
                isRunning = true
                // The listener runs on the finished task's thread. It starts the next task from
                // there, which keeps one download running at a time until the map is empty.
                task!!.downloadCompletedListener = object : DownloadCompletedListener {
                    override fun onDownloadCompleted() {
                        synchronized(downloadTasks) {
                            isRunning = false
                            Log.d(TAG, "Download Task has finished")
                            if (downloadTasks.size > 0) {
                                start()
                            }
                        }
                    }
                }
                Thread(task).start()
            }
        }
    }

    inner class DownloadTask(private val url: String, private val targetFile: File?) : Runnable {
        var downloadCompletedListener: DownloadCompletedListener? = null

        /**
         * Every error is caught and logged, so the completion listener runs whether the download
         * succeeds or fails. Without that, isRunning would stay true and no queued download would
         * ever start.
         */
        override fun run() {
            try {
                val tempFile = tempFile
                Log.d(TAG, "Starting download to temp file")
                download(url, tempFile)
                Log.d(TAG, "Download successful")
                // The target is only written after the whole body has been downloaded, so a failed
                // transfer leaves the temp file behind and not a partial target.
                tempFile.renameTo(targetFile)
                Log.d(TAG, "Renamed temp file to target")
            } catch (t: Throwable) {
                Log.e(TAG, "Download failed", t)
            }
            if (downloadCompletedListener != null) {
                downloadCompletedListener!!.onDownloadCompleted()
            }
        }

        /**
         * A fixed name in the external cache dir, and any leftover file is deleted first. One
         * shared name works because start() lets only one task run at a time.
         */
        private val tempFile: File
            get() {
                val cacheDir = context.externalCacheDir
                val file = File(cacheDir, "download.tmp")
                file.delete()
                return file
            }

        private fun download(url: String, target: File?) {
            val url = URL(url)
            var conn: HttpURLConnection? = null
            var out: FileOutputStream? = null
            var input: InputStream? = null
            try {
                conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connect()
                out = FileOutputStream(target)
                input = conn.inputStream
                val buf = ByteArray(1024)
                var length = input.read(buf)
                // read() returns -1 at end of stream, which ends the loop. With a 1024-byte buffer
                // it never returns 0.
                while (length > 0) {
                    out.write(buf, 0, length)
                    length = input.read(buf)
                }
            } finally {
                // These close calls run in the finally block even when connect or read throws, and
                // the output is closed before the connection is dropped.
                closeStream(out)
                closeStream(input)
                conn?.disconnect()
            }
        }

        /**
         * Null is ignored, so this can be called for streams that were never opened. A failure to
         * close is logged and not rethrown, so it cannot hide the download's own exception.
         */
        private fun closeStream(stream: Closeable?) {
            if (stream != null) {
                try {
                    stream.close()
                } catch (ex: IOException) {
                    Log.w(TAG, "Could not close stream", ex)
                }
            }
        }
    }


    companion object {
        private const val TAG = "RemoteFileProvider"
    }
}
