/*
 * Base for info models: init logs around the subclass's onInit, and getInfo and toString expose
 * the shared modelInfo map that subclasses fill. Listeners are kept per ModelParamsType until
 * onDestroy clears both maps.
 */
package com.albebex.mobile.infos

import android.content.Context
import com.albebex.logger.DLog
import com.albebex.mobile.callbacks.MobileStateChangedListener

/**
 * - 返回的东西: 如果发现获取的时候是null 记得看看权限
 */
abstract class BaseModel {

    protected val callbacks: HashMap<ModelParamsType, ArrayList<MobileStateChangedListener>> =
        HashMap()
    val modelInfo: HashMap<String, Info> = HashMap()

    fun init(context: Context) {
        DLog.v(javaClass.simpleName, "------ init ------")
        onInit(context)
        DLog.v(javaClass.simpleName, "------ init end ------")
    }

    abstract fun onInit(context: Context)

    open fun getInfo(): HashMap<String, Info> {
        return modelInfo
    }

    fun registerListener(type: ModelParamsType, listener: MobileStateChangedListener) {
        var types = callbacks.get(type)

        if (types == null) {
            types = ArrayList()
            callbacks[type] = types
        }

        // A listener is added at most once per type, and registering it again is ignored.
        if (!types.contains(listener)) {
            types.add(listener)
        }
    }


    fun unregisterListener(type: ModelParamsType, listener: MobileStateChangedListener) {
        val types = callbacks[type]
        // Unregistering from an unknown type does nothing, and an emptied list stays in the map.
        types?.remove(listener)
    }

    override fun toString(): String {
        return modelInfo.toString()
    }


    open fun onDestroy() {
        callbacks.clear()
        modelInfo.clear()
    }
}
