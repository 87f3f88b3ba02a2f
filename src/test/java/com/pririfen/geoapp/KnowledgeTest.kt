/*
 * The knowledge screens as the hub opens them: the glossary's categories, search, favourites and
 * term view, the signal of the day and the metrics calculator.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KnowledgeTest {
    /**
     * Taps text on from, asserts that the started intent targets c and builds that activity with
     * the same intent, so the new screen gets the extras the tap set. A tap that starts nothing
     * fails on the null intent.
     */
    private fun <T : Activity> follow(from: Activity, text: String, c: Class<T>): T {
        tap(from, text)
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(c.name, intent.component!!.className)
        return Robolectric.buildActivity(c, intent).setup().get()
    }

    private fun <T : Activity> fromHub(card: String, c: Class<T>) =
        follow(Robolectric.buildActivity(KnowledgeActivity::class.java).setup().get(), card, c)

    private fun glossary() = Robolectric.buildActivity(GlossaryActivity::class.java).setup().get()

    /**
     * Returns EditTexts in depth-first layout order. Callers rely on that order: the first is the
     * search field, and the first two are the calculator's operands.
     */
    private fun fields(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { fields(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test fun glossaryListsByCategoryAndSearchesTitlesAndText() {
        val g = fromHub("СЛОВАРЬ", GlossaryActivity::class.java)
        val s = screen(g)
        // Keeps only term titles and the next category label after ТЕХНОЛОГИИ. The first four then
        // prove that this category lists exactly LLM, RAG and llms.txt, in that order, before
        // МЕТРИКИ. A missing label gives indexOf -1, and drop throws.
        val section = s.drop(s.indexOf("ТЕХНОЛОГИИ")).filter { it in titles || it == "МЕТРИКИ" }
        assertEquals(listOf("LLM", "RAG", "llms.txt", "МЕТРИКИ"), section.take(4))
        assertFalse("Технологии AI-поиска" in s)
        val search = fields(g.window.decorView)[0]
        // setText runs the text watchers at once, so the screen can be read again without idling.
        // The lowercase query rag still finds RAG.
        search.setText("rag")
        assertEquals(listOf("ТЕХНОЛОГИИ", "RAG"), screen(g).filter { it == "ТЕХНОЛОГИИ" || it in titles })
        // schema.org is not in the title Микроразметка, so the term is found through its text, and
        // RAG is hidden.
        search.setText("schema.org")
        assertTrue("Микроразметка" in screen(g))
        assertFalse("RAG" in screen(g))
    }

    @Test fun favouriteSurvivesRestartAndFilters() {
        val g = glossary()
        fields(g.window.decorView)[0].setText("rag")
        // With the list narrowed to RAG, the first ☆ belongs to RAG; the second activity then
        // reads the mark back.
        tap(g, "☆")
        val again = glossary()
        tap(again, "ТОЛЬКО ИЗБРАННОЕ")
        assertEquals(listOf("RAG"), screen(again).filter { it in titles })
        assertTrue("★ В ИЗБРАННОМ" in screen(again))
    }

    @Test fun termOpensWithItsRelatedTerm() {
        val term = follow(glossary(), "Нейровидимость", GlossaryActivity::class.java)
        val s = screen(term)
        assertTrue("◆ АВТОРСКИЙ ТЕРМИН ЛАБОРАТОРИИ" in s)
        assertTrue("Видят ли вас нейросети и что они о вас рассказывают." in s)
        assertTrue(s.any { it.startsWith("Лаборатория измеряет") })
        val related = follow(term, "Сигнал доверия", GlossaryActivity::class.java)
        assertTrue(screen(related).any { it.startsWith("Признак, по которому модель") })
    }

    @Test fun signalShowsTermOfDay() {
        val a = fromHub("СИГНАЛ ДНЯ", SignalActivity::class.java)
        // The expected term is computed in the test as well, and the button must pass its id as
        // the id extra.
        val t = GlossaryData.termOfDay()
        assertTrue(screen(a).containsAll(listOf(t.title) + t.paragraphs))
        assertEquals(t.id, follow(a, "ОТКРЫТЬ В СЛОВАРЕ", GlossaryActivity::class.java).intent.getStringExtra("id"))
    }

    @Test fun calculatorComputesPercentOrHints() {
        val a = fromHub("КАЛЬКУЛЯТОР", CalculatorActivity::class.java)
        val (x, y) = fields(a.window.decorView)
        // 30 of 120 shows 25. A zero divisor and an empty field both show HINT instead of a
        // number.
        x.setText("30"); y.setText("120")
        val result = find(a.window.decorView, "Результат")!!
        assertTrue(result.text.contains("25"))
        y.setText("0")
        assertEquals(CalculatorActivity.HINT, result.text.toString())
        y.setText("120"); x.setText("")
        assertEquals(CalculatorActivity.HINT, result.text.toString())
    }

    /**
     * Any screen text equal to a term title passes the filters above, so titles must not repeat
     * other labels.
     */
    private val titles by lazy { GlossaryData.terms.map { it.title } }
}
