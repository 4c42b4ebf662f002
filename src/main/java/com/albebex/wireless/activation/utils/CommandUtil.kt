package com.albebex.wireless.activation.utils

import java.io.BufferedReader
import java.io.InputStreamReader

object CommandUtil {

    /**
     * Runs the shell getprop command and returns its output, one list entry per line.
     */
    fun getProp(): ArrayList<String> {
        val ret: ArrayList<String> = ArrayList()
        val p = Runtime.getRuntime().exec("getprop")
        try {
            // The output is read before waiting, so a listing larger than the pipe buffer can't
            // block the command. destroy() then closes the process's streams.
            val input = BufferedReader(InputStreamReader(p.inputStream))
            var line: String?
            while (input.readLine().also { line = it } != null) {
                ret.add(line!!)
            }
            p.waitFor()
        } finally {
            p.destroy()
        }
        return ret
    }
}
