/*
 * Read once per view in init; turning it off later leaves existing resizers in place.
 */
package app.webview

/**
 * Views made afterwards shrink above the soft keyboard through KeyboardResizer.
 */
class SetEnableKeyboardAvoidanceAction(private val enabled: Boolean) : () -> Unit {

    override fun invoke() {
        WebViewState.keyboardAvoidance = enabled
    }

}
