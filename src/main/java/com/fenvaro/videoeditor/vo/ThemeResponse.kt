/*
 * Wraps the list of themes that Moshi parses from the JSON key "theme".
 */
package com.fenvaro.videoeditor.vo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ThemeResponse(
  @Json(name = "theme") val themes: MutableList<Theme>
)
