/*
 * Adds XmlSerializer helpers that write start tags, attributes and end tags with an empty
 * namespace, as saveMMAConfig does for all its tags and attributes.
 */
package com.albebex.wireless.activation.utils

import java.io.IOException
import org.xmlpull.v1.XmlSerializer

@Throws(IOException::class)
fun XmlSerializer.startTagWithDefaultNameSpace(value: String) {
    startTag("", value)
}

@Throws(IOException::class)
fun XmlSerializer.attributeWithDefaultNameSpace(name: String, value: String) {
    attribute("", name, value)
}

@Throws(IOException::class)
fun XmlSerializer.endTagWithDefaultNameSpace(value: String) {
    endTag("", value)
}
