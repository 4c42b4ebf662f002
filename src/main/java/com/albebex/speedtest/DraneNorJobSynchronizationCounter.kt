package com.albebex.speedtest

/**
 * Single counter shared across the process; count starts at zero.
 */
object DraneNorJobSynchronizationCounter {
    internal var count: Int = 0
    private val lock = Any()

    fun getCount(): Int = count


    fun increment() {
        count++
    }

    // Resets the counter rather than stepping it down.
    fun reset(){
        count = 0
    }
}
