/*
 * Formats US phone numbers into the (AAA)BBB-CCCC style.
 */
package com.albebex.wireless.activation.utils

object TextUtils {


    /***
     * format phone number for US numbers only
     */
    fun formatUSPhoneNumber(phoneNumber: String): String {
        val number: String = phoneNumber.trim()
        if (number.isEmpty()) {
            return number
        }
        // Strings shorter than ten characters after trimming are returned unchanged.
        if (number.length < 10) {
            return number
        }
        var nationalNumber: String = number
        if (number.contains("+1"))
            nationalNumber = nationalNumber.replace("+1", "")
        // An eleven-digit string with a leading 1 loses that 1, so "+14155550123" and
        // "14155550123" both become "4155550123".
        if (nationalNumber.length == 11 && nationalNumber.startsWith("1"))
            nationalNumber = nationalNumber.substring(1)
        var i = 0
        val sb = StringBuffer()
        for (c in nationalNumber) {
            // Inserts "(" before index 0, ")" after index 2 and "-" after index 5, so "4155550123"
            // becomes "(415)555-0123".
            when (i++) {
                0 -> sb.append('(').append(c)
                2 -> sb.append(c).append(')')
                5 -> sb.append(c).append('-')
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
}
