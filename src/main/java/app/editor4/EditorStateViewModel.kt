/*
 * Holds editor screen state as LiveData: each setter stores its argument in the matching trigger,
 * and most triggers are exposed again through a Transformations.map that passes the value through
 * unchanged. Title, progress, enabled and reset values are wrapped in OnceValue before being
 * stored, as are the theme and state triggers' values; duration, position, size and flag are
 * stored bare. The setters use LiveData's value setter, so they must be called on the main thread.
 */
package app.editor4

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.Transformations.map
import androidx.lifecycle.ViewModel
import app.filter.OnceValue

class EditorStateViewModel : ViewModel() {

    val progressTrigger = MutableLiveData<OnceValue<Int>>()
    val titleTrigger = MutableLiveData<OnceValue<String>>()
    val themeTrigger = MutableLiveData<OnceValue<Unit>>()
    /**
     * A mapped LiveData only follows its trigger while it has an active observer, so a screen must
     * observe the mapped value, not just the trigger, to see updates through it.
     */
    val themeResult = Transformations.map(themeTrigger) { it }
    val stateTrigger = MutableLiveData<OnceValue<Boolean>>()
    val stateResult = Transformations.map(stateTrigger) { it }
    val durationTrigger = MutableLiveData<Long>()
    val durationValue = map(durationTrigger) { it }
    val sizeTrigger = MutableLiveData<Pair<Boolean, Boolean>>()
    val sizeResult = map(sizeTrigger) { it }
    val positionTrigger = MutableLiveData<Long>()
    val positionValue = map(positionTrigger) { it }
    val flagTrigger = MutableLiveData<Boolean>()
    val flagValue = map(flagTrigger) { it }
    val enabledTrigger = MutableLiveData<OnceValue<Boolean>>()
    val enabledValue = map(enabledTrigger) { it }
    val resetTrigger = MutableLiveData<OnceValue<Unit>>()
    val resetValue = map(resetTrigger) { it }

    fun setTitle(title: String) {
        titleTrigger.value = OnceValue(title)
    }

    fun setPosition(position: Long) {
        positionTrigger.value = position
    }

    fun setEnabled(enabled: Boolean) {
        enabledTrigger.value = OnceValue(enabled)
    }

    fun setSize(flag1: Boolean, flag2: Boolean) {
        sizeTrigger.value = Pair(flag1, flag2)
    }

    fun setFlag(flag: Boolean) {
        flagTrigger.value = flag
    }

    fun reset() {
        resetTrigger.value = OnceValue(Unit)
    }

    fun setProgress(progress: Int) {
        progressTrigger.value = OnceValue(progress)
    }

    fun setDuration(duration: Long) {
        durationTrigger.value = duration
    }
}
