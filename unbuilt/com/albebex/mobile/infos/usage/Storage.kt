/*
 * Gathers storage figures for the running app and the device, and returns them as named Info
 * entries. Each getInfo call runs getStorage first. On API 26 and up it asks StorageStatsManager
 * for this app's byte counts; below that it calls hidden PackageManager methods by reflection, and
 * a PackageStatsObserver lambda fills the package fields. It then measures the internal and
 * external volumes with StatFs and walks directories to add up file sizes. onInit must supply a
 * context first, or the package figures stay at -1; onDestroy drops that context again.
 */
package com.albebex.mobile.infos.usage

import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageStats
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import com.albebex.logger.DLog
import com.albebex.mobile.infos.BaseModel
import com.albebex.mobile.infos.Info
import java.io.File

class Storage : BaseModel() {
    private var context: Context? = null
    /**
     * Each Info starts at -1, and that value is reported for any figure that no branch of
     * getStorage fills. The nullable ones can also become null when no StorageStats is obtained.
     */
    private var packageCacheSize: Info<Long?> = Info(value = -1L)
    private var packageCodeSize: Info<Long?> = Info(value = -1L)
    private var packageDataSize: Info<Long?> = Info(value = -1L)
    private var packageExternalCacheSize: Info<Long?> = Info(value = -1L)
    private var packageExternalCodeSize: Info<Long?> = Info(value = -1L)
    private var packageExternalDataSize: Info<Long?> = Info(value = -1L)
    private var packageExternalMediaSize: Info<Long?> = Info(value = -1L)
    private var packageExternalObbSize: Info<Long?> = Info(value = -1L)
    private var appStorageUsed: Info<Long> = Info(value = -1L)
    private var audioStorageUsed: Info<Long> = Info(value = -1L)
    private var documentStorageUsed: Info<Long> = Info(value = -1L)
    private var freeExternalStorage: Info<Long?> = Info(value = -1L)
    private var freeInternalStorage: Info<Long?> = Info(value = -1L)
    private var otherStorageUsed: Info<Long> = Info(value = -1L)
    var pictureStorageUsed: Info<Long> = Info(value = -1L)
    private var totalExternalStorage: Info<Long?> = Info(value = -1L)
    private var totalInternalStorage: Info<Long?> = Info(value = -1L)
    private var videoStorageUsed: Info<Long> = Info(value = -1L)

    override fun onInit(context: Context) {
        this.context = context
    }

    /**
     * The single try means one exception skips every later step. On a first call, the skipped
     * figures stay at -1; on later calls they keep the previous result.
     */
    private fun getStorage() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context?.let {
                    getStorageStats(it)
                }
            } else {
                context?.let {
                    getPackageSizeInfo(it)
                }
            }
            // Each method string only records how its value was obtained, for whoever reads the
            // Info.
            totalInternalStorage.method = "StatsFs.blockSizeLong * StatsFs.blockCountLong"
            totalInternalStorage.value = getTotalInternalStorageSize()
            freeInternalStorage.method = "StatsFs.blockSizeLong * StatsFs.blockCountLong"
            freeInternalStorage.value = getAvailableInternalStorageSize()
            totalExternalStorage.method = "StatsFs.blockSizeLong * StatsFs.blockCountLong"
            totalExternalStorage.value = getTotalExternalStorageSize()
            freeExternalStorage.method = "StatsFs.blockSizeLong * StatsFs.blockCountLong"
            freeExternalStorage.value = getFreeExternalStorageSize()

            appStorageUsed.method = "Environment.getDataDirectory"
            // Adds the whole data directory to Android/data on shared storage. A path that does
            // not exist adds 0, and so does a directory whose listFiles returns null, such as one
            // the app may not read.
            appStorageUsed.value =
                getFileOrDirSize(Environment.getDataDirectory()) + getFileOrDirSize(
                    File(
                        Environment.getExternalStorageDirectory(),
                        "Android/data/"
                    )
                )
            documentStorageUsed.method = "Environment.getExternalStorageDirectory"
            // Goes straight to getDirSize, so a plain file named documents counts as 0.
            documentStorageUsed.value = getDirSize(
                File(
                    Environment.getExternalStorageDirectory(),
                    "documents"
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            DLog.e(TAG, "getStorage error: ${e.message}")
        }
    }

    private fun getStorageStats(context: Context) {
        // The safe cast and safe calls leave the three values null, rather than throwing, when the
        // service is missing. Only cache, code and data are set here, so the external package
        // fields stay at -1 on API 26 and up.
        val storageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as? StorageStatsManager
        val storageStats: StorageStats? =
            storageStatsManager?.queryStatsForUid(StorageManager.UUID_DEFAULT, context.applicationInfo.uid)
        packageCacheSize.method = "StorageStatsManager.queryStatsForUid.cacheBytes"
        packageCacheSize.value = storageStats?.cacheBytes
        packageCodeSize.method = "StorageStatsManager.queryStatsForUid.appBytes"
        packageCodeSize.value = storageStats?.appBytes
        packageDataSize.method = "StorageStatsManager.queryStatsForUid.dataBytes"
        packageDataSize.value = storageStats?.dataBytes
    }

    /**
     * A null or blank packageName falls back to this app's own package.
     */
    private fun getPackageSizeInfo(context: Context, packageName: String? = null) {
        // works for api < 26
        var pkgName = packageName
        if (pkgName == null || pkgName.isBlank()) {
            pkgName = context.packageName
        }
        val packageManager = context.packageManager      //PackageManager
        try {
            // The returned value is discarded. If the method does not exist, NoSuchMethodException
            // goes to the catch and getPackageSizeInfo is never invoked.
            packageManager.javaClass.getMethod(
                "getPackageCandidateVolumes",
                ApplicationInfo::class.java
            ).invoke(packageManager, packageManager.getApplicationInfo(pkgName, 0))

            val getPackageSizeInfo =
                packageManager.javaClass.getMethod(
                    "getPackageSizeInfo",
                    String::class.java,
                    IPackageStatsObserver::class.java
                )
            // The observer lambda writes all eight package fields from the PackageStats it is
            // given, including the external ones that the API 26 path leaves at -1.
            getPackageSizeInfo.invoke(
                packageManager,
                pkgName,
                PackageStatsObserver { pStats: PackageStats ->
                    packageCodeSize.method = "PackageManager.getPackageSizeInfo"
                    packageCodeSize.value = pStats.codeSize
                    packageDataSize.method = "PackageManager.getPackageSizeInfo"
                    packageDataSize.value = pStats.dataSize
                    packageCacheSize.method = "PackageManager.getPackageSizeInfo"
                    packageCacheSize.value = pStats.cacheSize
                    packageExternalCodeSize.method = "PackageManager.getPackageSizeInfo"
                    packageExternalCodeSize.value = pStats.externalCodeSize
                    packageExternalDataSize.method = "PackageManager.getPackageSizeInfo"
                    packageExternalDataSize.value = pStats.externalDataSize
                    packageExternalCacheSize.method = "PackageManager.getPackageSizeInfo"
                    packageExternalCacheSize.value = pStats.externalCacheSize
                    packageExternalMediaSize.method = "PackageManager.getPackageSizeInfo"
                    packageExternalMediaSize.value = pStats.externalMediaSize
                    packageExternalObbSize.method = "PackageManager.getPackageSizeInfo"
                    packageExternalObbSize.value = pStats.externalObbSize
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            DLog.e(TAG, "getPackageSizeInfo error: ${e.message}")
        }
    }

    // in bytes
    private fun getTotalInternalStorageSize(): Long {
        val statsFs = StatFs(Environment.getDataDirectory().path)
        // blockSizeLong times blockCountLong gives the total size in bytes. For example, 4096-byte
        // blocks times 1,000,000 blocks gives 4,096,000,000 bytes, which only fits because both
        // factors are Long.
        return statsFs.blockSizeLong * statsFs.blockCountLong
    }

    // in bytes
    private fun getAvailableInternalStorageSize(): Long {
        val statsFs = StatFs(Environment.getDataDirectory().path)
        // availableBlocksLong counts only the free blocks that apps may use, so the result can be
        // smaller than the raw free space.
        return statsFs.blockSizeLong * statsFs.availableBlocksLong
    }

    // in bytes
    private fun getTotalExternalStorageSize(): Long {
        // Stays at -1 when shared storage is not mounted, matching the initial value of the field.
        var totalSize: Long = -1
        if (isExternalStorageEnabled()) {
            val statsFs = StatFs(Environment.getExternalStorageDirectory().path)
            totalSize = statsFs.blockSizeLong * statsFs.blockCountLong
        }
        return totalSize
    }

    // in bytes
    private fun getFreeExternalStorageSize(): Long {
        if (isExternalStorageEnabled()) {
            val statsFs = StatFs(Environment.getExternalStorageDirectory().path)
            return statsFs.blockSizeLong * statsFs.availableBlocksLong
        }
        return -1
    }

    private fun isExternalStorageEnabled(): Boolean {
        // Only MEDIA_MOUNTED counts. A read-only mount returns false, so the external figures
        // become -1.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * Public helper that returns the absolute path of shared storage, or null when it is not
     * mounted.
     */
    fun getSDCardBaseDir(): String? {
        if (isExternalStorageEnabled()) {
            val sdRootDir = Environment.getExternalStorageDirectory()
            return sdRootDir.absolutePath
        }
        return null
    }

    /**
     * 获取文件或者文件夹的大小，单位：字节（byte）
     */
    private fun getFileOrDirSize(file: File): Long {
        if (!file.exists()) {
            return 0
        }

        // A single file gives its own length, and a directory gives the recursive sum from
        // getDirSize.
        return if (!file.isDirectory) file.length() else getDirSize(file)
    }

    /**
     * 获取文件夹大小，单位：字节（byte）
     */
    private fun getDirSize(dir: File): Long {
        // Only file lengths are added; the directory entries themselves add nothing.
        if (!dir.exists()) {
            return 0
        }

        var result: Long = 0
        val fileList = dir.listFiles()

        // listFiles returns null for unreadable directories and for non-directories, so both cases
        // count as 0, like an empty folder.
        if (fileList.isNullOrEmpty()) {
            return 0
        }

        for (i in fileList.indices) {
            // 递归
            if (fileList[i].isDirectory) {
                // Recurses once per nesting level, so very deep trees use a matching depth of
                // stack.
                result += getDirSize(fileList[i])
            } else {
                result += fileList[i].length()
            }
        }

        return result
    }

    /**
     * Each call measures everything again before publishing, so the figures are as fresh as this
     * call. The casts only widen the generic type so the entries fit the shared map, and the keys
     * repeat the field names.
     */
    override fun getInfo(): HashMap<String, Info<Any?>> {
        getStorage()
        modelInfo["packageCacheSize"] = packageCacheSize as Info<Any?>
        modelInfo["packageCodeSize"] = packageCodeSize as Info<Any?>
        modelInfo["packageDataSize"] = packageDataSize as Info<Any?>
        modelInfo["packageExternalCacheSize"] = packageExternalCacheSize as Info<Any?>
        modelInfo["packageExternalCodeSize"] = packageExternalCodeSize as Info<Any?>
        modelInfo["packageExternalDataSize"] = packageExternalDataSize as Info<Any?>
        modelInfo["packageExternalMediaSize"] = packageExternalMediaSize as Info<Any?>
        modelInfo["packageExternalObbSize"] = packageExternalObbSize as Info<Any?>
        modelInfo["appStorageUsed"] = appStorageUsed as Info<Any?>
        modelInfo["audioStorageUsed"] = audioStorageUsed as Info<Any?>
        modelInfo["documentStorageUsed"] = documentStorageUsed as Info<Any?>
        modelInfo["freeExternalStorage"] = freeExternalStorage as Info<Any?>
        modelInfo["freeInternalStorage"] = freeInternalStorage as Info<Any?>
        modelInfo["otherStorageUsed"] = otherStorageUsed as Info<Any?>
        modelInfo["pictureStorageUsed"] = pictureStorageUsed as Info<Any?>
        modelInfo["totalExternalStorage"] = totalExternalStorage as Info<Any?>
        modelInfo["totalInternalStorage"] = totalInternalStorage as Info<Any?>
        modelInfo["videoStorageUsed"] = videoStorageUsed as Info<Any?>
        DLog.v(TAG, toString())
        // The returned map comes from BaseModel.getInfo after these entries have been put into
        // modelInfo.
        return super.getInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the context means later getInfo calls skip the package stats but still measure
        // the volumes and directories.
        context = null
    }

    companion object {
        private const val TAG = "StorageUsage"
    }
}
