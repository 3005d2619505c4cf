package com.fenvaro.videoeditor.vo

import bh.k_2
import bh.m_2

/**
 * The JSON key "theme" maps to the themes list.
 */
@m_2(generateAdapter = true)
data class ThemeResponse(
  @k_2(name = "theme") val themes: MutableList<Theme>
)
