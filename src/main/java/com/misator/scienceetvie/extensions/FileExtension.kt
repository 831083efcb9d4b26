/*
 * Prepares file locations inside a directory and fills a file from the body of an HTTP GET
 * response. getFileReference can create the directory and remove an old file first, so it can be
 * called before downloadFileFromRemote writes to the File it returns.
 */
package com.misator.scienceetvie.extensions

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

internal fun getFileReference(dir: File, filename: String, createDirIfNeeded: Boolean, deleteExistingFile: Boolean): File {
    if (createDirIfNeeded && !dir.exists()) {
        dir.mkdir()
    }

    val file = File(dir, filename)

    if (deleteExistingFile && file.exists()) {
        file.delete()
    }

    return file
}

internal fun downloadFileFromRemote(fileURL: String, destination: File) {
    try {
        val fileOutput = FileOutputStream(destination)
        val url = URL(fileURL)
        val urlConnection = url.openConnection() as HttpURLConnection
        urlConnection.requestMethod = "GET"
        urlConnection.connect()
        val inputStream: InputStream = urlConnection.inputStream
        var readCount: Int
        val buffer = ByteArray(1024 * 1024)
        while (inputStream.read(buffer).also { readCount = it } > 0) fileOutput.write(buffer, 0, readCount)
        fileOutput.close()
        inputStream.close()
    } catch (e: Exception) {
        // Every failure is only printed, so callers get no signal, and destination may be left
        // empty or partly written.
        e.printStackTrace()
    }
}
