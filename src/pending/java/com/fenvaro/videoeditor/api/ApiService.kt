package com.fenvaro.videoeditor.api

import com.fenvaro.videoeditor.vo.ThemeResponse

import rl.e0_2

import sm.b_2
import sm.y_2

import um.f_2
import um.j_2
import um.s_2
import um.w_2

interface ApiService {

    /**
     * The placeholder name must match the name given in the parameter annotation.
     */
    @f_2("VideoEditor-LanSong/{resources}")
    @w_2
    suspend fun downloadThemeResources(@s_2("resources") resource: String?): y_2<e0_2?>?

    @w_2
    @f_2
    suspend fun downloadAudio(@um.y_2 url: String): y_2<e0_2>

    /**
     * Same header map as the debug variant; only the config folder differs.
     */
    @f_2("VideoEditor-LanSong/v2/theme_config.json")
    fun getThemes(@j_2 headerMap: Map<String, String>): b_2<ThemeResponse>

    @f_2("VideoEditor-LanSong/debug/theme_config.json")
    fun getThemesDebug(@j_2 headerMap: Map<String, String>): b_2<ThemeResponse>

}
