/*
 * Moshi model for one comment record whose JSON keys map through @Json names, with
 * formattedTimeDetail turning the Modified field, read as Unix seconds, into a short date string.
 */
package com.misator.scienceetvie.objects

import com.squareup.moshi.Json
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class Comment(
        @Json(name = "ID")
        var id: String = "",
        @Json(name = "PersistentDataDirty")
        var persistentDataDirty: Boolean = false,
        @Json(name = "Created")
        var created: String = "",
        @Json(name = "Modified")
        var modified: String = "",
        @Json(name = "UserID")
        var userID: String = "",
        @Json(name = "SessionKey")
        var sessionKey: String = "",
        @Json(name = "IPAddress")
        var ipAddress: String = "",
        @Json(name = "ContentObjectID")
        var contentObjectID: String = "",
        @Json(name = "Name")
        var name: String = "",
        @Json(name = "Title")
        var title: String = "",
        @Json(name = "EMail")
        var email: String = "",
        @Json(name = "Text")
        var text:  String = "",
        @Json(name = "Status")
        var status: String = "",
        @Json(name = "Moderation")
        var moderation: String = "",
        @Json(name = "AbuseReports")
        var abuseReports: String = ""
){
    val formattedTimeDetail : String get() {
        val dateFormat = SimpleDateFormat("dd/MM/yy", Locale.getDefault())
        // An empty or non-numeric Modified yields an empty string rather than an error.
        return if(modified.isEmpty()) {
            ""
        }else {
            val timeInSeconds: Long = try {
                modified.toLong()
            }catch (e: NumberFormatException) {
                // This return exits the getter itself, not just the try expression.
                return ""
            }
            // Seconds are scaled to milliseconds for Date, so 1600000000 becomes 1600000000000,
            // then formatted as two-digit day, month and year in the device's default time zone.
            val date = Date(timeInSeconds * 1000)
            dateFormat.format(date)
        }
    }
}
