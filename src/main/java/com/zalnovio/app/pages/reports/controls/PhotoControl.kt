/*
 * Lets a report page collect up to four photos in a horizontal strip, each picked through a camera
 * or gallery chooser and uploaded as soon as it arrives. The outer control owns the list of
 * SinglePhoto slots, the pending request code and the index of the slot that was picked into; each
 * SinglePhoto drives its own views through a small state machine. A pick goes from
 * openCameraAfterGrantedPermission through the fragment's activity result into onActivityResult.
 * GetSelectedFile then shows a preview, SampleImageAsyncTask shrinks and uploads the image, and
 * UploadCallback stores the returned URL or marks the slot failed. createControl must run first,
 * since it builds both the slot list and the view.
 */
package com.zalnovio.app.pages.reports.controls

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Parcelable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.androidquery.AQuery
import com.zalnovio.app.R
import com.zalnovio.app.Utils
import com.zalnovio.app.core.Injector
import com.zalnovio.app.core.services.CallBack
import com.zalnovio.app.core.services.IServices
import com.zalnovio.app.layout.LayoutApplier
import com.zalnovio.app.pages.reports.ReportsFragment
import com.zalnovio.app.pages.reports.data.IReportsPageData
import com.zalnovio.app.utils.PermissionUtils
import com.zalnovio.app.utils.createCameraIntents
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

class PhotoControl(controlData: IReportsPageData.IReportControl, private val reportsFragment: ReportsFragment) : ReportsControl<HorizontalScrollView>(controlData, reportsFragment) {

    /**
     * When the chooser reports a picked app through the ACTION_APP_SELECTED broadcast, this
     * receiver sets isAppSelected. onActivityResult reads the flag to tell a dismissed chooser
     * from a cancelled app, then resets it.
     */
    private val selectedAppReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            isAppSelected = true
        }
    }
    /**
     * Request code of the pending pick, or NO_PHOTO when none is pending; results carrying any
     * other code are ignored.
     */
    private var mGetPhotoRequestId = NO_PHOTO
    private var mPhotoControls: ArrayList<SinglePhoto>? = null
    /**
     * Index of the slot that received the latest pick. UploadCallback drops results while it is
     * NO_PHOTO, so clear also silences uploads still in flight.
     */
    private var mSelectedImage = NO_PHOTO
    /**
     * One flag shared by every slot: cancel sets it, and each new upload clears it.
     */
    private var mCancelUpload = false
    /**
     * Where the camera app is asked to write its photo; kept because camera results carry no data
     * URI.
     */
    private var outputFileUri: Uri? = null
    private var isAppSelected: Boolean = false

    /**
     * For a mandatory control, the first slot's placeholder must be hidden, which happens only
     * once an image was picked into it; otherwise that slot gets an error border and validation
     * fails. Any control also fails while a slot is still uploading.
     */
    override fun isValid(): Boolean {
        if (mControlData.isMandatory) {
            val firstImage = mPhotoControls?.first()?.mPhotoImage
            if(mPhotoControls == null || mPhotoControls?.first() == null || firstImage == null || firstImage.visibility != View.GONE) {
                mPhotoControls?.first()?.mControlRoot?.findViewById<TextView>(R.id.report_control_photo_img)?.setBackgroundResource(R.drawable.bg_white_transparent_rounded_with_error_border_20dp)
                return false
            }
        }

        return mPhotoControls!!.all { !it.isUploading() }
    }

    /**
     * True from API 22 upward, because the comparison is strict.
     */
    private val isVersionPostLollipop: Boolean
        get() = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP

    /**
     * Also stores the output URI the helper chose, so onActivityResult can read the camera's photo
     * from it.
     */
    private fun getCameraIntents(): MutableList<Intent> {
        val (outputUri, intents) = createCameraIntents(context, IMAGE_FILE_PREFIX)
        outputFileUri = outputUri
        return intents.toMutableList()
    }

    /**
     * Collects uploaded URLs in slot order and skips slots without one; for example, slots holding
     * "a", nothing and "b" give ["a","b"].
     */
    override fun getControlResult(): Any {
        val photosResult = JSONArray()
        for (i in 0 until mPhotoControls!!.size) {
            val photoUrl = mPhotoControls!![i].imageUrl
            if (photoUrl != null) {
                photosResult.put(photoUrl)
            }
        }
        return photosResult
    }


    override fun createControl(inflater: LayoutInflater, parent: ViewGroup, isRtl: Boolean): HorizontalScrollView {
        view = inflater.inflate(R.layout.report_page_control_photo, parent, false) as HorizontalScrollView
        // Android 13+ requires an export flag here. Not exporting limits the receiver to
        // broadcasts from this app, which the chooser's PendingIntent sends addressed to the app's
        // own package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(selectedAppReceiver, IntentFilter(ACTION_APP_SELECTED), Context.RECEIVER_NOT_EXPORTED)
        else
            context.registerReceiver(selectedAppReceiver, IntentFilter(ACTION_APP_SELECTED))

        createSubControls(inflater)

        // Tapping elsewhere in the parent hides every revealed delete button.
        parent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                for (photoControl in mPhotoControls!!) {
                    if (photoControl.mPhotoDelete.visibility == View.VISIBLE) {
                        photoControl.mPhotoDelete.visibility = View.GONE
                    }
                }
            }
        })

        return view!!
    }

    /**
     * Starts over with a single empty, tappable slot; clear relies on this after removing the old
     * views.
     */
    private fun createSubControls(inflater: LayoutInflater) {
        mPhotoControls = ArrayList()
        addSinglePhoto(inflater, view?.findViewById(R.id.report_control_photo_container)!!, 0)
        mPhotoControls?.first()?.setState(STATE_NO_IMAGE_ENABLED)
    }

    /**
     * index only seeds mIndex; the new slot is always appended at the end and made tappable.
     */
    private fun addSinglePhoto(inflater: LayoutInflater, container: ViewGroup, index : Int) {
        val singlePhotoView = inflater.inflate(R.layout.report_page_control_photo_img, container, false)
        mPhotoControls!!.add(SinglePhoto(AQuery(singlePhotoView), index))
        mPhotoControls?.last()?.setState(STATE_NO_IMAGE_ENABLED)

        container.addView(singlePhotoView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A pick counts only when it matches the pending request code. Camera apps return no data,
        // so their photo is read from outputFileUri instead.
        if (resultCode == Activity.RESULT_OK && requestCode == mGetPhotoRequestId) {
            val getPhotoResultData = if (isCameraIntent(intent))
                outputFileUri
            else
                intent?.data

            if (getPhotoResultData != null) {
                // The target is the first slot still showing its placeholder, which after earlier
                // picks is the empty slot at the end.
                val position = mPhotoControls?.indexOfFirst { it.mPhotoImage.visibility == View.VISIBLE }
                mSelectedImage = position!!
                mPhotoControls!![position].setCapturedImageUri(getPhotoResultData)
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (isVersionPostLollipop && !isAppSelected) {
                PermissionUtils.requestCameraPermissionIfNeeded(fragment)
            }
        }
        // Both resets run for every result, so a later result cannot match a stale request.
        isAppSelected = false
        mGetPhotoRequestId = NO_PHOTO
    }

    /**
     * Once the camera permission is granted, the chooser opens again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>) {
        super.onRequestPermissionsResult(requestCode, permissions)
        if(PermissionUtils.onRequestCameraPermissionsResult(requestCode, permissions, fragment, R.string.camera_permission_rationale_for_picture)) {
            openCameraAfterGrantedPermission()
        }
    }

    /**
     * The first intent becomes the chooser's main target, and the rest are offered as extra
     * choices; if there are no intents, nothing opens.
     */
    private fun openCameraAfterGrantedPermission(){
        val cameraSources = getCameraIntents()
        if(cameraSources.isEmpty()) return

        // Create a camera chooser intent; where it can, it tells selectedAppReceiver that an app was picked
        val chooserIntent = if (isVersionPostLollipop)
            Intent.createChooser(cameraSources.removeAt(0), CHOOSER_TITLE, PendingIntent.getBroadcast(context, 0,
                Intent(ACTION_APP_SELECTED).setPackage(context.packageName), PendingIntent.FLAG_IMMUTABLE).intentSender)
        else
            Intent.createChooser(cameraSources.removeAt(0), CHOOSER_TITLE)
        // Add other sources to the chooser list
        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            cameraSources.toTypedArray<Parcelable>()
        )

        startActivityForPhoto(chooserIntent)
    }

    /**
     * Records the request code before starting, so onActivityResult can match the reply.
     */
    private fun startActivityForPhoto(chooserIntent : Intent){
        mGetPhotoRequestId = GET_PHOTO_REQUEST_ID
        mReportsFragment.startActivityForResult(chooserIntent, mGetPhotoRequestId)
    }

    /**
     * Treats a missing intent or missing data as a camera result, and also any reply that carries
     * the image-capture action.
     */
    private fun isCameraIntent(intent: Intent?): Boolean {
        return intent?.data == null ||
                intent.action != null && intent.action == MediaStore.ACTION_IMAGE_CAPTURE
    }

    /**
     * Only removes the view; callers remove the slot from mPhotoControls themselves.
     */
    fun controlRemovePressed(selectedImageView: View) {
        view?.findViewById<LinearLayout>(R.id.report_control_photo_container)?.removeView(selectedImageView)
    }

    /**
     * Resetting mSelectedImage makes UploadCallback ignore uploads that finish after the clear.
     */
    override fun clear() {
        mGetPhotoRequestId = NO_PHOTO
        mSelectedImage = NO_PHOTO
        view?.findViewById<LinearLayout>(R.id.report_control_photo_container)?.removeAllViews()
        LayoutApplier.getInstance().applyColors(view)
        val inflater = LayoutInflater.from(reportsFragment.context)
        createSubControls(inflater)
    }

    /**
     * One photo slot, made of placeholder text, preview image, retry, delete and spinner views,
     * all switched by setState.
     */
    internal inner class SinglePhoto(singlePhotoAq: AQuery, index : Int) {
        lateinit var selectedImageView: ImageView
        var mControlRoot: View
        private var mState: Int = STATE_NO_IMAGE_DISABLED
        /**
         * Removes this slot; if no remaining slot still shows a placeholder, a new empty one is
         * appended so another pick stays possible.
         */
        private val removeButtonListener: View.OnClickListener = View.OnClickListener {
            mPhotoControls?.remove(this@SinglePhoto)
            controlRemovePressed(mControlRoot)
            if (mPhotoControls!!.none { it.mPhotoImage.visibility == View.VISIBLE }) {
                addSinglePhoto(LayoutInflater.from(context), view!!.findViewById(R.id.report_control_photo_container), mPhotoControls!!.size)
            }
        }
        private val selectImageListener: View.OnClickListener = View.OnClickListener {
            openCameraAfterGrantedPermission()
        }
        var mPhotoImage: TextView
        var mPhotoRetry: View
        var mPhotoDelete: View
        var mPhotoUploading: View
        private var mUploadedFileUri: Uri? = null
        private var mUploadedFile: File? = null
        private var mIndex = 0
        /**
         * Setting a URL first moves the slot to the upload-success state, which also wires its
         * delete button.
         */
        var imageUrl: String? = null
            set(imageUrl) {
                setState(STATE_UPLOAD_SUCCESS)
                field = imageUrl
            }

        init {
            mControlRoot = singlePhotoAq.view
            mPhotoRetry = singlePhotoAq.find(R.id.report_control_photo_retry).view
            mPhotoUploading = singlePhotoAq.find(R.id.report_control_photo_img_uploading).view
            mPhotoDelete = singlePhotoAq.find(R.id.report_control_photo_img_delete).view
            selectedImageView = singlePhotoAq.find(R.id.report_control_selected_image).imageView
            // Tapping an uploaded or failed image reveals its delete button
            selectedImageView.setOnClickListener(View.OnClickListener {
                if (mState == STATE_UPLOAD_SUCCESS || mState == STATE_UPLOAD_FAIL) {
                    mPhotoDelete.visibility = View.VISIBLE
                }
            })
            mPhotoImage = singlePhotoAq.find(R.id.report_control_photo_img).textView
            // set caption
            var imgCaption = context.resources.getString(R.string.upload_an_image)
            // Mandatory controls wrap the caption in the mandatory caption string.
            imgCaption = if (mControlData.isMandatory) {
                context.resources.getString(R.string.mandatory_field_caption_holder, imgCaption)
            } else {
                imgCaption
            }
            mPhotoImage.text = imgCaption
            mIndex = index
        }

        fun isUploading(): Boolean {
            return STATE_UPLOADING == mState
        }

        /**
         * Each state sets only the views and listeners it needs, then records itself. For example,
         * STATE_UPLOAD_FAIL shows retry and wires both retry and delete, while STATE_UPLOADING
         * removes the pick listener so the slot cannot be picked again mid-upload.
         */
        fun setState(state: Int) {
            when (state) {
                STATE_NO_IMAGE_ENABLED -> {
                    mPhotoImage.isEnabled = true
                    mPhotoImage.setOnClickListener(selectImageListener)
                    mPhotoUploading.visibility = View.INVISIBLE
                }
                STATE_UPLOADING -> {
                    mPhotoImage.setOnClickListener(null)
                    mPhotoImage.setBackgroundColor(Color.TRANSPARENT)
                    mPhotoRetry.visibility = View.INVISIBLE
                    mPhotoUploading.visibility = View.VISIBLE
                }
                STATE_UPLOAD_SUCCESS -> {
                    mPhotoImage.setOnClickListener(null)
                    mPhotoDelete.setOnClickListener(removeButtonListener)
                    mPhotoUploading.visibility = View.INVISIBLE
                    mUploadedFileUri = null
                }
                STATE_NO_IMAGE_DISABLED -> {
                    mPhotoRetry.visibility = View.INVISIBLE
                    mPhotoImage.isEnabled = false
                    mPhotoUploading.visibility = View.INVISIBLE
                }
                STATE_UPLOAD_FAIL -> {
                    mPhotoImage.setOnClickListener(null)
                    mPhotoRetry.visibility = View.VISIBLE
                    mPhotoRetry.setOnClickListener { uploadFile() }
                    mPhotoDelete.setOnClickListener(removeButtonListener)
                    mPhotoUploading.visibility = View.INVISIBLE
                }
            }
            mState = state
        }

        /**
         * Keeps the chosen URI for sampleImage, shows the spinner, then loads a preview off the
         * main thread.
         */
        fun setCapturedImageUri(photoUri: Uri) {
            mUploadedFileUri = photoUri
            setState(STATE_UPLOADING)
            GetSelectedFile().execute(photoUri)
        }

        fun uploadFailed() {
            setState(STATE_UPLOAD_FAIL)
        }

        /**
         * Retry enters here too; clearing the shared cancel flag lets the new upload's callback
         * take effect.
         */
        private fun uploadFile() {
            mCancelUpload = false
            SampleImageAsyncTask().execute()
            setState(STATE_UPLOADING)
        }

        inner class SampleImageAsyncTask: AsyncTask<Void, Void, Void>() {
            /**
             * Runs sampleImage before the upload, so the service receives the shrunken temp file
             * rather than the original.
             */
            override fun doInBackground(vararg params: Void?): Void? {
                sampleImage()

                try {
                    val imgDetails = HashMap<String, Any?>()
                    imgDetails["dateTaken"] = Date().time
                    imgDetails["file"] = mUploadedFile
                    // Passes this task to the callback so cancel can stop it; the file and the
                    // current time go under "file" and "dateTaken".
                    Injector.getInstance().inject(IServices::class.java).executeService("IMAGE_UPLOADER_POST", null,
                            UploadCallback(this, this@SinglePhoto), imgDetails, IServices.ExecType.FORCE_NETWORK, null)
                } catch (ex: Exception) { }

                return null
            }

        }

        /**
         * Decodes the chosen image with MAX_IMAGE_SIZE as the size bound, writes it as a PNG at
         * quality 100 to a new temp file, and points mUploadedFile and mUploadedFileUri at that
         * file; on IOException it returns early.
         */
        private fun sampleImage() {
            val resolver = mReportsFragment.requireActivity().contentResolver
            val sampleBitmap = Utils.Images.sampleBitmapFromUri(mUploadedFileUri, resolver, MAX_IMAGE_SIZE)
            try {
                mUploadedFile = File(Utils.FileManager.createTempImgFile(mReportsFragment.activity))
                mUploadedFileUri = Uri.fromFile(mUploadedFile)

                val os: OutputStream? = resolver.openOutputStream(mUploadedFileUri!!)
                sampleBitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                os?.close()
            } catch (e: IOException) {
                return
            }
        }

        private inner class GetSelectedFile : AsyncTask<Uri, Int, Bitmap>() {
            override fun doInBackground(vararg uri : Uri): Bitmap {

                // The preview is sized by the placeholder's measured height, which is read before
                // onPostExecute hides it.
                return Utils.Images.sampleBitmapFromUri(uri[0], mReportsFragment.requireActivity().contentResolver, mPhotoImage.measuredHeight)
            }

            /**
             * Hides the placeholder and adds a new empty slot while fewer than CONTROLS_COUNT
             * exist, then starts the upload. For example, the first pick grows the strip from 1 to
             * 2 slots; at 4 slots, no slot is added.
             */
            override fun onPostExecute(resultBmp: Bitmap) {
                selectedImageView.setImageBitmap(resultBmp)
                mPhotoImage.visibility = View.GONE

                // add an empty image view
                if (mPhotoControls!!.size < CONTROLS_COUNT){
                    addSinglePhoto(LayoutInflater.from(context), view!!.findViewById(R.id.report_control_photo_container), mPhotoControls!!.size)
                }
                // The last slot is made tappable. When no slot was added, this is the slot just
                // filled, and uploadFile below then sets it to uploading.
                mPhotoControls?.get(mPhotoControls?.lastIndex!!)?.setState(STATE_NO_IMAGE_ENABLED)
                LayoutApplier.getInstance().applyColors(mPhotoImage)
                uploadFile()
            }
        }
    }

    /**
     * Bridges the upload service back to one slot. Every result is dropped once a cancel was
     * flagged, and also while no pick is recorded.
     */
    private inner class UploadCallback(private val mUploadAsyncTask: AsyncTask<Void, Void, Void>, private val mPhoto: SinglePhoto) : CallBack {

        override fun onResultsSucceeded(results: Any) {
            if (mCancelUpload) {
                return
            }
            val resultData = results as JSONObject
            if (mSelectedImage != NO_PHOTO) {
                // Expects a JSON object with images.original; getJSONObject and getString throw if
                // either key is missing.
                mPhoto.imageUrl = resultData.getJSONObject("images").getString("original")
            }
        }


        override fun onResultsFail(results: List<String>?, errorMessage: String?, rejected: Boolean?) {
            if(mCancelUpload){
                return
            }
            if (mSelectedImage != NO_PHOTO){
                mPhoto.uploadFailed()
            }
        }

        /**
         * Stops the background task and returns the slot to the empty, tappable state.
         */
        override fun cancel() {
            mCancelUpload = true
            mUploadAsyncTask.cancel(true)
            if (mSelectedImage != NO_PHOTO){
                mPhoto.setState(STATE_NO_IMAGE_ENABLED)
            }
        }

    }

    /**
     * Slot state codes; NO_PHOTO is the shared "none" value for both the request code and the
     * selected slot.
     */
    companion object {
        const val STATE_NO_IMAGE_ENABLED = 1
        const val STATE_NO_IMAGE_DISABLED = 0
        private const val STATE_UPLOADING = 2
        private const val STATE_UPLOAD_SUCCESS = 4
        private const val STATE_UPLOAD_FAIL = 3
        private const val GET_PHOTO_REQUEST_ID = 2
        private const val NO_PHOTO = -1


        private const val IMAGE_FILE_PREFIX = "reports_"
        /**
         * Maximum number of slots in the strip.
         */
        private const val CONTROLS_COUNT = 4
        private const val ACTION_APP_SELECTED = "com.zalnovio.app.ACTION_APP_SELECTED"
        private const val CHOOSER_TITLE = "Select Source"

        private const val MAX_IMAGE_SIZE = 512
    }
}
