/*
 * Shows a full-screen share sheet that either posts a web page to Facebook or, in invite mode,
 * builds a poster with a QR code and lets the user share it as an image, copy the link or save it
 * to the gallery. Share data comes from the arguments or, when absent, from a network request, and
 * setData fills the views from it. Poster images are built on background threads and reported back
 * through the main-thread handle, whose message codes decide which action finishes. The canShare
 * flag gates the three actions until the data, and in invite mode the QR code, are ready.
 */
package com.pelvonor.chat.common.share

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.alibaba.fastjson.JSON
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.dating.R
import com.pelvonor.chat.AppHelper
import com.pelvonor.chat.PreferenceManager
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.model.ShareInfoResp
import com.pelvonor.chat.thridparty.share.ShareInfo
import com.pelvonor.chat.thridparty.share.ShareManager
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.LogUtil
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import org.json.JSONObject

/**
 * Expects creation through newInstance so that is_invite is in the arguments; share_info may also
 * be supplied under that key.
 */
class GalaShareDialog : DialogFragment() {
    /**
     * Selects the poster layout with all three actions when true, and a plain Facebook web-page
     * share when false.
     */
    private var isInvite = false
    private lateinit var sdvShareBg: SimpleDraweeView
    private lateinit var tvTip: TextView
    private lateinit var sdvQRCode: ImageView
    private lateinit var tvName: TextView
    private lateinit var sdvAvatar: SimpleDraweeView
    private var shareInfo: ShareInfo? = null
    private lateinit var tvShareSlogan: TextView
    private lateinit var clPicContent: View
    /**
     * Becomes true only in showQRCode or the non-invite branch of setData, so taps on the actions
     * are ignored until content is ready.
     */
    private var canShare = false
    /**
     * Written on the main thread before a SaveBitmap thread starts, and read back by the handle
     * when message code 1 arrives.
     */
    private lateinit var posterBmp: Bitmap
    private lateinit var savePath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! calls assume the arguments are not replaced between these checks; a missing
        // share_info leaves shareInfo null, which makes setData fetch it.
        if (arguments != null) {
            if (arguments!!.containsKey("share_info")) {
                shareInfo = arguments!!.getSerializable("share_info") as ShareInfo
            }
            if (arguments!!.containsKey("is_invite")) {
                isInvite = arguments!!.getBoolean("is_invite", false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_gala_share, container, false)
        sdvAvatar = view.findViewById(R.id.sdv_avatar)
        sdvShareBg = view.findViewById(R.id.sdvShareBg)
        sdvQRCode = view.findViewById(R.id.iv_qr_code)
        tvName = view.findViewById(R.id.tv_name)
        tvTip = view.findViewById(R.id.tv_tip)
        tvShareSlogan = view.findViewById(R.id.tv_share_slogan)
        clPicContent = view.findViewById(R.id.cv_container)
        view.findViewById<View>(R.id.root).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.ll_share_facebook)
            .setOnClickListener { doShare() }
        view.findViewById<View>(R.id.ll_copy_link)
            .setOnClickListener { copyLink() }
        view.findViewById<View>(R.id.ll_save)
            .setOnClickListener { save() }

        // Copy-link and save only apply to the poster, so they are hidden outside invite mode.
        if (isInvite) {
            view.findViewById<View>(R.id.ll_copy_link).visibility = View.VISIBLE
            view.findViewById<View>(R.id.ll_save).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.ll_copy_link).visibility = View.GONE
            view.findViewById<View>(R.id.ll_save).visibility = View.GONE
        }
        // Runs after every lateinit view is bound, since setData and its network callback write to
        // them.
        setData()
        return view
    }

    private fun save() {
        if (!canShare) {
            return
        }
        // The name carries the current milliseconds, so each tap normally yields a new path and
        // the exists check below only stops an exact repeat.
        savePath = postSavePath
        val file = File(savePath)
        if (file.exists()) {
            ToastUtils.getInstance().showToast(getString(R.string.save_succ))
            this.dismiss()
            return
        }
        // Captures the poster as currently drawn, so the QR code must already be shown, which
        // canShare guarantees.
        posterBmp = getBitmapFromView(clPicContent, 0)
        // Code 2 makes the handle show the saved toast, dismiss and refresh the gallery.
        Thread(
            SaveBitmap(
                savePath,
                posterBmp,
                2
            )
        ).start()
    }

    private fun copyLink() {
        if (!canShare) {
            return
        }
        OtherUtils.copyToClipboard(context, shareInfo!!.link)
        ToastUtils.getInstance().showToast(getString(R.string.copy_success))
        this.dismiss()
    }

    /**
     * Fetches share data for the current user; on success it re-enters setData, and on a network
     * error it closes the dialog.
     */
    private fun request() {
        val url = ApiUtils.getApiUserInfo("share_info&uid=" + PreferenceManager.getInstance().userId)
        val request = JsonObjectRequest(
            url,
            null,
            { response: JSONObject ->
                try {
                    val info =
                        JSON.parseObject(response.toString(), ShareInfoResp::class.java)
                    // A parse failure or empty payload leaves shareInfo null and canShare false,
                    // so the dialog stays open with no active actions.
                    if (info != null && info.share_info != null) {
                        this.shareInfo = info.share_info
                        setData()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }) { error: VolleyError ->
            error.printStackTrace()
            this.dismiss()
        }
        MySingleton.getInstance().sendRequest(request)
    }

    private fun doShare() {
        if (!canShare) {
            return
        }
        // Outside invite mode no image is needed, so the link is shared directly and the dialog
        // closes at once.
        if (!isInvite) {
            if (activity == null) LogUtil.log("share activity is null")
            ShareManager.shareToFacebookWebpage(
                activity, shareInfo
            )
            this.dismiss()
            return
        }
        posterBmp = getBitmapFromView(clPicContent, 0)
        savePath = postSavePath
        LogUtil.log("savePath --> $savePath")
        val file = File(savePath)
        if (file.exists()) {
            file.delete()
        }
        // Code 1 makes the handle attach savePath to shareInfo and share posterBmp once the file
        // is written.
        Thread(
            SaveBitmap(
                savePath,
                posterBmp,
                1
            )
        ).start()
    }

    /**
     * Joins folder, prefix, user id and time with no separator; user id 42 and time 123 give
     * share/gala_live_share_42123.png.
     */
    private val postSavePath: String
        get() = postSaveFolder + "gala_live_share_" + PreferenceManager.getInstance()
            .userId + System.currentTimeMillis() + ".png"

    /**
     * Creating the folder is a side effect of every read, and both the main thread and SaveBitmap
     * read it.
     */
    private val postSaveFolder: String
        get() {
            val path = AppHelper.getSaveImagePathDir() + "share"
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            return path + File.separator
        }

    /**
     * Called only from the handle, so the flag is set on the main thread before the image appears.
     */
    private fun showQRCode(bitmap: Bitmap?) {
        canShare = true
        sdvQRCode.setImageBitmap(bitmap)
    }

    private fun setData() {
        val info = shareInfo
        if (info != null) {
            if (isInvite) {
                tvName.text = info.nickname
                sdvShareBg.setImageURI(OtherUtils.getFileDomainUrl(info.background))
                sdvAvatar.setImageURI(OtherUtils.getFileDomainUrl(info.avatar))
                tvTip.text = info.desc
                tvShareSlogan.text = info.title


                // QR encoding runs off the main thread; the result comes back as message 100 and
                // sets canShare.
                Thread(QRCodeCreateRunnable()).start()
                clPicContent.visibility = View.VISIBLE
            } else {
                canShare = true
                clPicContent.visibility = View.GONE
            }
        } else {
            // Can run again from the request callback only after shareInfo is set, so the fetch
            // does not repeat.
            this.request()
        }
    }

    /**
     * Needs a laid-out view, since a zero width or height makes createBitmap throw; drawing onto
     * the canvas copies the current rendering.
     */
    private fun getBitmapFromView(view: View, defaultColor: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!, R.style.ShareDialogStyle)
        val window = dialog.window
        // The translucent status bar and match-parent size let the root view, which dismisses on
        // tap, cover the whole screen.
        if (Build.VERSION.SDK_INT >= 19) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        if (window != null) {
            val params = window.attributes
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params
        }
        return dialog
    }

    /**
     * Bound to the main looper so that worker threads can hand results to the views; codes are 100
     * for the QR image, 2 for a finished save and anything else for a finished poster share.
     */
    val handle: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Drops results that arrive after the dialog has closed or is being removed, so the
            // views and activity are not touched then.
            if (!isShowing) {
                return
            }
            try {
                if (msg.what == 100) {
                    showQRCode(msg.obj as Bitmap)
                } else if (msg.what == 2) {
                    ToastUtils.getInstance().showToast(getString(R.string.save_succ))
                    dismiss()
                    OtherUtils.refreshGallery(context, savePath)
                } else {
                    // Reached only with code 1 from doShare, which set posterBmp and savePath
                    // first.
                    shareInfo!!.imagePath = savePath
                    ShareManager.shareToFacebook(activity, shareInfo,posterBmp)
                    dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    private val isShowing: Boolean
        get() {
            val dialog = dialog
            return dialog != null && dialog.isShowing && !isRemoving
        }

    /**
     * Writes one poster to path as PNG and reports msgWhat to the handle only when the write fully
     * succeeds.
     */
    inner class SaveBitmap(private val path: String,
                           private val bmp: Bitmap,
                           private val msgWhat: Int) : Runnable {
        override fun run() {
            // Clears every earlier file in the share folder first, so the folder holds at most the
            // poster being written.
            val folder = File(postSaveFolder)
            val files = folder.listFiles()
            if (files.isNotEmpty()) {
                for (file in files) {
                    file.delete()
                }
            }
            saveBitmapToFile(bmp)
        }

        private fun saveBitmapToFile(bitmap: Bitmap) {
            val file = File(path)
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return
            }
            // Stays false if compress fails, and flush or close errors reset it, so a partial file
            // posts nothing.
            var saved = false
            try {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                fos!!.flush()
            } catch (e: IOException) {
                saved = false
                e.printStackTrace()
            }
            try {
                fos!!.close()
            } catch (e: IOException) {
                saved = false
                e.printStackTrace()
            }
            // Posted only when every write step succeeded.
            if (saved) {
                handle.sendEmptyMessage(msgWhat)
            }
        }
    }

    inner class QRCodeCreateRunnable : Runnable {
        /**
         * Encodes shareInfo.url as a square image 62 dp on a side, converted to pixels.
         */
        override fun run() {
            // 编码生成二维码图片
            val bmp = QRCodeEncoder.syncEncodeQRCode(
                shareInfo!!.url,
                OtherUtils.dpToPx(62)
            )
            handle.sendMessage(
                handle.obtainMessage(
                    100,
                    bmp
                )
            )
        }
    }

    companion object {
        /**
         * Sets only is_invite, so the share data is fetched by request once the views are created.
         */
        @JvmStatic
        fun newInstance(isInvite: Boolean): GalaShareDialog {
            val dialog = GalaShareDialog()
            dialog.arguments = bundleOf("is_invite" to isInvite)
            return dialog
        }
    }
}
