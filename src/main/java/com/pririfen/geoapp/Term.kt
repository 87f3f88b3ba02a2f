package com.pririfen.geoapp

/** Один термин: заголовок, абзацы текста и связанные термины. */
data class Term(
    val id: String,
    val category: String,
    val number: Int?,
    val title: String,
    val type: String?,
    val paragraphs: List<String>,
    val related: List<String>,
    val plain: String = ""
)
