package com.fenvaro.videoeditor.widget.view.range

/** What a RangeView report is about: a handle let go, the play position, or a handle moving. */
enum class RangeDragState {
    RELEASED, SEEK, LEFT, RIGHT
}
