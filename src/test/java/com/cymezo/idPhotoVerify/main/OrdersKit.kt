/*
 * Creates orders on ApiStandIn through the same HTTP endpoints the app calls, so tests start from
 * real server state. made uploads a blank 60×80 PNG and turns its upload key into a spec 1 photo
 * set through id_photo. order passes a fresh serial from made to ele_order and can then mark the
 * new order paid.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.stub.api.ApiStandIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

/** Orders made on the API stand-in the way the app makes them: upload, id_photo, ele_order. */
object OrdersKit {
    /**
     * Sends body as JSON to the server base plus path and parses the reply as one JSON object. A
     * 4xx or 5xx status makes inputStream throw rather than return a body.
     */
    fun post(path: String, body: String): JsonObject = (URL(CameraKit.server() + path).openConnection() as HttpURLConnection).run {
        doOutput = true
        setRequestProperty("Content-Type", "application/json")
        outputStream.use { it.write(body.toByteArray()) }
        JsonParser.parseString(inputStream.reader().readText()).asJsonObject
    }

    /** A made set of spec 1 (three backgrounds); returns its serial number. */
    fun made(): String {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", it) }
        val key = ApiStandIn.upload(png.toByteArray())
        return post("id_photo", """{"spec_id":"1","key":"$key"}""")["result"].asJsonObject["serial_number"].asString
    }

    /**
     * Each call runs made again, so two orders never share a serial number.
     */
    fun order(back: Int = 0, paid: Boolean = false): String =
        post("ele_order", """{"serial_number":"${made()}","is_fair":true,"back_number":$back}""")["order_id"].asString
            .also { if (paid) ApiStandIn.markPaid(it) }
}
