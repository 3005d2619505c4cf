package app.editor.text

import al.m_2
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.s_2
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.editor.adapter.FontAdapter
import app.editor.listener.TextFontSelectListener
import app.util.StreamUtils
import com.fenvaro.videoeditor.vo.TextLayerItem
import com.google.android.play.core.assetpacks.x0_2
import j3.a_2
import java.io.File
import java.util.Objects
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import videoeditor.trimmer.videoeffects.glitch.R
import vk.n0_2

class TextFontFragment : Fragment() {
    private lateinit var binding: s_2
    private var textLayer: TextLayerItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // This stays null when there are no arguments.
            textLayer = it.getParcelable("text_layer")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_text_font, container, false)
        Objects.requireNonNull(rootView, "rootView")
        val recyclerView = rootView as RecyclerView
        binding = s_2(recyclerView, recyclerView)
        return binding.b as RecyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fontAdapter = FontAdapter(requireContext(), requireContext().assets)
        fontAdapter.fontSelectListener = TextFontSelectListener(this)
        val recyclerView = binding.c as RecyclerView
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = fontAdapter
        x0_2.j(this).launch(n0_2.c) { //异步读取字体文件名列表, 并更新布局
            // "default" always comes first, ahead of the bundled font names.
            val fileNameList: MutableList<String> = mutableListOf("default")
            val fontFilePath = "editor_font" + File.separatorChar + "font.json"
            try {
                val stream = requireContext().assets.open(fontFilePath)
                val jsonObject = a_2.parseObject(StreamUtils.readText(stream, "UTF-8"))
                // Keys are read as font1 through fontN, where N is the object's size, so the JSON
                // must number its keys from 1 with no gaps. For example, a size of 3 reads font1,
                // font2 and font3.
                for (i in 1 until jsonObject.size() + 1) {
                    val str = "font$i"
                    val string = jsonObject.getString(str)
                    fileNameList.add(string)
                }
                withContext(m_2.a) {
                    // Clearing first keeps the entries from being duplicated if this runs again
                    // when the view is recreated.
                    fontAdapter.items.clear()
                    fontAdapter.items.addAll(fileNameList)
                    fontAdapter.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
