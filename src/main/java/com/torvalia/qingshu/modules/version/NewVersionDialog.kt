/*
 * Offers a new app version and downloads its APK on a worker thread, then passes the file to
 * OtherUtils.openFile and dismisses. show(versionName, tips, filename, isForce) must be called
 * first: it fills the fields, deletes any cached APK and shows the description layout. The update
 * button runs startUpdate, which switches to the progress layout and starts startDownload. The
 * worker posts progress, completion and failures back to the UI thread through titleView.post.
 * retry() counts failures and, after three, offers a manual retry that resumes from the bytes
 * already saved.
 */
package com.torvalia.qingshu.modules.version

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.laolaiyue.dating.R
import com.pelvonor.chat.AppHelper
import com.pelvonor.chat.base.DialogStyle
import com.pelvonor.chat.base.setWindowAttributes
import com.pelvonor.chat.utils.OtherUtils
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class NewVersionDialog(context: Context) : AppCompatDialog(context) {
    /**
     * When true, the dialog stays uncancellable even after the download fails.
     */
    private var isForce = false
    /**
     * Failed attempts in the current round, reset by show and by the retry button.
     */
    private var retryCount = 0
    /**
     * Turned into the download URL by OtherUtils.getFileUrl.
     */
    private var filename = ""
    private var versionName = ""

    private val titleView: TextView
    private val versionNameView: TextView
    private val tipsView: TextView
    private val cancelButton: View
    private val versionDescLayout: View
    private val downloadingLayout: View
    private val progressText: TextView
    private val progressBar: ProgressBar
    private val retryButton: View

    /**
     * Views are looked up after setContentView, and the !! calls require the layout to contain
     * every one of these ids.
     */
    init {
        setWindowAttributes(DialogStyle.STYLE_NORMAL_DIALOG)
        setContentView(R.layout.dialog_new_version1)
        titleView = findViewById(R.id.title)!!
        versionNameView = findViewById(R.id.versionName)!!
        tipsView = findViewById(R.id.tips)!!
        cancelButton = findViewById(R.id.cancelButton)!!
        versionDescLayout = findViewById(R.id.versionDescLayout)!!
        downloadingLayout = findViewById(R.id.downloadingLayout)!!
        progressText = findViewById(R.id.progressText)!!
        progressBar = findViewById(R.id.progressBar)!!
        retryButton = findViewById(R.id.retryButton)!!
        initView()
    }

    private fun initView() {
        cancelButton.setOnClickListener { dismiss() }
        findViewById<View>(R.id.updateButton)!!.setOnClickListener {
            // Only the first attempt resets the bar; a manual retry keeps the last value while the
            // download resumes.
            setProgress(0)
            startUpdate()
        }
        retryButton.setOnClickListener {
            retryCount = 0
            startUpdate()
        }
    }

    private fun startUpdate() {
        retryButton.visibility = View.GONE
        titleView.setText(R.string.updateing_title)
        downloadingLayout.visibility = View.VISIBLE
        versionDescLayout.visibility = View.GONE
        // Blocks back and outside taps until the download finishes or retry() gives up.
        setCancelable(false)
        startDownload()
    }

    private fun retry() {
        // Runs on the UI thread. The first and second failures start a new download, and the third
        // stops and shows the retry button, so there are at most three attempts per round.
        retryCount++
        if (retryCount == 3) {
            setCancelable(!isForce)
            titleView.setText(R.string.update_failed)
            retryButton.visibility = View.VISIBLE
        } else {
            startDownload()
        }
    }

    /**
     * Any exception, including the invalid-name case from apkFile, is posted to retry().
     */
    private fun startDownload() {
        Thread {
            try {
                var downloadSize: Long = 0
                var totalSize = downloadSize
                val file = apkFile() ?: throw IllegalArgumentException("Invalid version name")
                val url = URL(OtherUtils.getFileUrl(filename))
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                var gotoUpdate = true
                // Resume a partial download from where the cached file ends
                if (file.exists()) {
                    downloadSize = file.length()
                    conn.setRequestProperty("Range", "bytes=$downloadSize-")
                }
                val responseCode = conn.responseCode
                when (responseCode) {
                    200 -> {
                        totalSize = conn.contentLength.toLong()
                        // A 200 means the server sent the whole file, so the count restarts, and
                        // the file is opened without append and overwritten.
                        downloadSize = 0
                    }
                    // A 206 length covers only the rest of the file: with 400 bytes cached and 600
                    // returned, the total is 1000.
                    206 -> totalSize = conn.contentLength + downloadSize
                    else -> gotoUpdate = false
                }
                if (gotoUpdate) {
                    val inputStream = conn.inputStream
                    // Append only when the server honoured the Range header.
                    val fileOutputStream = FileOutputStream(file, responseCode == 206)
                    val buf = ByteArray(8196)
                    try {
                        write@ while (true) {
                            val count = inputStream.read(buf)
                            when (count) {
                                -1 -> {
                                    // A count of -1 marks the end of the stream, after which
                                    // installation and dismissal run on the UI thread.
                                    fileOutputStream.flush()
                                    fileOutputStream.close()
                                    inputStream.close()
                                    conn.disconnect()
                                    titleView.post {
                                        OtherUtils.openFile(context, file)
                                        dismiss()
                                    }
                                    break@write
                                }
                                else -> {
                                    fileOutputStream.write(buf, 0, count)
                                    downloadSize += count
                                    // Example: 250 of 1000 bytes gives (0.25 × 100).toInt() = 25.
                                    titleView.post { setProgress((downloadSize.toFloat() / totalSize * 100).toInt()) }
                                }
                            }
                        }
                    } finally {
                        fileOutputStream.close()
                        inputStream.close()
                        conn.disconnect()
                    }
                } else {
                    titleView.post { retry() }
                    conn.disconnect()
                }
            } catch (e: Exception) {
                titleView.post { retry() }
            }
        }.start()
    }

    private fun apkFile(): File? {
        // Rejects names containing a path separator and returns null, so the later throw sends the
        // attempt to retry().
        if (versionName.any { it == '/' || it == File.separatorChar }) {
            return null
        }
        // The name is appended directly to the cache directory string: "2.1" becomes that path
        // plus "2.1.apk".
        return File(AppHelper.getLBApkCachePathDir() + versionName + ".apk")
    }

    private fun setProgress(progress: Int) {
        progressBar.progress = progress
        progressText.text = progress.toString() + "%"
        // The width is 0 before layout, so the label is then left unmoved.
        val progressBarWidth = progressBar.width
        if (progressBarWidth > 0) {
            // Moves the label along the bar: a width of 500 at 40% shifts it 200px.
            progressText.translationX = progressBarWidth / 100f * progress
        }
    }

    /**
     * Use this instead of plain show(), because the download depends on the fields it sets.
     */
    fun show(versionName: String, tips: String, filename: String, isForce: Boolean) {
        this.filename = filename
        this.versionName = versionName
        this.isForce = isForce
        retryCount = 0
        downloadingLayout.visibility = View.GONE
        versionDescLayout.visibility = View.VISIBLE
        titleView.setText(R.string.new_version_title)
        versionNameView.text = context.getString(R.string.new_version_, versionName)
        tipsView.text = tips
        if (isForce) {
            cancelButton.visibility = View.GONE
            setCancelable(false)
        } else {
            cancelButton.visibility = View.VISIBLE
            setCancelable(true)
        }
        val file = apkFile()
        if (file != null && file.exists()) {
            // Clears leftovers, so each offer downloads fresh and resuming happens only within one
            // session.
            file.delete()
        }
        show()
    }
}
