/*
 * The lab's interactive tools (ИНТЕРАКТИВЫ in the knowledge hub): a card per tool of
 * assets/widgets.json, each opening WidgetActivity with the tool's id.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import ru.pririfen.geoapp.R

class LabsActivity : Activity() {

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        try { overridePendingTransition(R.anim.fade_in, R.anim.fade_out) } catch (_: Throwable) {}
        try {
            UI.initFonts(this)
            val col = UI.page(this, "ИНТЕРАКТИВЫ", "Живые приборы лаборатории: сканируйте, выбирайте, отмечайте.", 3, true)
            WidgetActivity.tools(this).forEachIndexed { i, w ->
                UI.card(this, col, w.getString("title"), w.getString("sub"), if (i % 2 == 0) C.NEON else C.GOLD) {
                    startActivity(Intent(this, WidgetActivity::class.java).putExtra("id", w.getString("id")))
                }
            }
            UI.stagger(col)
        } catch (t: Throwable) { ServicesData.crash(this, t) }
    }
}
