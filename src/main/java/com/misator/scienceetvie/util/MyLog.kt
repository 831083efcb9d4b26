/*
 * Wraps Log.d so that, while the limit is on, long messages are split into numbered chunks. It
 * also has a key/value helper and an exception logger that writes at error level.
 */
package com.misator.scienceetvie.util

import android.util.Log

object MyLog {

    private var enableLogLimit = true
    private var MAX_LOG_SIZE = 1000

    fun setLogLimit(enable : Boolean) {
        enableLogLimit = enable
    }

    fun dSystem(msg: String) {
        d(msg)
    }

    fun d(msg: String) {
        if(enableLogLimit && msg.length >= MAX_LOG_SIZE){
            //Split the string into chunks of MAX_LOG_SIZE characters
            val divParts = (msg.length - 1).div(MAX_LOG_SIZE)
            // divParts counts the extra chunks. A 2500-character message gives 2499/1000 = 2, so
            // three pieces tagged 1/3 to 3/3 cover 0-1000, 1000-2000 and 2000-2500. Exactly 1000
            // characters gives a single piece tagged 1/1.
            for (i in 0..divParts) {

                val max = MAX_LOG_SIZE * (i + 1)

                if (max >= msg.length)
                    Log.d("MyLog[${i+1}/${divParts+1}]", msg.substring(MAX_LOG_SIZE * i, msg.length)) // Print remaining text
                else
                  Log.d("MyLog[${i+1}/${divParts+1}]", msg.substring(MAX_LOG_SIZE * i, max))
            }
        }else{
            Log.d("MyLog",msg)
        }


    }

    fun d(key: String, value: String) {
        d("Key: $key\nValue: $value")
    }

    fun w(e:Exception, verbose : Boolean) {
        if (verbose){
            Log.e("MyLog warning", e.toString())
        }else{
            Log.e("MyLog warning", e.message ?: e.toString());
        }

    }
}
