/*
 * FirebaseLogger subclasses Logger and overrides the same v, d, i, w and e overloads as
 * FileLogger. Each takes a tag and a message, optionally with a Throwable, and returns an Int.
 */
package com.albebex.logger

class FirebaseLogger : Logger() {
    override fun v(tag: String, msg: String): Int {
        TODO("Not yet implemented")
    }

    override fun v(tag: String, msg: String, tr: Throwable): Int {
        TODO("Not yet implemented")
    }

    override fun d(tag: String, msg: String): Int {
        TODO("Not yet implemented")
    }

    override fun d(tag: String, msg: String, tr: Throwable): Int {
        TODO("Not yet implemented")
    }

    override fun i(tag: String, msg: String): Int {
        TODO("Not yet implemented")
    }

    override fun i(tag: String, msg: String, tr: Throwable): Int {
        TODO("Not yet implemented")
    }

    override fun w(tag: String, msg: String): Int {
        TODO("Not yet implemented")
    }

    override fun w(tag: String, msg: String, tr: Throwable): Int {
        TODO("Not yet implemented")
    }

    /**
     * As in FileLogger, w is the only method with a tag-and-Throwable form that has no message.
     */
    override fun w(tag: String, tr: Throwable): Int {
        TODO("Not yet implemented")
    }

    override fun e(tag: String, msg: String): Int {
        TODO("Not yet implemented")
    }

    override fun e(tag: String, msg: String, tr: Throwable): Int {
        TODO("Not yet implemented")
    }
}
