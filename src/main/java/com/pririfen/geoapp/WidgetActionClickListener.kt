/*
 * Click listener that captures a row's views, a key, a list and three JSON values, and on each
 * click forwards them unchanged with the clicked view to WidgetActivity.onActionClick. The list
 * and JSON values are held by reference, so later changes to them show on the next click.
 */
package com.pririfen.geoapp

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONObject

class WidgetActionClickListener(
    private val list: ArrayList<*>,
    private val key: String,
    private val titleView: TextView,
    private val subtitleView: TextView,
    private val payload: JSONObject,
    private val row: LinearLayout,
    private val activity: WidgetActivity,
    private val badgeView: TextView,
    private val detail: JSONObject,
    private val statusView: TextView,
    private val steps: JSONArray
) : View.OnClickListener {
    override fun onClick(view: View) {
        WidgetActivity.onActionClick(
            list = list,
            key = key,
            titleView = titleView,
            subtitleView = subtitleView,
            payload = payload,
            row = row,
            activity = activity,
            badgeView = badgeView,
            detail = detail,
            statusView = statusView,
            steps = steps,
            v = view
        )
    }
}
