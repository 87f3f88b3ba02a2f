/*
 * Callable wrapper around WidgetActivity.buildEchoPaint with fixed views and steps. The index is
 * read from the shared IntRef at each invocation, not at construction, so advancing i.element
 * elsewhere changes which step the next call passes.
 */
package com.pririfen.geoapp

import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONArray

internal class EchoBuildStep(
    private val i: Ref.IntRef,
    private val steps: JSONArray,
    private val stepEl: TextView,
    private val logT: TextView,
    private val stage: WidgetActivity.EchoStage
) : () -> Unit {
    override fun invoke() {
        WidgetActivity.buildEchoPaint(
            steps = steps,
            stepEl = stepEl,
            logT = logT,
            stage = stage,
            i = i.element
        )
    }
}
