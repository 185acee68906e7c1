/*
 * Declares a suspending HTTP session in which every call returns a DownloadResult. Both post
 * overloads and getAsync also return the response bytes in a Pair. getFile takes a target File and
 * returns only the result. lastModified is nullable in each call that has it.
 */
package com.jetbrains.toolbox

import java.io.File
import kotlinx.serialization.json.JsonObject

/**
 * The interface that encapsulates a HTTP network session to the service communicating with the application.
 */
interface DownloadSession {
    suspend fun post(
        url: String,
        lastModified: String?,
        json: JsonObject
    ): Pair<DownloadResult, ByteArray>

    suspend fun post(
        url: String,
        lastModified: String?,
        query: Map<String, String>,
        authorization: String?
    ): Pair<DownloadResult, ByteArray>

    /**
     * maxsize and authorization apply to each call separately. progress may be null here but is
     * required by getFile.
     */
    suspend fun getAsync(
        url: String,
        lastModified: String?,
        maxsize: Long,
        progress: ActionProgress?,
        authorization: String? = null
    ): Pair<DownloadResult, ByteArray>

    suspend fun getFile(url: String, targetFile: File, maxsize: Long, progress: ActionProgress, authorization: String? = null): DownloadResult
}
