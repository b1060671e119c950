/*
 * One switchable row's id, label, badge and checked flag, ordered by label.
 */
package se.drarezo.ui

class CheckBoxifiedText(val id: String, var text: String?, var badge: String?, var checked: Boolean) : Comparable<CheckBoxifiedText> {
    fun toggleChecked() {
        checked = !checked
    }

    /**
     * A null own label throws IllegalArgumentException, and a null other label throws
     * NullPointerException.
     */
    override operator fun compareTo(other: CheckBoxifiedText): Int {
        return text?.compareTo(other.text ?: throw NullPointerException()) ?: throw IllegalArgumentException()
    }
}
