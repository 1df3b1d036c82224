// Stand-in for the beatmap site, which can't be reached here: a small working server on 127.0.0.1
// that serves what the app's client code calls (OsuAPI, AuthFragment) from site.json: the search
// page, one beatmap by id, a preview image, the sign-in and the set's archive download.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object StandInSite {
    private const val PAGE_SIZE = 10
    private val data = JSONObject(javaClass.getResource("/site.json")!!.readText())
    private val beatmaps = data.getJSONArray("beatmaps").let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
            .sortedByDescending { it.getString("date") }
    private val sessions = HashSet<String>()

    /** The site's base address; the server starts on a free port the first time it is asked for. */
    val url: String by lazy {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            try {
                route(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, ByteArray(0))
            }
        }
        server.start()
        "http://127.0.0.1:${server.address.port}"
    }

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = params(exchange.requestURI.rawQuery)
        when {
            path == "/session" && exchange.requestMethod == "POST" -> signIn(exchange)
            path == "/query" -> {
                // Each given field is a case-insensitive substring match; all given fields must match.
                val found = beatmaps.filter { map ->
                    listOf("source", "artist", "mapper", "title").all { field ->
                        query[field]?.let { map.getString(field).contains(it, true) } ?: true
                    }
                }
                val page = found.drop((query["offset"]?.toInt() ?: 0) * PAGE_SIZE).take(PAGE_SIZE)
                send(exchange, 200, JSONArray(page).toString().toByteArray())
            }
            path.startsWith("/beatmaps/") -> {
                val map = beatmaps.find { it.getInt("beatMapID").toString() == path.removePrefix("/beatmaps/") }
                if (map == null) send(exchange, 404, ByteArray(0)) else send(exchange, 200, map.toString().toByteArray())
            }
            // Every id gets the same preview.png in this stub, while the real site serves each
            // set's own preview image.
            path.startsWith("/thumb/") -> send(exchange, 200, javaClass.getResource("/preview.png")!!.readBytes())
            path.startsWith("/d/") -> download(exchange, path.removePrefix("/d/"))
            else -> send(exchange, 404, ByteArray(0))
        }
    }

    private fun signIn(exchange: HttpExchange) {
        val form = params(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val account = data.getJSONObject("account")
        if (form["username"] == account.getString("username") && form["password"] == account.getString("password")) {
            val session = UUID.randomUUID().toString()
            synchronized(sessions) { sessions.add(session) }
            exchange.responseHeaders.add("Set-Cookie", "session_id=$session; path=/; HttpOnly")
            exchange.responseHeaders.add("Set-Cookie", "username=${form["username"]}; path=/")
        }
        send(exchange, 200, "ok".toByteArray())
    }

    /** The set's archive: each difficulty's .osu text and an .mp3 that is only an ID3v1 tag. */
    private fun download(exchange: HttpExchange, setID: String) {
        val cookies = exchange.requestHeaders.getFirst("Cookie").orEmpty().split(";").map { it.trim() }
        val signedIn = synchronized(sessions) { cookies.any { it.startsWith("session_id=") && it.removePrefix("session_id=") in sessions } }
        val maps = beatmaps.filter { it.getInt("beatMapSetID").toString() == setID }
        if (!signedIn || maps.isEmpty()) return send(exchange, if (signedIn) 404 else 403, ByteArray(0))

        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            for (map in maps) {
                zip.putNextEntry(ZipEntry("${map.getString("artist")} - ${map.getString("title")} [${map.getString("diffName")}].osu"))
                // Each .osu here holds only the header line and a [Metadata] section, unlike real
                // beatmap files, which also carry sections such as [General], [TimingPoints] and
                // [HitObjects].
                zip.write(("osu file format v14\n\n[Metadata]\nTitle:${map.getString("title")}\nArtist:${map.getString("artist")}\n" +
                        "Creator:${map.getString("mapper")}\nVersion:${map.getString("diffName")}\n" +
                        "BeatmapID:${map.getInt("beatMapID")}\nBeatmapSetID:$setID\n").toByteArray())
            }
            zip.putNextEntry(ZipEntry("audio.mp3"))
            val tag = ByteArray(128)
            fun put(text: String, at: Int, size: Int) = text.toByteArray().let { it.copyInto(tag, at, 0, minOf(size, it.size)) }
            put("TAG", 0, 3)
            put(maps[0].getString("title"), 3, 30)
            put(maps[0].getString("artist"), 33, 30)
            zip.write(tag)
        }
        send(exchange, 200, bytes.toByteArray())
    }

    private fun params(text: String?): Map<String, String> = text.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    /** Sends the body with its Content-Length. */
    private fun send(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
