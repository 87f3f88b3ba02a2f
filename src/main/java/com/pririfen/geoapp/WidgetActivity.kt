package com.pririfen.geoapp

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONObject

// SKELETON: to be written
class WidgetActivity : Activity() {
    class EchoStage { var scanning = false }

    companion object {
        fun buildEchoPaint(steps: JSONArray, stepEl: TextView, logT: TextView, stage: EchoStage, i: Int) {}
        fun onActionClick(list: ArrayList<*>, key: String, titleView: TextView, subtitleView: TextView,
                          payload: JSONObject, row: LinearLayout, activity: WidgetActivity, badgeView: TextView,
                          detail: JSONObject, statusView: TextView, steps: JSONArray, v: View) {}
        fun onRowClick(flags: BooleanArray, index: Int, titleView: TextView, valueView: TextView,
                       row: LinearLayout, activity: WidgetActivity, statusView: TextView, v: View) {}
    }
}
