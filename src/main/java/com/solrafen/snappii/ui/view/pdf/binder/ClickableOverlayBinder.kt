package com.solrafen.snappii.ui.view.pdf.binder

import com.snappii.library.pdf.overlay.ImagePdfOverlay
import com.solrafen.snappii.ui.view.SView
import com.solrafen.snappii.values.SValue

/** Keeps a PDF overlay in step with the form view it stands for. */
abstract class ClickableOverlayBinder<T : SValue>(protected val formView: SView<T>, protected val overlay: ImagePdfOverlay) {
    protected val controlId get() = formView.controlId

    abstract fun syncOverlay()
}
