/*
 * Draws the web view into an ARGB bitmap of its current size, writes it as a PNG and reports the
 * file path to the game.
 */
package app.webview

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File

/**
 * Saves the view as a PNG at filePath (the cache folder's snapshot.png when null); the game hears
 * CaptureSnapshotFinished with the path.
 */
class CaptureSnapshotAction(private val filePath: String?) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        val view = state.webView
        // A view that is not laid out yet has width or height 0, and createBitmap rejects zero
        // sizes, so each side is at least 1 pixel.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = filePath?.let(::File) ?: File(view.context.cacheDir, "snapshot.png")
        // use closes the stream even if compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        state.send("CaptureSnapshotFinished", file.path)
    }

}
