package com.solrafen.snappii.ui.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.snappii.work_order_estimate.R
import com.solrafen.snappii.values.SFileValue
import com.solrafen.snappii.values.SValue

/** A form view showing a control's value. */
interface SView<T : SValue> {
    val controlId: String?
    val value: T
    val isViewEnabled: Boolean
    val isVisible: Boolean
}

/** A form view whose value is a file. */
open class SFileInputView(context: Context, override val controlId: String?) : FrameLayout(context), SView<SFileValue> {
    override var value = SFileValue().apply { this.controlId = controlId }
    override val isViewEnabled get() = isEnabled
    override val isVisible get() = visibility == View.VISIBLE
}

/** An audio recording input. */
class SAudioInputView(context: Context, controlId: String?) : SFileInputView(context, controlId)

/** A video input. */
class SVideoInputView(context: Context, controlId: String?) : SFileInputView(context, controlId)

/** A QR code or barcode input. */
class SCodeInputView(context: Context, controlId: String?) : SFileInputView(context, controlId)

/** A location input. */
class SLocationInputView(context: Context, controlId: String?) : SFileInputView(context, controlId)

/** An image input of a type. */
class SImageInputView(context: Context, controlId: String?, val type: Int) : SFileInputView(context, controlId)

/** A document input. */
class SDocumentInputView(context: Context, controlId: String?) : SFileInputView(context, controlId) {
    val emptyDrawableRes = R.drawable.document_empty
}
