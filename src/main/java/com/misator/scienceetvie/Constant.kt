package com.misator.scienceetvie

object Constant {
    // Filled by App.initScreen()
    @JvmField var IS_TABLET = false
    @JvmField var SCREEN_WIDTH = 0
    @JvmField var SCREEN_HEIGHT = 0

    // Scheme and host only: callers append "/feed/..."
    const val URL_BASE = "http://www.mag-portal.example"
    const val URL_LOGIN = "http://account.mag-portal.example/api/login"
    const val URL_REGISTER = "http://account.mag-portal.example/api/register"
    const val URL_RIGHTS = "http://account.mag-portal.example/api/rights"
    const val URL_RETRIEVE = "http://account.mag-portal.example/api/password"

    // Smart AdServer page of the launch interstitial (site 165984, format 57348)
    const val SMART_PAGE_ID = "1114925"

    const val USE_DEV = false
}
