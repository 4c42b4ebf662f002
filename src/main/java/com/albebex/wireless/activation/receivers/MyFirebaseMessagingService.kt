/*
 * Handles incoming Firebase Cloud Messaging messages: a notification title is logged, and the data
 * payload is routed by its "TOPIC" value. "MMAControlPlane" goes to receiveMessageFromMMA, which
 * copies payload fields into the instance fields and may start DraneNorService; every other topic
 * is only logged. The fields are shared between the two methods and are overwritten on each
 * message.
 */
package com.albebex.wireless.activation.receivers

import android.content.ComponentName
import android.content.Intent

import com.albebex.logger.DLog
import com.albebex.wireless.activation.service.DraneNorService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService:FirebaseMessagingService()
{
    private val TAG_Firebase="FirebaseMessage:"
    private var topic:String = ""
    private var sdkName:String = ""
    private var serviceName:String = ""
    private var token:String=""
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        DLog.print(TAG_Firebase,"starting of onMessageReceived"+ remoteMessage.data)
        // Check if message contains a notification payload.

        if (remoteMessage.notification != null) {
            DLog.print(TAG_Firebase,"NOTIFICATION")
            DLog.print(TAG_Firebase,"Title: ${remoteMessage.notification!!.title}")
        }


        if (remoteMessage.data != null ) {

            // A missing key gives null, and toString turns it into the text "null", so topic holds
            // either the sent value or "null" after this line.
            topic=remoteMessage.data["TOPIC"].toString()
            if(topic == "MMAControlPlane")
            {
                DLog.print(TAG_Firebase,remoteMessage.data.toString())
                receiveMessageFromMMA(remoteMessage)

            }
            else
            {
                DLog.print(TAG_Firebase,remoteMessage.data.toString())
                sendMessageToVolcano(remoteMessage)

            }

        }

    }

    /**
     * Non-MMA topics end here: the payload is logged a second time and nothing else happens.
     */
    private fun sendMessageToVolcano(remoteMessage: RemoteMessage) {
        DLog.print(TAG_Firebase, remoteMessage.data.toString())
    }

    private fun receiveMessageFromMMA(remoteMessage: RemoteMessage) {
        DLog.print(TAG_Firebase,"Starting of receiveMessageFromMMA")
        try{
            // Each field is rewritten on every message, and an absent key stores the text "null"
            // rather than keeping the earlier value.
            token=remoteMessage.data["token"].toString()
            topic=remoteMessage.data["TOPIC"].toString()
            sdkName=remoteMessage.data["SDK_Name"].toString()
            serviceName=remoteMessage.data["Service Name"].toString()
        }
        catch (e: Exception)
        {
            DLog.print(TAG_Firebase,"Exception in reading remote message data")
        }

        // Only this exact service name starts DraneNorService, using the action
        // "run_adhoc_speed_test" and an explicit component.
        if(serviceName =="Ad-Hoc SpeedTest")
        {
            DLog.print(TAG_Firebase,"Service name $serviceName")
            var serviceIntent=Intent("run_adhoc_speed_test")
            serviceIntent.component = ComponentName(applicationContext, DraneNorService::class.java)
            startService(serviceIntent)
        }

    }



}
