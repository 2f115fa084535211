package com.solrafen.snappii.ui.view.pdf.binder

import android.view.View
import com.snappii.library.pdf.overlay.ImagePdfOverlay
import com.solrafen.snappii.SnappiiApplication
import com.solrafen.snappii.config.AppConfig
import com.solrafen.snappii.config.controls.*
import com.solrafen.snappii.ui.view.*
import com.solrafen.snappii.values.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageFileOverlayBinderTest {
    private val app get() = SnappiiApplication.getInstance()

    private fun sync(view: SFileInputView) = ImagePdfOverlay().also { ImageFileOverlayBinder(view, it).syncOverlay() }

    @Test
    fun emptyViewsShowTheirOwnPlaceholders() {
        val codes = listOf(CodeInput("qr", true), CodeInput("bar", false))
        // The config holds the CodeInput controls whose isQRCode picks the QR or barcode
        // placeholder for views qr and bar.
        SnappiiApplication.config = AppConfig(listOf(UniversalForm("form", listOf(SnappiiPage(codes)), emptyList())), null, null)
        val views = listOf(SAudioInputView(app, "a"), SVideoInputView(app, "v"), SCodeInputView(app, "qr"), SCodeInputView(app, "bar"),
            SImageInputView(app, "i", 1), SImageInputView(app, "i", 2), SLocationInputView(app, "l"), SDocumentInputView(app, "d"))
        val names = views.map { app.resources.getResourceEntryName(sync(it).value!!.removePrefix("drawable://").toInt()) }
        assertEquals(listOf("audio_empty", "video_empty", "qr_code_empty", "barcode_empty", "image_empty", "image_type_2_empty",
            "location_empty", "document_empty"), names)
    }

    @Test
    fun linkedFilesShowLinksPreviewsAndViewState() {
        val audio = SAudioInputView(app, "a").apply { value.path = "http://h/a.mp3" }
        // An http path is shown as the description just as it stands.
        assertEquals("http://h/a.mp3", sync(audio).description)
        val video = SVideoInputView(app, "v").apply { value = SVideoValue().apply { path = "/v.mp4"; thumbnail = "/v.jpg" } }
        sync(video).let {
            assertEquals("/v.jpg", it.value)
            assertEquals("Linked video file", it.description)
        }
        val document = SDocumentInputView(app, "d").apply {
            value = SDocumentValue().apply { path = "/d.pdf"; previewPath = "/d.png" }
            // The disabled and gone view state must carry over to the overlay.
            isEnabled = false
            visibility = View.GONE
        }
        sync(document).let {
            assertEquals("/d.png", it.value)
            assertFalse(it.isEnabled)
            assertFalse(it.isVisible)
        }
    }
}
