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
        p.waitFor()
        val input = BufferedReader(InputStreamReader(p.inputStream))
        var line: String?
        while (input.readLine().also { line = it } != null) {
            ret.add(line!!)
        }
        return ret
    }
}
