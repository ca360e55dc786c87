/*
 * Body of a log entry, sent as JSON under these field names.
 */
package model

data class ErrorReport(
    val service: String,
    val level: String,
    val message: String,
    val clientId: String
)
