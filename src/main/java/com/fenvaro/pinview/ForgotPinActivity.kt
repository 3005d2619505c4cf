package com.fenvaro.pinview

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.gallery.dialog.ActivityClickListener
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * The PIN screen's "forgot PIN" page; its back button closes it.
 */
class ForgotPinActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_pin)
        findViewById<View>(R.id.forgot_pin_back)!!.setOnClickListener(ActivityClickListener(this))
    }
}
