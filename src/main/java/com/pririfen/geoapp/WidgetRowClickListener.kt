/*
 * Click listener that holds a row's views, a flags array and an index, and on each click passes
 * them with the clicked view to WidgetActivity.onRowClick. The array is held by reference, so
 * changes to it are seen by every listener sharing it.
 */
package com.pririfen.geoapp

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class WidgetRowClickListener(
    private val flags: BooleanArray,
    private val index: Int,
    private val titleView: TextView,
    private val valueView: TextView,
    private val row: LinearLayout,
    private val activity: WidgetActivity,
    private val statusView: TextView
) : View.OnClickListener {
    override fun onClick(view: View) {
        WidgetActivity.onRowClick(
            flags = flags,
            index = index,
            titleView = titleView,
            valueView = valueView,
            row = row,
            activity = activity,
            statusView = statusView,
            v = view
        )
    }
}
