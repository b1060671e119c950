package se.drarezo.pager.records

/**
 * One field of a record: its header and its values joined by spaces.
 */
data class RecordField(val name: String, val value: String)
