/*
 * Receives the values SettingDialog saves, one callback per setting type.
 */
package app.settings

interface SettingListener {
  fun onThemeChanged(theme: Int, needRecreate: Boolean)

  fun onScreenFlipChanged(screenFlip: Int)

  fun onTimeTypeChanged(timeType: Int)
}
