package com.albebex.wireless.activation

import android.app.Application
import android.os.Looper
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.albebex.stubs.ApiGatewayServer
import com.albebex.wireless.activation.utils.CredentialsManager
import com.albebex.wireless.activation.utils.MMAConfigManager
import com.google.firebase.FirebaseApp
import java.io.File
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager

/** The phone and the system around the app, as the tests of the start-up jobs set them. */
object TestDevice {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * What the system does for the app beside creating it: Firebase's init provider, and a
     * WorkManager on a test database with synchronous executors in place of the app's.
     */
    fun start() {
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
        val config = Configuration.Builder()
            .setExecutor(SynchronousExecutor())
            .setTaskExecutor(SynchronousExecutor())
            .setDefaultProcessName(app.packageName) // the host leaves ApplicationInfo.processName unset
            .build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        MMAConfigManager.clearMMAConfig(app)
        useGateway("http://localhost:1/") // nothing listens there: no call leaves this machine
    }

    fun stop() = WorkManagerImpl.setDelegate(null)

    /** A SIM of the carrier, with the carrier privileges its phone gives the app. */
    fun insertSim(plmn: String = "313340", gid1: String = "6538", privileges: Boolean = true) {
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        ShadowSubscriptionManager.setDefaultSubscriptionId(1)
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        telephony.setHasCarrierPrivileges(privileges)
        telephony.setGroupIdLevel1(gid1)
        telephony.setSimOperator(plmn)
        telephony.setNetworkOperator(plmn)
        telephony.setNetworkCountryIso("us")
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1)
                .setMcc(plmn.substring(0, 3)).setMnc(plmn.substring(3)).buildSubscriptionInfo()
        )
    }

    fun agreeTerms(agreed: Boolean = true) {
        app.getSharedPreferences(app.getString(R.string.dish_preference), 0).edit()
            .putBoolean(app.getString(R.string.IS_TERMS_OF_SERVICE_AGREED), agreed).commit()
    }

    /** Points the app's gateway settings at the stand-in server, with the given client secret. */
    fun useGateway(server: ApiGatewayServer, secret: String = SECRET) = useGateway(server.baseUrl(), secret)

    private fun useGateway(baseUrl: String, secret: String = SECRET) {
        val set = """{"API_BASE_URL":"$baseUrl","API_CLIENT_ID":"$CLIENT","API_CLIENT_SECRET":"$secret"}"""
        File(app.filesDir, CredentialsManager.SETTINGS_FILE).writeText("""{"debug":$set,"release":$set}""")
    }

    const val CLIENT = "test-client"
    const val SECRET = "test-secret"

    fun workNamed(name: String): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    fun workTagged(tag: String): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosByTag(tag).get()

    /** Waits, running the main looper, until the work has finished or waits for a retry. */
    fun awaitWork(id: UUID, seconds: Int = 20): WorkInfo {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            val info = WorkManager.getInstance(app).getWorkInfoById(id).get()
            shadowOf(Looper.getMainLooper()).idle()
            val retrying = info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > 0
            if (info.state.isFinished || retrying || System.currentTimeMillis() > end) return info
            Thread.sleep(50)
        }
    }
}
