/*
 * Shows a scrollable list of fonts for a text layer, using a fragment whose whole view is one
 * RecyclerView. onCreate reads the optional text layer from the arguments. onViewCreated attaches
 * a FontAdapter and sends its font selections through a TypedCallbackAdapter that wraps this
 * fragment. It then fills the adapter from a bundled JSON asset in the background.
 */
package app.editor.text

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.editor.adapter.FontAdapter
import app.db.TypedCallbackAdapter
import com.fenvaro.videoeditor.vo.TextLayerItem
import com.alibaba.fastjson.JSON
import java.io.File
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import videoeditor.trimmer.videoeffects.glitch.R
import org.apache.commons.io.IOUtils

class TextFontFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null when there are no arguments or no "text_layer" entry.
     */
    var textLayerItem: TextLayerItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            textLayerItem = it.getParcelable("text_layer")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_text_font, container, false)
        Objects.requireNonNull(rootView, "rootView")
        // The layout root must be a RecyclerView, or this cast throws.
        recyclerView = rootView as RecyclerView
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fontAdapter = FontAdapter(requireContext(), requireContext().assets)
        fontAdapter.fontSelectListener = TypedCallbackAdapter(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = fontAdapter
        lifecycleScope.launch(Dispatchers.IO) { //异步读取字体文件名列表, 并更新布局
            // "default" always heads the list, before every name read from the JSON.
            val fileNameList: MutableList<String> = mutableListOf("default")
            val fontFilePath = "editor_font" + File.separatorChar + "font.json"
            try {
                val stream = requireContext().assets.open(fontFilePath)
                val jsonObject = JSON.parseObject(stream.use { IOUtils.toString(it, "UTF-8") })
                // Reads keys font1 through fontN, where N is the object's size; with three entries
                // it reads font1, font2 and font3.
                for (i in 1 until jsonObject.size + 1) {
                    val key = "font$i"
                    val fileName = jsonObject.getString(key)
                    fileNameList.add(fileName)
                }
                // The adapter's list is changed only on the main thread, where the RecyclerView
                // reads it.
                withContext(Dispatchers.Main) {
                    fontAdapter.fonts.clear()
                    fontAdapter.fonts.addAll(fileNameList)
                    fontAdapter.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                // If opening or parsing the asset fails, the adapter keeps its previous contents.
                e.printStackTrace()
            }
        }
    }
}
