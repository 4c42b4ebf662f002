/*
 * Six recorded event kinds; each constant's name doubles as the preferences key under which
 * EventManager stores its history.
 */
package com.albebex.mobile.event

enum class Event {
    /**
     * 设置改变事件
     */
    SETTING_EVENT,

    /**
     * 网络改变
     */
    NETWORK_EVENT,

    /**
     * 开机程序
     */
    BOOT_EVENT,

    /**
     * 关机程序
     */
    SHUTDOWN_EVENT,

    /**
     * 安装应用
     */
    INSTALL_EVENT,

    /**
     * 卸载应用
     */
    UNINSTALL_EVENT,
}
