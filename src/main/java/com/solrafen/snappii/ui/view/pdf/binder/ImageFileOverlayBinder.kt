/*
 * Chooses the image and caption that a PDF image overlay shows for a file-backed form view, then
 * pushes them to the overlay along with the view's enabled and visible state. syncOverlay branches
 * on the concrete view type. Audio, video and document views get a placeholder or preview image,
 * plus a caption that is either the http path itself or a localized linked-file string. Code,
 * image and location views show the stored path, or an empty placeholder chosen by type. Any other
 * view falls back to the path or the configured button image.
 */
package com.solrafen.snappii.ui.view.pdf.binder

import android.util.Log
import com.snappii.library.pdf.overlay.ImagePdfOverlay
import com.snappii.work_order_estimate.R
import com.solrafen.snappii.SnappiiApplication
import com.solrafen.snappii.getControlById
import com.solrafen.snappii.config.controls.CodeInput
import com.solrafen.snappii.config.controls.SnappiiButton
import com.solrafen.snappii.ui.view.SAudioInputView
import com.solrafen.snappii.ui.view.SCodeInputView
import com.solrafen.snappii.ui.view.SDocumentInputView
import com.solrafen.snappii.ui.view.SImageInputView
import com.solrafen.snappii.ui.view.SLocationInputView
import com.solrafen.snappii.ui.view.SVideoInputView
import com.solrafen.snappii.ui.view.SView
import com.solrafen.snappii.values.SDocumentValue
import com.solrafen.snappii.values.SFileValue
import com.solrafen.snappii.values.SVideoValue

/**
 * Binds file-based form views to an [ImagePdfOverlay], setting the image to show and,
 * for linked files, a description with the file link.
 */
class ImageFileOverlayBinder(formView: SView<SFileValue>, private val imagePdfOverlay: ImagePdfOverlay) : ClickableOverlayBinder<SFileValue>(formView, imagePdfOverlay) {

    override fun syncOverlay() {
        // The caption is set only in the audio, video and document branches with a value, so every
        // other case writes an empty caption to the overlay.
        var description = ""
        val value = formView.value
        val drawableRes: String? = when {
            formView is SAudioInputView -> {
                if (value.isEmpty()) {
                    "drawable://${R.drawable.audio_empty}"
                } else {
                    if (value.path.isHttpUrl()) {
                        description = value.path
                    } else {
                        description = formView.context.resources.getString(R.string.pdfLinkedFile, "audio")
                    }
                    "drawable://${R.drawable.audio_linked}"
                }
            }

            formView is SVideoInputView -> {
                if (value.isEmpty()) {
                    "drawable://${R.drawable.video_empty}"
                } else {
                    ((value as? SVideoValue)?.thumbnail ?: "drawable://${R.drawable.video_empty}").also {
                        if (value.path.isHttpUrl()) {
                            description = value.path
                        } else {
                            description = formView.context.resources.getString(R.string.pdfLinkedFile, "video")
                        }
                    }
                }
            }

            formView is SCodeInputView -> {
                // A null control lookup counts as not a QR code, so an empty value then gets the
                // barcode placeholder.
                val isQrcode = (getControlById(formView) as CodeInput?)?.isQRCode == true
                when {
                    value.isEmpty() && isQrcode -> "drawable://${R.drawable.qr_code_empty}"
                    value.isEmpty() && !isQrcode -> "drawable://${R.drawable.barcode_empty}"
                    else -> value.path
                }
            }

            formView is SImageInputView -> {
                when {
                    // An image view whose type equals 2 gets its own empty placeholder; every
                    // other type uses image_empty.
                    value.isEmpty() && formView.type != 2 -> "drawable://${R.drawable.image_empty}"
                    value.isEmpty() && formView.type == 2 -> "drawable://${R.drawable.image_type_2_empty}"
                    else -> value.path
                }
            }

            formView is SLocationInputView -> {
                when {
                    value.isEmpty() -> "drawable://${R.drawable.location_empty}"
                    else -> value.path
                }
            }

            formView is SDocumentInputView -> {
                if (value.isEmpty()) {
                    "drawable://${formView.emptyDrawableRes}"
                } else {
                    ((value as? SDocumentValue)?.previewPath ?: "drawable://${formView.emptyDrawableRes}").also {
                        if (value.path.isHttpUrl()) {
                            description = value.path
                        } else {
                            description = formView.context.resources.getString(R.string.pdfLinkedFile, "document")
                        }
                    }
                }
            }

            // This is reached only by views of none of the listed types: an empty value leaves the
            // overlay without an image, and a null path falls back to the imageUrl of the
            // SnappiiButton configured under controlId.
            value.isEmpty() -> null
            else -> value.path ?: (SnappiiApplication.config?.getControlById(controlId) as SnappiiButton?)?.imageUrl
        }
        Log.d("PDF", "$drawableRes $description")
        imagePdfOverlay.apply {
            isEnabled = formView.isViewEnabled
            isVisible = formView.isVisible
            // The this prefix targets the overlay's properties, since the local description and
            // value would otherwise shadow them.
            this.description = description
            this.value = drawableRes
        }
    }

    private fun String?.isHttpUrl(): Boolean {
        return this?.startsWith("http") ?: false
    }
}
