package com.pririfen.geoapp

import android.app.Activity

// SKELETON: to be written
class BlogArticleActivity : Activity() {
    fun clean(html: String): String = html
}
