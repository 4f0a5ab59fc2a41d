// Stand-in for the app's API server (https://api.service.example/api/V2/ and the specs host): specs, uploads, photo making, orders, payment.
package com.cymezo.stub.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * On 127.0.0.1, free port, in the caller's JVM; start() gives the base URL. State lives in memory until reset().
 * Replies: HTTP 200 {code, error}; 200 success, 400 bad body, 404 unknown id/key, 402 unpaid. Orders stay unpaid until markPaid.
 */
object ApiStandIn {

    /** What app_switch serves (prices in cents) and the promotion codes ele_order accepts. */
    class Settings {
        var elePrice = 990
        var cutPrice = 500
        var changeBackgroundPrice = 500
        var changeBgAndCutPrice = 800
        // per print, by delivery kind
        var printNormalPrice = 1500
        var printUrgentPrice = 2500
        var multiBackgroundPrice = 1490
        var multiBackgroundOriginalPrice = 2970
        var homePop = false
        var homeTitle = "公告"
        var homeMessage = "证件照制作服务正常开放"
        var printPop = false
        var printTitle = "冲印须知"
        var printMessage = "冲印照片付款后3个工作日内寄出"
        var printPlatformId = "standin"
        var havePay = true
        // code (upper case) to percent off
        val promotionCodes = mutableMapOf("NEWUSER" to 20)
    }

    @Volatile var settings = Settings()
    /** Mails email/{id} was asked to send: to, order, title, content, files. */
    val mails = mutableListOf<Map<String, Any?>>()

    private const val API = "/api/V2/"
    private val gson = Gson()
    private val data: Data = ApiStandIn::class.java.getResourceAsStream("specs.json")!!
        .reader(Charsets.UTF_8).use { gson.fromJson(it, Data::class.java) }
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private var host = ""
    private val files = HashMap<String, ByteArray>()
    private val slots = HashSet<String>()
    private val made = HashMap<String, Made>()
    private val eleOrders = LinkedHashMap<String, EleOrder>()
    private val printOrders = LinkedHashMap<String, PrintOrder>()
    private val hits = HashMap<Int, Int>()
    private var seq = 0

    private class Spec(val id: Int, val name: String, val px: IntArray, val mm: IntArray?, val file: IntArray?,
                       val format: String, val dpi: Int, val bg: List<String>, val print: Boolean, val face: String)
    private class Data(val colors: Map<String, IntArray>, val replaceColors: List<String>, val faces: Map<String, List<String>>,
                       val specs: List<Spec>, val adver: Map<String, List<Int>>, val divisions: Map<String, Map<String, String>>, val phone: String)
    // one made set: photos per background (beautified and plain), print sheets
    private class Made(val serial: String, val specId: Int, val name: String, val print: Boolean, val fair: List<String>,
                       val plain: List<String>, val prints: List<String>, val perSheet: Int, val fee: Int)
    private class EleOrder(val id: String, val m: Made, val back: Int, val fair: Boolean, val fee: Int, val time: Long) { var paid = false }
    private class PrintOrder(val id: String, val orderId: String, val m: Made, val back: Int, val fair: Boolean, val count: Int,
                             val delivery: String, val total: Int, val who: List<String>) { var state = "waiting" }
    private class Pic(val w: Int, val h: Int, val px: IntArray, val bg: BooleanArray)
    private class Fail(val code: Int, msg: String) : Exception(msg)

    @Synchronized
    fun start(): String {
        if (server == null) {
            val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            s.createContext("/") { handle(it) }
            pool = Executors.newCachedThreadPool { r -> Thread(r, "api-stand-in").apply { isDaemon = true } }
            s.executor = pool; s.start()
            server = s; host = "http://127.0.0.1:${s.address.port}"
        }
        return host + API
    }

    /** Forgets uploads, photos, orders, mails; restores the default settings. */
    @Synchronized
    fun reset() {
        listOf(files, made, eleOrders, printOrders, hits).forEach { it.clear() }
        slots.clear(); mails.clear(); settings = Settings()
    }

    /** Marks an ele order (order_id) or a print order (id or order_id) paid; false if unknown. */
    @Synchronized
    fun markPaid(id: String, printState: String = "processing"): Boolean {
        eleOrders[id]?.let { it.paid = true; return true }
        printOrders.values.find { it.id == id || it.orderId == id }?.let { it.state = printState; return true }
        return false
    }

    /** Stores a picture as if PUT to an original_oss_url address; returns its key. */
    @Synchronized
    fun upload(bytes: ByteArray): String = newKey().also { files["/oss/$it"] = bytes }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val body = ex.requestBody.readBytes()
            if (path.startsWith(API)) {
                val reply = synchronized(this) {
                    try {
                        api(ex.requestMethod, path.removePrefix(API).split('/'), query(ex.requestURI.rawQuery), body)
                    } catch (f: Fail) {
                        mapOf("code" to f.code, "error" to f.message)
                    }
                }
                if (reply == null) send(ex, 404, "text/plain", ByteArray(0))
                else send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).toByteArray())
            } else if (ex.requestMethod == "PUT") {
                val ok = synchronized(this) { (path in slots).also { if (it) files[path] = body } }
                send(ex, if (ok) 200 else 404, "text/plain", ByteArray(0))
            } else {
                val bytes = synchronized(this) { files[path] ?: page(path) } ?: ByteArray(0)
                send(ex, if (bytes.isEmpty()) 404 else 200, typeOf(path, bytes), bytes)
            }
        } catch (e: Exception) {
            send(ex, 500, "text/plain", e.toString().toByteArray())
        } finally { ex.close() }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun typeOf(path: String, b: ByteArray) = when {
        path.startsWith("/pages/") -> "text/html; charset=utf-8"
        b.getOrNull(1) == 'P'.code.toByte() -> "image/png"
        b.getOrNull(1) == 0xD8.toByte() -> "image/jpeg"
        else -> "application/octet-stream"
    }

    private fun query(raw: String?) = raw.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun api(method: String, s: List<String>, q: Map<String, String>, raw: ByteArray): Any? {
        val b by lazy {
            try { JsonParser.parseString(String(raw, Charsets.UTF_8)).asJsonObject } catch (e: Exception) { fail(400, "请求参数错误") }
        }
        val id = s.drop(1).joinToString("/")
        return when (method + " " + s[0] + (if (s.size > 1) "/*" else "")) {
            "GET specs/*" -> ok("result" to data.specs.filter { id.isNotBlank() && it.name.contains(id.trim(), true) }.map { hit(it); specJson(it) })
            "GET specs_by_id/*" -> ok("result" to specJson(hit(spec(id))))
            "GET hot_specs" -> ok("result" to hot().take(8).map { it.name })
            "GET hot_specs_app" -> ok("result" to hot().take(10).map { specJson(it) })
            "GET specs_activity/*" -> spec(id).let { sp ->
                val imgs = sp.bg.mapIndexed { i, c -> stored("sample_${sp.id}_$i.png") { png(sample(color(c), sp.px[0], sp.px[1])) } }
                ok("data" to mapOf("imgs" to imgs, "message" to "${sp.name}：${sp.px[0]}×${sp.px[1]}像素，${sp.mm?.joinToString("×")}毫米，${sp.bg.size}种底色可选"))
            }
            "GET adver" -> ok("result" to (data.adver[q["type"]] ?: fail(404, "广告位不存在")).map { sid ->
                val sp = spec(sid.toString())
                mapOf("img_url" to stored("banner_$sid.png") { png(banner(sp)) }, "jump_url" to "$host/pages/spec/$sid")
            })
            "GET link_resources/*" -> if (id == "photography_course") ok("url" to "$host/pages/photography_course") else null
            "GET app_switch" -> with(settings) {
                ok("ele_price" to elePrice, "cut_pirce" to cutPrice, "change_background_price" to changeBackgroundPrice,
                    "change_bg_and_cut_price" to changeBgAndCutPrice, "print_price" to mapOf("normal" to printNormalPrice, "urgent" to printUrgentPrice),
                    "multiple_background_price" to multiBackgroundPrice, "multi_background_origina_price" to multiBackgroundOriginalPrice,
                    "home_pop" to homePop, "home_message" to mapOf("title" to homeTitle, "message" to homeMessage),
                    "print_pop" to printPop, "print_message" to mapOf("title" to printTitle, "message" to printMessage),
                    "print_platform_id" to printPlatformId, "have_pay" to havePay)
            }
            "GET divisions" -> ok("description" to data.divisions)
            "GET phonenumber" -> ok("name" to "客服中心", "phone" to data.phone)
            "GET original_oss_url" -> newKey().let { ok("key" to it, "url" to slot("/oss/$it")) }
            "GET multi_make_oss_url/*" -> {
                val n = id.toIntOrNull()?.takeIf { it in 1..12 } ?: fail(400, "上传数量不正确")
                newKey().let { k -> ok("key" to k, "urls" to (0 until n).map { slot("/oss/$k/$it") }) }
            }
            "POST id_photo" -> idPhoto(b)
            "POST check_specification" -> checkSpec(b)
            "POST mask_cut_photo" -> maskCut(b)
            "POST change_background" -> changeBackground(b)
            "POST multi_smudge_idphoto" -> smudge(b)
            "POST crop_creation_order" -> cropOrder(b)
            "POST ele_order" -> eleOrder(b)
            "GET multi_back_ele_order" -> ok("result" to eleOrders.values.reversed().map { eleJson(it) })
            "GET multi_back_ele_order/*" -> ele(id).let { if (!it.paid) fail(402, "订单未支付"); ok("result" to eleJson(it)) }
            "GET order_state/*" -> ele(id).let { ok("pay_state" to it.paid, "error" to if (it.paid) null else "订单未支付") }
            "GET delete_ele_order/*" -> ele(id).let { if (it.paid) fail(400, "已支付的订单不能删除"); eleOrders.remove(id); ok() }
            "POST email/*" -> email(id, b)
            "POST improve_the_delivery_address" -> printOrder(b)
            "GET print_order" -> ok("result" to printOrders.values.reversed().map { printJson(it) })
            "GET print_order/*" -> ok("result" to printJson(prn(id)))
            "GET print_order_state/*" -> ok("pay_state" to prn(id).state)
            "GET delete_print_order/*" -> prn(id).let {
                if (it.state != "waiting") fail(400, "已支付的订单不能删除"); printOrders.remove(it.id); ok()
            }
            "GET print_photo/*" -> platform(made(id), q["back_number"]?.toIntOrNull() ?: 0, q["is_fair"] == "1")
            "POST print_platform_picture_key" -> platform(made(b.str("serial_number")), b.int("back_number"), b.bool("is_fair"))
            "GET alipay/*" -> ele(id).let { alipay(it.id, it.fee, it.m.name, it.paid) }
            "GET alipay_print/*" -> prn(id).let { alipay(it.orderId, it.total, it.m.name + "冲印", it.state != "waiting") }
            "GET wechat_pay/*" -> ele(id).let { wechat(it.id, it.fee, it.paid) }
            "GET wechat_pay_print/*" -> prn(id).let { wechat(it.orderId, it.total, it.state != "waiting") }
            else -> null
        }
    }

    private fun ok(vararg p: Pair<String, Any?>) = linkedMapOf<String, Any?>("code" to 200, *p)
    private fun fail(code: Int, msg: String): Nothing = throw Fail(code, msg)
    private fun JsonObject.v(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
    private fun JsonObject.str(k: String) = v(k)?.asString?.takeIf { it.isNotBlank() } ?: fail(400, "缺少参数 $k")
    private fun JsonObject.int(k: String) = v(k)?.asString?.toIntOrNull() ?: fail(400, "参数 $k 不正确")
    private fun JsonObject.bool(k: String) = v(k)?.let { if (it.isBoolean) it.asBoolean else it.asString == "1" || it.asString == "true" } ?: false

    private fun spec(id: String?) = id?.trim()?.toIntOrNull()?.let { i -> data.specs.find { it.id == i } } ?: fail(404, "规格不存在")
    private fun color(name: String) = data.colors.getValue(name)
    private fun hit(sp: Spec) = sp.also { hits[it.id] = (hits[it.id] ?: 0) + 1 }
    private fun hot() = data.specs.sortedByDescending { hits[it.id] ?: 0 }
    private fun made(serial: String) = made[serial] ?: fail(404, "流水号不存在")
    private fun ele(id: String) = eleOrders[id] ?: fail(404, "订单不存在")
    private fun prn(id: String) = printOrders.values.find { it.id == id || it.orderId == id } ?: fail(404, "订单不存在")
    private fun newKey() = "k" + (++seq) + Integer.toHexString((System.nanoTime() and 0xFFFFFF).toInt())
    private fun next(prefix: String) = prefix + SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + (++seq).toString().padStart(4, '0')
    private fun slot(path: String) = "$host$path".also { slots += path }
    private fun store(name: String, bytes: ByteArray) = "$host/files/$name".also { files["/files/$name"] = bytes }
    private fun stored(name: String, make: () -> ByteArray) = if ("/files/$name" in files) "$host/files/$name" else store(name, make())

    private fun specJson(sp: Spec) = mapOf(
        "photo_params" to mapOf("spec_id" to sp.id, "spec_name" to sp.name, "px_size" to sp.px.map { "$it" },
            "mm_size" to sp.mm?.map { "$it" }, "file_size" to sp.file?.map { "$it" }, "format" to sp.format, "is_print" to sp.print,
            "background_color" to sp.bg.map { color(it).let { c -> mapOf("start_color" to c[0], "enc_color" to c[1]) } }),
        "face_params" to data.faces[sp.face])

    private fun pick(list: List<String>, back: Int) = when {
        back == -1 || list.isEmpty() -> list
        back in list.indices -> listOf(list[back])
        list.size == 1 -> list // a single-picture set keeps the colour index it was ordered with
        else -> fail(400, "背景序号不正确")
    }

    private fun eleJson(o: EleOrder) = mapOf("order_id" to o.id, "order_state" to o.paid, "is_print" to o.m.print, "is_fair" to o.fair,
        "url" to pick(if (o.fair) o.m.fair else o.m.plain, o.back), "url_print" to pick(o.m.prints, o.back),
        "extraction_code" to if (o.paid) sha(o.id).take(6).uppercase() else null, "serial_number" to o.m.serial,
        "back_number" to o.back, "fee" to o.fee, "spec_name" to o.m.name, "spec_id" to o.m.specId, "create_time" to o.time)

    private fun printJson(p: PrintOrder) = mapOf("id" to p.id, "order_id" to p.orderId,
        "url" to pick(if (p.fair) p.m.fair else p.m.plain, p.back)[0], "url_print" to pick(p.m.prints, p.back)[0],
        "consignee_name" to p.who[0], "consignee_phone" to p.who[1], "consignee_addr" to p.who[2],
        "print_number" to p.count, "delivery" to p.delivery, "total_fee" to p.total, "pay_state" to p.state)

    private fun pic(path: String, cut: Boolean = true): Pic {
        val img = ImageIO.read(ByteArrayInputStream(files[path] ?: fail(404, "图片不存在"))) ?: fail(400, "图片无法识别")
        val px = img.getRGB(0, 0, img.width, img.height, null, 0, img.width)
        return Pic(img.width, img.height, px, if (cut) background(img.width, img.height, px) else BooleanArray(px.size))
    }

    private fun ch(c: Int, s: Int) = c shr s and 255

    /** Flood fill from the top and side edges over pixels near the mean colour of the top corners. */
    private fun background(w: Int, h: Int, px: IntArray): BooleanArray {
        val corner = IntArray(3); var n = 0
        for (y in 0 until minOf(4, h)) for (x in intArrayOf(0, 1, 2, 3, w - 4, w - 3, w - 2, w - 1)) if (x in 0 until w) {
            for (k in 0..2) corner[k] += ch(px[y * w + x], 16 - 8 * k)
            n++
        }
        for (k in 0..2) corner[k] /= n
        val bg = BooleanArray(w * h); val queue = IntArray(w * h); var tail = 0
        fun push(i: Int) {
            if (!bg[i] && (0..2).sumOf { abs(ch(px[i], 16 - 8 * it) - corner[it]) } < 90) { bg[i] = true; queue[tail++] = i }
        }
        for (x in 0 until w) push(x)
        for (y in 0 until h) { push(y * w); push(y * w + w - 1) }
        var head = 0
        while (head < tail) {
            val i = queue[head++]; val x = i % w
            if (x > 0) push(i - 1); if (x < w - 1) push(i + 1); if (i >= w) push(i - w); if (i + w < w * h) push(i + w)
        }
        return bg
    }

    /** Left, top and right of the person; right -1 when there is none. */
    private fun person(p: Pic): IntArray {
        val box = intArrayOf(p.w, p.h, -1)
        for (i in p.bg.indices) if (!p.bg[i]) { val x = i % p.w; box[0] = minOf(box[0], x); box[1] = minOf(box[1], i / p.w); box[2] = maxOf(box[2], x) }
        return box
    }

    /** Crop box [l, t, r, b] of the given aspect: centred on the person, a little room above the head. */
    private fun frame(p: Pic, aspect: Double): IntArray {
        val (l, t, r) = person(p)
        val cx = if (r < 0) p.w / 2 else (l + r) / 2
        val top = if (r < 0) 0 else maxOf(0, t - (p.h - t) / 10)
        var h = p.h - top; var w = (h * aspect).roundToInt()
        if (w > p.w) { w = p.w; h = (w / aspect).roundToInt() }
        val left = (cx - w / 2).coerceIn(0, maxOf(0, p.w - w))
        return intArrayOf(left, top, left + maxOf(w, 1), top + maxOf(h, 1))
    }

    private fun lerp(c: IntArray, t: Double) = (16 downTo 0 step 8).fold(0) { acc, s -> acc or ((ch(c[0], s) * (1 - t) + ch(c[1], s) * t).toInt() shl s) }
    private fun beautify(c: Int) = (16 downTo 0 step 8).fold(0) { acc, s -> acc or (minOf(255, (ch(c, s) * 1.06 + 10).toInt()) shl s) }

    /** Box-filters the crop box to tw x th; background pixels take the colour (vertical gradient) when one is given. */
    private fun compose(p: Pic, r: IntArray, tw: Int, th: Int, col: IntArray?, fair: Boolean): BufferedImage {
        val out = BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB)
        val rw = r[2] - r[0]; val rh = r[3] - r[1]
        for (y in 0 until th) {
            val y0 = r[1] + y * rh / th; val y1 = maxOf(y0 + 1, r[1] + (y + 1) * rh / th)
            val back = col?.let { lerp(it, if (th > 1) y / (th - 1.0) else 0.0) } ?: 0
            for (x in 0 until tw) {
                val x0 = r[0] + x * rw / tw; val x1 = maxOf(x0 + 1, r[0] + (x + 1) * rw / tw)
                var n = 0; var fg = 0; val sum = LongArray(3)
                for (sy in y0 until minOf(y1, p.h)) for (sx in x0 until minOf(x1, p.w)) {
                    val i = sy * p.w + sx; n++
                    if (col == null || !p.bg[i]) { fg++; for (k in 0..2) sum[k] += ch(p.px[i], 16 - 8 * k).toLong() }
                }
                val rgb = if (fg == 0 || fg * 2 < n) back
                else (0..2).fold(0) { acc, k -> acc or ((sum[k] / fg).toInt() shl (16 - 8 * k)) }.let { if (fair) beautify(it) else it }
                out.setRGB(x, y, rgb)
            }
        }
        return out
    }

    private fun png(img: BufferedImage) = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()

    private fun jpeg(img: BufferedImage, q: Float): ByteArray {
        val out = ByteArrayOutputStream()
        val writer = ImageIO.getImageWritersByFormatName("jpeg").next()
        val param = writer.defaultWriteParam.apply { compressionMode = ImageWriteParam.MODE_EXPLICIT; compressionQuality = q }
        ImageIO.createImageOutputStream(out).use { writer.output = it; writer.write(null, IIOImage(img, null, null), param) }
        writer.dispose()
        return out.toByteArray()
    }

    /** In the spec's format; JPEG quality is lowered until the file fits the spec's maximum. */
    private fun encode(img: BufferedImage, sp: Spec?): ByteArray {
        if (sp?.format == "png") return png(img)
        val max = sp?.file?.get(1)?.takeIf { it > 0 } ?: Int.MAX_VALUE
        var q = 0.95f
        var out: ByteArray
        do { out = jpeg(img, q); q -= 0.1f } while (out.size > max && q > 0.2f)
        return out
    }

    /** A 6-inch sheet (1800 x 1200 px at 300 dpi) filled with copies at the spec's mm size; returns it and the copy count. */
    private fun sheet(photo: BufferedImage, sp: Spec): Pair<BufferedImage, Int> {
        val pw = sp.mm?.let { (it[0] * 300 / 25.4).roundToInt() } ?: photo.width
        val ph = sp.mm?.let { (it[1] * 300 / 25.4).roundToInt() } ?: photo.height
        val gap = 24; val cols = maxOf(1, (1800 - gap) / (pw + gap)); val rows = maxOf(1, (1200 - gap) / (ph + gap))
        val out = BufferedImage(1800, 1200, BufferedImage.TYPE_INT_RGB)
        val g = out.createGraphics()
        g.color = Color.WHITE; g.fillRect(0, 0, 1800, 1200)
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        val x0 = (1800 - cols * pw - (cols - 1) * gap) / 2; val y0 = (1200 - rows * ph - (rows - 1) * gap) / 2
        g.color = Color.LIGHT_GRAY
        for (r in 0 until rows) for (c in 0 until cols) {
            val x = x0 + c * (pw + gap); val y = y0 + r * (ph + gap)
            g.drawImage(photo, x, y, pw, ph, null); g.drawRect(x - 1, y - 1, pw + 1, ph + 1)
        }
        g.dispose()
        return out to cols * rows
    }

    private fun sample(col: IntArray, w: Int, h: Int): BufferedImage {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until h) { val c = lerp(col, y / maxOf(1.0, h - 1.0)); for (x in 0 until w) img.setRGB(x, y, c) }
        val g = img.createGraphics()
        g.color = Color(0x555555); g.fillOval(w * 3 / 10, h / 6, w * 2 / 5, h * 2 / 5); g.fillRoundRect(w / 8, h * 11 / 20, w * 3 / 4, h, w / 3, w / 3)
        g.dispose()
        return img
    }

    private fun banner(sp: Spec): BufferedImage {
        val img = BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(0xF2F4F7); g.fillRect(0, 0, 750, 300)
        val h = 240; val w = h * sp.px[0] / sp.px[1]
        var x = (750 - sp.bg.size * (w + 20) + 20) / 2
        sp.bg.forEach { g.drawImage(sample(color(it), w, h), x, 30, null); x += w + 20 }
        g.dispose()
        return img
    }

    /** Stores one set of photos (beautified and plain per colour, plus print sheets for print specs). */
    private fun makeSet(p: Pic, r: IntArray, sp: Spec?, colors: List<String>, w: Int, h: Int, fee: Int, specId: Int, name: String): Made {
        val serial = next("S")
        val fair = ArrayList<String>(); val plain = ArrayList<String>(); val prints = ArrayList<String>(); var per = 0
        val ext = if (sp?.format == "png") "png" else "jpg"
        colors.forEachIndexed { i, c ->
            val img = compose(p, r, w, h, color(c), true)
            fair += store("${serial}_${i}_fair.$ext", encode(img, sp))
            plain += store("${serial}_$i.$ext", encode(compose(p, r, w, h, color(c), false), sp))
            if (sp?.print == true) sheet(img, sp).let { (s, n) -> prints += store("${serial}_${i}_print.jpg", jpeg(s, 0.9f)); per = n }
        }
        return Made(serial, specId, name, sp?.print == true, fair, plain, prints, per, fee).also { made[serial] = it }
    }

    private fun idPhoto(b: JsonObject): Any {
        val sp = hit(spec(b.v("spec_id")?.asString)); val p = pic("/oss/" + b.str("key"))
        val r = frame(p, sp.px[0].toDouble() / sp.px[1])
        val m = makeSet(p, r, sp, sp.bg, sp.px[0], sp.px[1], settings.elePrice, sp.id, sp.name)
        // checks on the first made photo, read back from its stored bytes
        val c = photoCheck(sp, files[m.fair[0].removePrefix(host)]!!)
        val checks = (listOf("像素尺寸" to c.getValue("px_and_mm")!!, "文件大小" to (c["file_size"] ?: true),
            "文件格式" to c.getValue("photo_format")!!) + portrait(p, r)).map { mapOf("key" to it.first, "value" to it.second) }
        return ok("result" to mapOf("url" to m.fair, "url_nofair" to m.plain, "url_print" to m.prints.ifEmpty { null },
            "serial_number" to m.serial, "fee" to m.fee, "check_result" to checks, "photo_check" to c))
    }

    /** A finished photo (uploaded under key) against the spec: as it is, the person within the whole picture. */
    private fun checkSpec(b: JsonObject): Any {
        val sp = hit(spec(b.v("spec_id")?.asString)); val path = "/oss/" + b.str("key")
        val c = photoCheck(sp, files[path] ?: fail(404, "图片不存在")); val p = pic(path)
        val rows = listOf("背景纯色" to plain(p), "单人人像" to (people(p) == 1)) + portrait(p, intArrayOf(0, 0, p.w, p.h))
        return ok("photo_check" to c, "spec_result" to rows.map { mapOf("key" to it.first, "value" to it.second) })
    }

    /** Pixel size (and the spec's mm at its dpi), file size within the spec's bounds (null without), format. */
    private fun photoCheck(sp: Spec, bytes: ByteArray): Map<String, Boolean?> {
        val img = ImageIO.read(ByteArrayInputStream(bytes)) ?: fail(400, "图片无法识别")
        val format = when (typeOf("", bytes)) { "image/png" -> "png"; "image/jpeg" -> "jpg"; else -> "" }
        val pxMm = img.width == sp.px[0] && img.height == sp.px[1] &&
            sp.mm != null && abs(sp.px[0] * 25.4 / sp.mm[0] - sp.dpi) < sp.dpi * 0.05
        return mapOf("px_and_mm" to pxMm, "file_size" to sp.file?.let { bytes.size in it[0]..it[1] }, "photo_format" to (format == sp.format))
    }

    /** The person centred in the box r, with background across the box's top row. */
    private fun portrait(p: Pic, r: IntArray): List<Pair<String, Boolean>> {
        val (l, _, rt) = person(p)
        val centred = rt >= 0 && abs((l + rt) / 2.0 - (r[0] + r[2]) / 2.0) < (r[2] - r[0]) * 0.1
        val headroom = (r[0] until r[2]).count { p.bg[r[1] * p.w + it] } >= (r[2] - r[0]) * 0.9
        return listOf("人像居中" to centred, "头顶留白" to headroom)
    }

    /** Plain when the flood fill took nearly all of the top row and the upper two thirds of the sides. */
    private fun plain(p: Pic): Boolean {
        val edge = (0 until p.w) + (0 until p.h * 2 / 3).flatMap { listOf(it * p.w, it * p.w + p.w - 1) }
        return edge.count { p.bg[it] } >= edge.size * 0.95
    }

    /** Connected parts that are not background, each of at least 2% of the picture: one per person. */
    private fun people(p: Pic): Int {
        val seen = p.bg.copyOf(); val stack = IntArray(seen.size); var n = 0
        for (s in seen.indices) if (!seen[s]) {
            var top = 0; var size = 0
            seen[s] = true; stack[top++] = s
            while (top > 0) {
                val i = stack[--top]; val x = i % p.w; size++
                for (j in intArrayOf(if (x > 0) i - 1 else -1, if (x < p.w - 1) i + 1 else -1, i - p.w, i + p.w))
                    if (j in seen.indices && !seen[j]) { seen[j] = true; stack[top++] = j }
            }
            if (size * 50 >= seen.size) n++
        }
        return n
    }

    private fun maskCut(b: JsonObject): Any {
        val sp = hit(spec(b.v("spec_id")?.asString)); val key = b.str("key"); val p = pic("/oss/$key")
        val r = frame(p, sp.px[0].toDouble() / sp.px[1])
        fun cut(f: (Int) -> Int) = BufferedImage(p.w, p.h, BufferedImage.TYPE_INT_ARGB).apply {
            setRGB(0, 0, p.w, p.h, IntArray(p.px.size) { if (p.bg[it]) 0 else f(p.px[it]) }, 0, p.w)
        }
        return ok("result" to mapOf("crop" to mapOf("left" to r[0], "top" to r[1], "right" to r[2], "bottom" to r[3]),
            "mask" to store("${key}_mask.png", png(cut { -1 })),
            "beauty_forepic" to store("${key}_fore_fair.png", png(cut { beautify(it) or (0xFF shl 24) })),
            "not_beauty_forepic" to store("${key}_fore.png", png(cut { it or (0xFF shl 24) }))))
    }

    private fun changeBackground(b: JsonObject): Any {
        val p = pic("/oss/" + b.str("key"))
        val m = makeSet(p, intArrayOf(0, 0, p.w, p.h), null, data.replaceColors, p.w, p.h, settings.changeBackgroundPrice, -1, "换底照片")
        return ok("result" to mapOf("file_name_list" to m.plain, "size" to listOf("${p.w}", "${p.h}"), "serial_number" to m.serial))
    }

    /** Pictures the app made itself (one per colour, uploaded under ele_key), fitted to the spec. */
    private fun smudge(b: JsonObject): Any {
        val sp = hit(spec(b.v("spec_id")?.asString)); val key = b.str("ele_key")
        if ("/oss/" + b.str("original_key") !in files) fail(404, "原图不存在")
        val paths = listOf("/oss/$key").filter { it in files } + generateSequence(0) { it + 1 }.map { "/oss/$key/$it" }.takeWhile { it in files }
        if (paths.isEmpty()) fail(404, "图片不存在")
        val serial = next("S"); val urls = ArrayList<String>(); val prints = ArrayList<String>(); var per = 0
        paths.forEachIndexed { i, path ->
            val p = pic(path, false)
            val img = compose(p, intArrayOf(0, 0, p.w, p.h), sp.px[0], sp.px[1], null, false)
            urls += store("${serial}_$i.${if (sp.format == "png") "png" else "jpg"}", encode(img, sp))
            if (sp.print) sheet(img, sp).let { (s, n) -> prints += store("${serial}_${i}_print.jpg", jpeg(s, 0.9f)); per = n }
        }
        val fee = if (urls.size > 1) settings.multiBackgroundPrice else settings.elePrice
        made[serial] = Made(serial, sp.id, sp.name, sp.print, urls, urls, prints, per, fee)
        return ok("result" to mapOf("serial_number" to serial, "fee" to fee))
    }

    private fun cropOrder(b: JsonObject): Any {
        val bg = b.bool("change_bg_and_cut")
        val p = pic("/oss/" + b.str("key"), bg)
        val size = b.get("crop_size")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it.asString.toIntOrNull() }
            ?.takeIf { it.size == 2 && it.all { v -> v in 1..5000 } } ?: fail(400, "裁剪尺寸不正确")
        val maxKb = b.get("file_size")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it.asString.toIntOrNull() }?.getOrNull(1) ?: 0
        val fee = if (bg) settings.changeBgAndCutPrice else settings.cutPrice
        val aspect = size[0].toDouble() / size[1]
        val w = minOf(p.w, (p.h * aspect).roundToInt()); val h = minOf(p.h, (w / aspect).roundToInt())
        val r = if (bg) frame(p, aspect) else intArrayOf((p.w - w) / 2, (p.h - h) / 2, (p.w + w) / 2, (p.h + h) / 2)
        val img = compose(p, r, size[0], size[1], if (bg) color("white") else null, false)
        val spec = Spec(-2, "裁剪照片", size.toIntArray(), null, if (maxKb > 0) intArrayOf(0, maxKb * 1024) else null, "jpg", 300, listOf(), false, "")
        val serial = next("S")
        val url = store("$serial.jpg", encode(img, spec))
        val m = Made(serial, -2, spec.name, false, listOf(url), listOf(url), listOf(), 0, fee).also { made[serial] = it }
        val o = EleOrder(next("E"), m, 0, true, fee, System.currentTimeMillis() / 1000).also { eleOrders[it.id] = it }
        return ok("result" to mapOf("fee" to fee, "order_id" to o.id))
    }

    /** back_number -1 buys every background at the multi price; a promotion code takes its percent off. */
    private fun eleOrder(b: JsonObject): Any {
        val m = made(b.str("serial_number")); val back = b.int("back_number")
        pick(m.fair, back)
        val fee = if (back == -1 && m.fair.size > 1) settings.multiBackgroundPrice else m.fee
        val code = b.v("promotion_code")?.asString?.trim().orEmpty()
        val off = if (code.isEmpty()) 0 else settings.promotionCodes[code.uppercase()] ?: fail(400, "优惠码无效")
        val due = fee - fee * off / 100
        val o = EleOrder(next("E"), m, back, b.bool("is_fair"), due, System.currentTimeMillis() / 1000).also { eleOrders[it.id] = it }
        return ok("order_id" to o.id, "pay_fee" to due, "promotion_price" to fee)
    }

    private fun email(id: String, b: JsonObject): Any {
        val to = b.str("user_email")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(to)) fail(400, "邮箱格式不正确")
        val attach = eleOrders[id]?.let { o ->
            if (!o.paid) fail(402, "订单未支付")
            eleJson(o).let { (it["url"] as List<*>) + if (b.bool("is_print")) it["url_print"] as List<*> else listOf() }
        } ?: prn(id).let { if (it.state == "waiting") fail(402, "订单未支付"); printJson(it).let { j -> listOf(j["url"], j["url_print"]) } }
        val custom = b.get("custom_data")?.takeIf { it.isJsonObject }?.asJsonObject
        mails += mapOf("to" to to, "order" to id, "title" to (custom?.v("title")?.asString ?: "您的证件照"),
            "content" to (custom?.v("content")?.asString ?: "订单 $id 的证件照见附件"), "files" to attach)
        return ok()
    }

    private fun printOrder(b: JsonObject): Any {
        val m = made(b.str("serial_number"))
        if (m.prints.isEmpty()) fail(400, "此规格不支持冲印")
        val who = listOf("consignee_name", "consignee_phone", "consignee_addr").map { b.str(it) }
        if (!Regex("1\\d{10}").matches(who[1])) fail(400, "手机号码不正确")
        if (data.divisions.values.none { b.str("consignee_address_division") in it }) fail(400, "收货地区不正确")
        val count = b.int("print_number").takeIf { it > 0 } ?: fail(400, "冲印数量不正确")
        val delivery = b.str("delivery")
        val unit = when (delivery) { "normal" -> settings.printNormalPrice; "urgent" -> settings.printUrgentPrice; else -> fail(400, "配送方式不正确") }
        val back = b.int("back_number").also { pick(m.prints, it) }.takeIf { it >= 0 } ?: fail(400, "背景序号不正确")
        val o = PrintOrder("${1000 + ++seq}", next("P"), m, back, b.bool("is_fair"), count, delivery, count * unit, who)
        printOrders[o.id] = o
        return ok("id" to o.id, "order_id" to o.orderId, "total_fee" to o.total)
    }

    private fun platform(m: Made, back: Int, fair: Boolean): Any {
        if (m.prints.isEmpty()) fail(400, "此规格不支持冲印")
        val url = pick(if (fair) m.fair else m.plain, back)[0]
        return ok("image_url" to url, "image_key" to url.substringAfterLast('/'), "spec_name" to m.name, "unit_per_printing" to m.perSheet)
    }

    private fun sha(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    private fun yuan(fee: Int) = "%d.%02d".format(fee / 100, fee % 100)

    /** An app-pay order string: sorted, URL-encoded parameters and a signature of the stand-in's own. */
    private fun alipay(id: String, fee: Int, subject: String, paid: Boolean): Any {
        if (paid) fail(400, "订单已支付")
        val p = sortedMapOf("app_id" to "2021000000000000", "charset" to "utf-8", "method" to "alipay.trade.app.pay",
            "sign_type" to "RSA2", "version" to "1.0", "timestamp" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()),
            "biz_content" to gson.toJson(mapOf("out_trade_no" to id, "total_amount" to yuan(fee), "subject" to subject, "product_code" to "QUICK_MSECURITY_PAY")))
        // Alipay checks an RSA2 sign as an SHA256withRSA signature made with the merchant's
        // private key, but here sign is only a Base64 SHA-256 digest of the sorted key=value
        // pairs.
        val sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(p.entries.joinToString("&").toByteArray()))
        return ok("result" to (p + ("sign" to sign)).entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" })
    }

    /** Prepay fields as the WeChat SDK takes them, signed MD5-style over the sorted fields. */
    private fun wechat(id: String, fee: Int, paid: Boolean): Any {
        if (paid) fail(400, "订单已支付")
        val ts = (System.currentTimeMillis() / 1000).toString()
        // Here prepayid is cut from a hash of order id and fee, whereas WeChat Pay issues prepay
        // ids only in answer to the unified-order request that the merchant's server makes.
        val p = sortedMapOf("appid" to "YOUR_WECHAT_APP_ID", "partnerid" to "1900000000", "prepayid" to "wx" + sha("$id:$fee").take(28),
            "noncestr" to sha(id + ts).take(32), "timestamp" to ts, "package" to "Sign=WXPay")
        val sign = MessageDigest.getInstance("MD5").digest((p.entries.joinToString("&") + "&key=standin").toByteArray())
            .joinToString("") { "%02X".format(it) }
        return ok("result" to p + ("sign" to sign))
    }

    private fun page(path: String): ByteArray? {
        val (title, items) = when {
            path == "/pages/photography_course" -> "拍照教程" to listOf("站在浅色纯色墙前，离墙约半米",
                "面向柔和光源，避免脸上有阴影", "正对镜头，双肩放平，露出双耳", "不穿与背景同色的衣服")
            path.startsWith("/pages/spec/") -> data.specs.find { "${it.id}" == path.substringAfterLast('/') }?.let { sp ->
                sp.name to listOf("像素尺寸：${sp.px[0]}×${sp.px[1]}px", "冲印尺寸：${sp.mm?.joinToString("×")}mm",
                    "文件格式：${sp.format}", "文件大小：${sp.file?.let { "${it[0] / 1024}～${it[1] / 1024}KB" }}") + data.faces[sp.face].orEmpty()
            } ?: return null
            else -> return null
        }
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><ul>" +
            items.joinToString("") { "<li>$it</li>" } + "</ul></body></html>").toByteArray()
    }
}
