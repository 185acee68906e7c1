package com.jetbrains.toolbox

/**
 * Exception type that takes a required message and an optional cause, which defaults to null.
 */
class ResultException(message: String, cause: Throwable? = null) : Exception(message, cause)
