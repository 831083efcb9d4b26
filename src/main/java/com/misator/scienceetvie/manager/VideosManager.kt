/*
 * Maps type names to VideoType values by exact lookup.
 */
package com.misator.scienceetvie.manager

object VideosManager {
    enum class VideoType(val typeName: String) {
        YOUTUBE("youtube"),
        DAILYMOTION("dailymotion"),
        EMBED("embed"),
        BRIGHTCOVE("brightcove"),
        UNKNOWN("");

        companion object {
            private val map = VideoType.values().associateBy(VideoType::typeName)
            /**
             * Any name that is not in the map, including one in a different case such as
             * "YouTube", gives UNKNOWN.
             */
            infix fun fromString(type: String) = map[type] ?: UNKNOWN
        }
    }
}
