/*
 * One settings row: title, optional description, icon and a badge count, where counts below one
 * show no badge.
 */
package settings.screen

import androidx.annotation.DrawableRes

data class Setting(
    val title: String, val desc: String = "", @DrawableRes val icon: Int, val count: Int = -1
)
