package com.fenvaro.videoeditor.ui.videotools

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.draft.TrimEditorFragment
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * Hosts the video tools' editor for one video: extra "data_source_path" names the video and extra
 * "function" the tool (1 trim, 2 cut and join, 3 compress, 4 reverse). The share and preview
 * screens that the editor opens are added over it in the same container.
 */
class VideoToolsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_tools)
        if (savedInstanceState == null) {
            val fragment = TrimEditorFragment()
            fragment.arguments = Bundle().apply {
                putString("data_source_path", intent.getStringExtra("data_source_path"))
                putInt("function", intent.getIntExtra("function", 1))
            }
            supportFragmentManager.beginTransaction()
                .add(R.id.layout_video_content, fragment, TrimEditorFragment.TAG)
                .commit()
        }
    }
}
