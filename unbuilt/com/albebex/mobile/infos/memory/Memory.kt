/*
 * Reports device memory figures as Info entries. onInit takes one ActivityManager.MemoryInfo
 * snapshot, and getInfo copies its available, threshold and total byte counts into the shared
 * modelInfo map. Separate helpers read /proc/meminfo directly without using that snapshot, either
 * as a whole list of lines or one named field at a time.
 */
package com.albebex.mobile.infos.memory

import android.app.ActivityManager
import android.app.ActivityManager.MemoryInfo
import android.content.Context
import com.albebex.logger.DLog
import com.albebex.mobile.infos.BaseModel
import com.albebex.mobile.infos.Info
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.io.Reader
import java.util.regex.Matcher
import java.util.regex.Pattern

class Memory : BaseModel() {

    /**
     * This is filled once in onInit, so calling getInfo before onInit fails because this lateinit
     * is unset. If no ActivityManager is returned, the snapshot keeps the values MemoryInfo() gave
     * it.
     */
    private lateinit var memoryInfo: MemoryInfo

    // 可用内存, 单位: byte
    private var freeMemory = Info()
    // 低内存阈值, 单位: byte
    private var lowMemoryThreshold = Info()
    // 总内存, 单位: byte
    private var totalMemory = Info()
    // 应用占用内存
    private var userMemory = Info()

    override fun onInit(context: Context) {
        // 获取内存管理器
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        memoryInfo = MemoryInfo()

        // 获取内存管理信息
        am?.getMemoryInfo(memoryInfo)
    }

    /**
     * This reads the snapshot taken in onInit, so repeated calls give the same numbers until
     * onInit runs again.
     */
    private fun getMemoryInfo() {
        freeMemory.apply {
            method = "MemoryInfo.availMem"
            value = memoryInfo.availMem
        }
        lowMemoryThreshold.apply {
            method = "MemoryInfo.threshold"
            value = memoryInfo.threshold
        }
        totalMemory.apply {
            method = "MemoryInfo.totalMem"
            value = memoryInfo.totalMem
        }
    }

    /**
     * Returns every line of /proc/meminfo in order. On an IOException it returns the lines
     * gathered so far, which may be none.
     */
    fun getMemInfo(): List<String> {
        val list: ArrayList<String> = ArrayList<String>()
        try {
            val reader =
                BufferedReader(FileReader("/proc/meminfo") as Reader)
            while (true) {
                val line = reader.readLine() ?: break
                list.add(line)
            }
            reader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return list as List<String>
    }


    fun getMemTotal(): String? {
        return try {
            getFieldFromMemInfo("MemTotal")
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The FileReader is opened before the try, so a missing file reaches the caller as an
     * IOException. Errors during reading are logged and give null.
     */
    @Throws(IOException::class)
    private fun getFieldFromMemInfo(field: String): String? {
        val reader = BufferedReader(FileReader("/proc/meminfo") as Reader)
        // The match must cover the whole line. For "MemTotal:   3891234 kB", group 1 is "3891234
        // kB", with the units included.
        val pattern: Pattern = Pattern.compile("$field\\s*:\\s*(.*)")
        try {
            while (true) {
                val line: String = reader.readLine() ?: break
                val matcher: Matcher = pattern.matcher(line.subSequence(0, line.length))
                if (matcher.matches()) {
                    return matcher.group(1)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DLog.e(TAG, "getFieldFromMemInfo error, field: $field, error: $e")
            return null
        } finally {
            reader.close()
        }
        // Reached when no line of the file matches the field.
        return null
    }

    fun getMemAvailable(): String? {
        return try {
            getFieldFromMemInfo("MemAvailable")
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Copies the snapshot values into the Info fields, then stores those same objects under fixed
     * keys in modelInfo, replacing any earlier entries with those keys.
     */
    override fun getInfo(): HashMap<String, Info> {
        // Derive model information
        getMemoryInfo()

        // Construct model information
        modelInfo["freeMemory"] = freeMemory
        modelInfo["lowMemoryThreshold"] = lowMemoryThreshold
        modelInfo["totalMemory"] = totalMemory
        modelInfo["userMemory"] = userMemory
        DLog.v(TAG, this.toString())
        return modelInfo
    }

    companion object {
        @Deprecated("")
        const val TAG = "Memory"

        @Deprecated("")
        private const val MEMO_INFO_FILE = "/proc/meminfo"
    }
}
