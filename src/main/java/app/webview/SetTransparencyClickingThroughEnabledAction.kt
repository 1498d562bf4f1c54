/*
 * While on, each touch renders the view once so that the touched pixel's alpha can be tested.
 */
package app.webview

/**
 * Applying this overwrites the state's flag with the fixed value.
 */
class SetTransparencyClickingThroughEnabledAction(private val value: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.clickThrough = value
    }

}
