/*
 * Stand-in for the servers the app names but no machine here reaches: the lab's blog
 * (blog.example: feed, covers, articles) and the sites a user types into the tech check
 * (mysite.example, weaksite.example). A static HTTPS server on port 443 that serves
 * stubs/www/<Host header>/<path>, a path ending in "/" giving its index.html and a missing file
 * 404. The test JVM resolves those names through stubs/hosts and trusts stubs/stub-tls.p12 (see
 * the surefire argLine in pom.xml), so the app's URLs stay as written. It binds to the address
 * that stubs/hosts gives the blog's name.
 */
package stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubServer {
    /** Starts the server once per JVM; each Robolectric sandbox loads its own copy of this object. */
    fun start() {
        if (System.getProperty("stub.server") != null) return
        val pass = "changeit".toCharArray()
        val ks = KeyStore.getInstance("PKCS12")
        File("stubs/stub-tls.p12").inputStream().use { ks.load(it, pass) }
        val kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(ks, pass) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        val srv = HttpsServer.create(InetSocketAddress(InetAddress.getByName("blog.example"), 443), 16)
        srv.httpsConfigurator = HttpsConfigurator(ssl)
        srv.createContext("/") { ex ->
            val path = ex.requestURI.path.let { if (it.endsWith("/")) it + "index.html" else it }
            val f = File("stubs/www/" + ex.requestHeaders.getFirst("Host").substringBefore(':') + path)
            if (f.isFile) {
                val body = f.readBytes()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            } else { ex.sendResponseHeaders(404, -1); ex.close() }
        }
        srv.executor = Executors.newCachedThreadPool()
        srv.start()
        System.setProperty("stub.server", "on")
    }
}
