/*
 * Edits the style of the text layer passed in through the fragment arguments. A radio group
 * chooses which part of the style is edited (text, border, shadow or label), and a shared colour
 * list and main seek bar then act on that part. updateOptionPanel loads the chosen part's current
 * values into the views. When the user moves a seek bar or taps the clear button, the new values
 * are written into the layer and notifyEditListener hands the layer to the host activity.
 * checkedOption decides which layer fields these edits touch, and nothing is edited while
 * textLayer is null.
 */
package app.editor.text

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import app.db.CallbackRunnable
import app.editor.adapter.BackgroundAdapter2
import app.editor.adapter.ColorAdapter
import app.editor.ui3.TextEditBinding
import app.gallery2.EditorCallback
import com.fenvaro.videoeditor.vo.TextLayerItem
import editor2.EditorCallbacks
import kotlin.math.max
import videoeditor.trimmer.videoeffects.glitch.R

class TextStyleFragment : Fragment(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {
    companion object{
        const val defaultIndex = 0
    }

    /**
     * The layer being edited, read from the "text_layer" argument in onCreate and changed in
     * place; it stays null when that argument is missing.
     */
    @JvmField
    var textLayer: TextLayerItem? = null

    private lateinit var colorAdapter: ColorAdapter

    /**
     * Assigned in onCreateView; reading it before then throws because it is lateinit.
     */
    private lateinit var binding: TextEditBinding

    private lateinit var labelAdapter: BackgroundAdapter2

    /**
     * Id of the radio button whose part is being edited; onClick and onProgressChanged branch on
     * it.
     */
    var checkedOption: Int = R.id.rb_text

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            textLayer = this.getParcelable("text_layer")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return TextEditBinding.inflate(inflater,container,false).apply {
            binding = this
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // checkedRadioButtonId is -1 when no button is checked, and then no branch in
        // updateOptionPanel, onClick or onProgressChanged matches.
        checkedOption = binding.rgText.checkedRadioButtonId
        binding.ivDisable.setOnClickListener(this)
        binding.tvValue.text = binding.sbText.progress.toString()
        //label
        binding.rvLabel.setHasFixedSize(true)
        // Each drawable's place in this list is its position in the label adapter, and the same
        // list is handed to the label listener.
        val backgroundIds = listOf(
            R.drawable.drawable_text_bg_label_1,
            R.drawable.drawable_text_bg_label_2,
            R.drawable.drawable_text_bg_label_3,
            R.drawable.drawable_text_bg_label_4,
            R.drawable.drawable_text_bg_label_5
        )
        labelAdapter = BackgroundAdapter2(requireContext(), backgroundIds)
        binding.rvLabel.adapter = labelAdapter
        labelAdapter.listener = EditorCallback(backgroundIds,this)
        //color
        binding.rvColor.setHasFixedSize(true)
        colorAdapter = ColorAdapter(requireContext())
        binding.rvColor.adapter = colorAdapter
        // Preselects the layer's text colour; nothing is selected here when there is no layer.
        textLayer?.also { layer->
            colorAdapter.selectColorFromHex(layer.textColor)
        }
        colorAdapter.listener = CallbackRunnable(this,binding)

        // The seek bar listeners are attached before updateOptionPanel runs, so its progress
        // updates reach onProgressChanged with fromUser false and refresh tvValue without writing
        // to the layer.
        binding.sbText.setOnSeekBarChangeListener(this)
        binding.sbX.setOnSeekBarChangeListener(this)
        binding.sbY.setOnSeekBarChangeListener(this)
        // Must come after both adapters are assigned, because updateOptionPanel calls colorAdapter
        // and would otherwise hit an uninitialised lateinit.
        updateOptionPanel(checkedOption)
        binding.rgText.setOnCheckedChangeListener(OptionCheckListener(this))
    }

    /**
     * Reports the layer only when a layer exists and the host activity implements EditorCallbacks;
     * otherwise the edit is not passed on.
     */
    fun notifyEditListener(){
        textLayer?.also { item->
            activity?.also { a->
                if(a is EditorCallbacks){
                    a.onTextLayerEdited(item,1)
                }
            }
        }
    }

    /**
     * Resets the fields of the current part on the clear button, moves the views to match, then
     * reports the layer; in text mode only the report happens.
     */
    override fun onClick(v: View?) {
        if(v?.id == R.id.iv_disable){
            textLayer?.also { layer->
                when(checkedOption){
                    R.id.rb_shadow->{
                        layer.lineSpacing = 0f
                        layer.shadowRadius = 0f
                        layer.shadowDx = 0f
                        // -0x1 is 0xFFFFFFFF, opaque white, the same colour selected just below.
                        layer.strokeColor = -0x1
                        //adjust ui
                        colorAdapter.selectColorFromHex(0xffFFFFFF.toInt())
                        binding.sbText.max = 25
                        binding.sbText.progress = layer.lineSpacing.toInt()
                        // The x and y bars store value plus 10, so a reset value of 0 puts both
                        // thumbs at 10 and both labels at 0.
                        binding.sbX.progress = 10+layer.shadowRadius.toInt()
                        binding.sbY.progress = 10+layer.shadowDx.toInt()
                        binding.tvX.text = layer.shadowRadius.toInt().toString()
                        binding.tvY.text = layer.shadowDx.toInt().toString()
                    }
                    R.id.rb_border->{
                        layer.letterSpacing = 0f
                        binding.sbText.max = 25
                        binding.sbText.progress = 0
                    }
                    // Label mode resets backgroundColor to opaque white with full opacity and
                    // clears the selected label background.
                    R.id.rb_label->{
                        layer.fontStyle = -1
                        layer.backgroundColor = -1
                        binding.sbText.max = 255
                        binding.sbText.progress = 255
                        binding.tvValue.text = binding.sbText.progress.toString()
                        colorAdapter.selectColorFromHex(0xFFFFFFFF.toInt())
                        labelAdapter.setSelectedPosition(-1)
                    }
                }
                notifyEditListener()
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The value label follows only the main bar; the x and y bars have their own labels, set
        // below.
        if(seekBar?.id!=R.id.sb_x && seekBar?.id!=R.id.sb_y){
            binding.tvValue.text = progress.toString()
        }
        // Programmatic progress changes stop here, so loading a panel never writes back into the
        // layer.
        if (!fromUser) return
        textLayer?.also { layer->
            when (checkedOption) {
                R.id.rb_text -> {//opacity
                    // Only the alpha byte changes, e.g. 0xFFFF0000 with progress 128 gives
                    // 0x80FF0000.
                    layer.textColor = ColorUtils.setAlphaComponent(layer.textColor, progress)
                    // The shadowColor alpha follows the current letterSpacing: 0 when
                    // letterSpacing is 0 or less, otherwise 255.
                    val value = if (layer.letterSpacing <= 0) 0 else 255
                    layer.shadowColor = ColorUtils.setAlphaComponent(layer.shadowColor, value)
                }
                R.id.rb_border -> {//width
                    layer.letterSpacing = progress.toFloat()
                    // A width of 0 also makes shadowColor fully transparent, and any width of 1 or
                    // more makes it opaque.
                    val value = if (progress >= 1) 255 else 0
                    layer.shadowColor = ColorUtils.setAlphaComponent(layer.shadowColor, value)
                }
                R.id.rb_shadow -> {//x,y,blur
                    when (seekBar?.id) {
                        R.id.sb_x -> {
                            // Removes the offset of 10, so progress 0 gives -10 and progress 13
                            // gives 3.
                            val value = progress - 10
                            layer.shadowRadius = value.toFloat()
                            // Moving x or y also sets lineSpacing from the main bar, raised to at
                            // least 1; with the main bar at 0, lineSpacing becomes 1.
                            layer.lineSpacing = max(binding.sbText.progress.toFloat(),1f)
                            binding.tvX.text = value.toString()
                        }
                        R.id.sb_y -> {
                            val value = progress - 10
                            layer.shadowDx = value.toFloat()
                            layer.lineSpacing = max(binding.sbText.progress.toFloat(),1f)
                            binding.tvY.text = value.toString()
                        }
                        else -> layer.lineSpacing = max(progress.toFloat(),1f)
                    }

                }
                R.id.rb_label -> {//opacity
                    // Changes only the alpha of backgroundColor and keeps its RGB.
                    layer.backgroundColor = ColorUtils.setAlphaComponent(layer.backgroundColor, progress)
                }
            }
            notifyEditListener()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Loads the chosen part into the views: the colour list gets the colour with alpha dropped,
     * and the main bar gets the opacity, width or blur value with a matching max. The label list
     * and the clear button are shown or hidden at the end. Nothing changes in the views when
     * textLayer is null.
     */
    fun updateOptionPanel(id: Int) {
        textLayer?.also { layer ->
            when (id) {
                R.id.rb_text -> {
                    val alpha = Color.alpha(layer.textColor)
                    val red = Color.red(layer.textColor)
                    val green = Color.green(layer.textColor)
                    val blue = Color.blue(layer.textColor)
                    // Color.rgb makes the colour opaque, so 0x80FF0000 selects 0xFFFF0000 while
                    // the bar shows its alpha of 128.
                    colorAdapter.selectColorFromHex(Color.rgb(red,green,blue))
                    binding.sbText.max = 255
                    binding.sbText.progress = alpha
                    binding.tvDescription.setText(R.string.fenvaro_opacity)
                    binding.groupShadow.visibility = View.GONE
                }
                R.id.rb_border -> {
                    val red = Color.red(layer.shadowColor)
                    val green = Color.green(layer.shadowColor)
                    val blue = Color.blue(layer.shadowColor)
                    colorAdapter.selectColorFromHex(Color.rgb(red,green,blue))
                    binding.sbText.max = 25
                    binding.sbText.progress = layer.letterSpacing.toInt()
                    binding.tvDescription.setText(R.string.fenvaro_width)
                    binding.groupShadow.visibility = View.GONE
                }
                R.id.rb_shadow -> {
                    colorAdapter.selectColorFromHex(layer.strokeColor)
                    binding.sbText.max = 25
                    binding.sbText.progress = layer.lineSpacing.toInt()
                    // Adds the same offset of 10 that onProgressChanged removes.
                    binding.sbX.progress = 10 + layer.shadowRadius.toInt()
                    binding.sbY.progress = 10 + layer.shadowDx.toInt()
                    binding.tvX.text = layer.shadowRadius.toInt().toString()
                    binding.tvY.text = layer.shadowDx.toInt().toString()
                    binding.tvDescription.setText(R.string.video_editor_blur)
                    binding.groupShadow.visibility = View.VISIBLE
                }
                R.id.rb_label -> {

                    val alpha = Color.alpha(layer.backgroundColor)
                    val red = Color.red(layer.backgroundColor)
                    val green = Color.green(layer.backgroundColor)
                    val blue = Color.blue(layer.backgroundColor)
                    colorAdapter.selectColorFromHex(Color.rgb(red,green,blue))
                    binding.sbText.max = 255
                    binding.sbText.progress = alpha
                    binding.tvDescription.setText(R.string.fenvaro_opacity)
                    // INVISIBLE hides the shadow views but keeps their space, unlike GONE in the
                    // text and border panels.
                    binding.groupShadow.visibility = View.INVISIBLE
                }
            }
            // The list of label backgrounds appears only in label mode.
            binding.rvLabel.visibility = if (id == R.id.rb_label) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Text mode hides the clear button, since onClick has no reset for it.
            binding.ivDisable.visibility = if (id == R.id.rb_text) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

}
