/*
 * Keeps the result of a suspend computation and reuses it until it is older than the TTL (default
 * eight hours), then recomputes it. Callers use await. The check and the recompute both run inside
 * one mutex.
 */
package com.jetbrains.toolbox

import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CachedValue<T>(
    duration: Duration = Duration.ofHours(8L),
    computeValue: suspend () -> T
) {
    private val TTL: Duration
    private val computeValue: suspend () -> T
    private val mutex: Mutex
    private var lastUpdated: Instant
    private var value: T? = null

    suspend fun await(): T {
        return getOrCompute()
    }

    private suspend fun getOrCompute(): T {
        OS.getSelfSettings()
        // Holding the lock across the computation makes concurrent callers wait, so they get the
        // freshly stored value instead of each running their own computation.
        return mutex.withLock {
            val t = value
            // A stored value is reused only while lastUpdated plus TTL is strictly later than now;
            // a null result is never reused.
            if (t != null && lastUpdated.plus(TTL).compareTo(Instant.now()) > 0) {
                return t
            }
            // Cleared first, so if computeValue throws, the old value is not served later and the
            // next call computes again.
            value = null
            val computed = computeValue.invoke()
            // Stamped after the computation finishes, so an eight-hour TTL for a result finished
            // at 10:00 lasts until 18:00.
            lastUpdated = Instant.now()
            this.value = computed
            computed
        }
    }

    init {
        mutex = Mutex()
        lastUpdated = Instant.MIN
        TTL = duration
        this.computeValue = computeValue
    }
}
