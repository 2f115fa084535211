// Stand-in for the PDF library's image overlay, a renderer that is not rebuilt here: it keeps what a
// binder sets and draws nothing.
package com.snappii.library.pdf.overlay

/** An image overlay on a PDF page: its image source, description and state. */
class ImagePdfOverlay {
    var isEnabled = true
    var isVisible = true
    var description: String? = null
    var value: String? = null
}
