/*
 * Mutable holder for response fields, exposed only through explicit getter and setter pairs with
 * no validation. Non-null strings start empty, timestamp starts at 0 and enabled starts false.
 */
package unnamed

import org.json.JSONArray

class ResponseData {
    /**
     * setParams keeps the caller's map itself, so later edits to that map show through getParams.
     */
    private var params: HashMap<String, String> = hashMapOf()
    private var detail: String = ""
    private var summary: String = ""
    private var icon: String = ""
    private var name: String = ""
    /**
     * Stored as nullable, but getCategory turns null into an empty string for callers.
     */
    private var category: String? = null
    private var description: String = ""
    private var timestamp: Long = 0
    private var label: String = ""
    /**
     * Kept by reference and may be null; getItems returns the same JSONArray that was set.
     */
    private var items: JSONArray? = null
    private var kind: String? = null
    private var link: String = ""
    private var note: String = ""
    private var enabled: Boolean = false
    fun getParams(): HashMap<String, String> = params

    fun setParams(params: HashMap<String, String>) {
        this.params = params
    }

    fun getDetail(): String = detail

    fun setDetail(detail: String) {
        this.detail = detail
    }

    fun getSummary(): String = summary

    fun setSummary(summary: String) {
        this.summary = summary
    }

    fun getIcon(): String = icon

    fun setIcon(icon: String) {
        this.icon = icon
    }

    fun getCategory(): String = category ?: ""

    fun setCategory(category: String?) {
        this.category = category
    }

    fun getDescription(): String = description

    fun setDescription(description: String) {
        this.description = description
    }

    fun getTimestamp(): Long = timestamp

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    fun getLabel(): String = label

    fun setLabel(label: String) {
        this.label = label
    }

    fun getItems(): JSONArray? = items

    fun setItems(items: JSONArray?) {
        this.items = items
    }

    fun getKind(): String? = kind

    fun setKind(kind: String?) {
        this.kind = kind
    }

    fun getLink(): String = link

    fun setLink(link: String) {
        this.link = link
    }

    fun setNote(note: String) {
        this.note = note
    }

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun getName(): String = name

    fun setName(name: String) {
        this.name = name
    }
}
