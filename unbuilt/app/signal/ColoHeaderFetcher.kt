package app.signal

import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.utils.io.core.use
import kotlin.coroutines.cancellation.CancellationException

class ColoHeaderFetcher {
    private val logger = Logger("VideoUrlHeaderFetcher.kt")

    suspend fun fetchColo(url: String): String? {
        val colo = try {
            // A new client is made for each call and closed by use even when the request throws.
            // Any failure but cancellation is logged and gives null.
            HttpClient().use { client ->
                val response = client.request {
                    this.url(url)
                    this.method = HttpMethod.Get
                }

                // Null when the response has no x-cdn-colo header.
                response.headers["x-cdn-colo"]
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logger.error("Error while getting colo header: ${e.message}")
            return null
        }

        return colo
    }
}
