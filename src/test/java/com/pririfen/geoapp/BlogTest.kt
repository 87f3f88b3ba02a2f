/*
 * The blog through its screens against the stand-in server of stubs/: the feed online, from its
 * cache and with neither; an article's blocks, its contents, widget card and cached copy; and the
 * rules by which the article reader tells its blocks apart.
 */
package com.pririfen.geoapp

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BlogTest {
    @Before fun start() = serve()

    /** Runs block with every connection sent through a proxy nobody listens on, so nothing can be fetched. */
    private fun offline(block: () -> Unit) {
        val saved = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.2", 1)))
            override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) {}
        })
        try { block() } finally { ProxySelector.setDefault(saved) }
    }

    private fun feed() = Robolectric.buildActivity(BlogActivity::class.java).setup().get()

    private fun article(intent: Intent) = Robolectric.buildActivity(BlogArticleActivity::class.java, intent).setup().get()

    private fun article(url: String) = article(Intent(RuntimeEnvironment.getApplication(), BlogArticleActivity::class.java)
        .putExtra("url", url).putExtra("title", "Статья"))

    private fun images(v: View): List<ImageView> = when (v) {
        is ImageView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { images(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test fun feedShowsPostsThenItsCache() {
        val blog = feed()
        until { "3 статей в ленте" in screen(blog) && images(blog.window.decorView).all { it.drawable != null } }
        val s = screen(blog)
        for (t in listOf("Как нейросети выбирают, кого цитировать", "2 марта 2026", "Ответные движки: что видит ассистент",
                "12 февраля 2026", "Файл llms.txt: зачем он сайту", "20 января 2026")) assertTrue(t, t in s)
        // The third post has no cover of its own: its article's og:image stands in.
        assertEquals(3, images(blog.window.decorView).size)
        offline {
            val cached = feed()
            until { "Офлайн: статьи из кэша." in screen(cached) }
            assertTrue("Файл llms.txt: зачем он сайту" in screen(cached))
        }
    }

    @Test fun feedWithoutNetworkOrCacheSaysSo() = offline {
        val blog = feed()
        until { find(blog.window.decorView, "Нет сети и нет кэша") != null }
        assertEquals(C.ERROR, find(blog.window.decorView, "Нет сети и нет кэша")!!.currentTextColor)
    }

    @Test fun articleShowsItsBlocksAndKeepsACopy() {
        val blog = feed()
        until { find(blog.window.decorView, "Как нейросети выбирают") != null }
        tap(blog, "Как нейросети выбирают")
        val intent = shadowOf(blog).nextStartedActivity
        val a = article(intent)
        until { find(a.window.decorView, "Пять сигналов") != null }
        val s = screen(a)
        for (t in listOf("Как нейросети выбирают, кого цитировать", "Пять сигналов",
                "Ассистент отвечает одним абзацем и ссылается на два – три источника. Попасть в их число — новая задача сайта.",
                "GEO", "Цитата в ответе", "СОДЕРЖАНИЕ", "→ SEO и GEO рядом", "Автор", "Лаборатория AI-видимости",
                "Обновлено", "3 марта 2026", "ЧЕК-ЛИСТ", "✓  Автор и дата на странице", "Проверьте свой сайт",
                "echo-scan · запустить в приложении", "geo-checklist · запустить в приложении")) assertTrue(t, t in s)

        val scroll = find(a.window.decorView, "НАЗАД")!!.parent.parent as ScrollView
        val heading = (scroll.getChildAt(0) as ViewGroup).run { (0 until childCount).map { getChildAt(it) } }
            .last { it is TextView && it.text == "SEO и GEO рядом" }
        tap(a, "→ SEO и GEO рядом")
        until { scroll.scrollY > 0 }
        assertEquals(heading.top, scroll.scrollY)

        tap(a, "echo-scan ·")
        val widget = shadowOf(a).nextStartedActivity
        assertEquals(WidgetActivity::class.java.name, widget.component!!.className)
        assertEquals("echo-scan", widget.getStringExtra("id"))
        tap(a, "Проверьте свой сайт")
        assertEquals(intent.getStringExtra("url"), shadowOf(a).nextStartedActivity.dataString)

        offline {
            val copy = article(intent)
            until { "Офлайн: статья из кэша." in screen(copy) }
            assertTrue("Пять сигналов" in screen(copy))
        }
        val none = article("https://blog.example/blog-post-missing.html")
        until { find(none.window.decorView, "Нет сети и нет кэша") != null }
    }

    @Test fun blocksFollowTheirRules() {
        val a = article("https://blog.example/blog-post-answer-engines.html")
        until { find(a.window.decorView, "Источники") != null }
        val s = screen(a)
        // Contents: the nav with one link is none; a plain list is when 4 of its 5 items link inside, not 3 of 5.
        assertEquals(1, s.count { it == "СОДЕРЖАНИЕ" })
        assertTrue("→ Источники" in s)
        assertFalse(s.any { "Сразу к источникам" in it || "Как собирают ответ" in it })
        // Metadata: an «Обновлено» pair stands, the «Обновлено» line of another date is not added.
        assertTrue("14 февраля 2026" in s)
        assertFalse(s.any { "12 февраля" in it })
        // The site's forms: the one inside the lab's widget and the one inside a -tool are none, nor the one
        // whose heading is under 4 letters; the lab's widget is a widget card.
        assertEquals(listOf("Разборы ответов по почте"),
            s.zipWithNext().filter { it.second == "форма на сайте · откроется в браузере" }.map { it.first })
        assertTrue("answer-choice · запустить в приложении" in s)
        assertTrue("Калькулятор охвата" in s && "Да?" in s)
    }
}
