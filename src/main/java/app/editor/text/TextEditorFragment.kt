/*
 * Runs the text-layer editor screen: it inflates and binds its views by hand, then switches
 * between a keyboard editing mode and three tool pages held in a view pager. A single
 * TextLayerItem is taken from the arguments, or created from the input hint, and is shared by the
 * text watcher and by every pager page. Edits reach the host activity through EditorCallbacks with
 * the codes 0, 1 or 2. The content view's global-layout listener is registered in onViewCreated
 * and must be removed in onDestroyView, so the two calls stay paired.
 */
package app.editor.text

import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelLinearLayout
import com.fenvaro.videoeditor.vo.TextLayerItem
import com.fenvaro.videoeditor.widget.view.ScrollableViewPager
import app.db.ColorPickListener
import app.editor.ui3.TextEditorBinding
import androidx.viewbinding.ViewBindings
import editor2.BackPressFragment
import editor2.EditorCallbacks
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil
import cn.dreamtobe.kpswitch.util.KeyboardUtil
import keyboard.KeyboardLayoutListener
import app.display.StatusBarHelper
import util.ExportRunnable
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * Receives every tool click through onClick, and its back handling also serves the close button.
 */
class TextEditorFragment : BackPressFragment(), View.OnClickListener {
    companion object {
        val TAG = TextEditorFragment::class.java.canonicalName
    }

    /**
     * Assigned only in onCreateView, so reading it before that throws an
     * UninitializedPropertyAccessException.
     */
    lateinit var mBinding: TextEditorBinding
    /**
     * Null until onViewCreated creates a layer when no argument supplied one; after that it is the
     * same object the pager pages and the watcher edit.
     */
    private var textLayer: TextLayerItem? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Set to true once the layout listener is registered; back and done check it before calling
     * hidePanelAndKeyboard.
     */
    private var keyboardListening: Boolean = false

    /**
     * A single instance, so every removeTextChangedListener call matches the listener that was
     * added earlier.
     */
    private val textWatcher = EditTextWatcher()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // When the key is missing the field stays null, and onViewCreated then adds a new
            // layer.
            textLayer = arguments.getParcelable("text_layer")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_text, container, false)
        // 逐个查找控件, 缺少任意一个则抛出异常
        var missingId = R.id.et_text
        run {
            val etText = ViewBindings.findChildViewById(view, R.id.et_text) as AppCompatEditText? ?: return@run
            missingId = R.id.group_et
            val groupEt = ViewBindings.findChildViewById(view, R.id.group_et) as Group? ?: return@run
            missingId = R.id.ib_keyboard
            val ibKeyboard = ViewBindings.findChildViewById(view, R.id.ib_keyboard) as AppCompatImageView? ?: return@run
            missingId = R.id.ib_text
            val ibText = ViewBindings.findChildViewById(view, R.id.ib_text) as AppCompatImageView? ?: return@run
            missingId = R.id.ib_text_adjust
            val ibTextAdjust = ViewBindings.findChildViewById(view, R.id.ib_text_adjust) as AppCompatImageView? ?: return@run
            missingId = R.id.ib_text_color
            val ibTextColor = ViewBindings.findChildViewById(view, R.id.ib_text_color) as AppCompatImageView? ?: return@run
            missingId = R.id.iv_close
            val ivClose = ViewBindings.findChildViewById(view, R.id.iv_close) as AppCompatImageView? ?: return@run
            missingId = R.id.iv_done
            val ivDone = ViewBindings.findChildViewById(view, R.id.iv_done) as AppCompatImageView? ?: return@run
            missingId = R.id.layout_panel
            val layoutPanel = ViewBindings.findChildViewById(view, R.id.layout_panel) as KPSwitchFSPanelLinearLayout? ?: return@run
            missingId = R.id.view_et_bg
            val viewEtBg = ViewBindings.findChildViewById<View>(view, R.id.view_et_bg) ?: return@run
            missingId = R.id.vp_text
            val vpText = ViewBindings.findChildViewById(view, R.id.vp_text) as ScrollableViewPager? ?: return@run
            // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
            val root = view as ConstraintLayout
            mBinding = TextEditorBinding(
                root, etText, groupEt, ibKeyboard, ibText, ibTextAdjust,
                ibTextColor, ivClose, ivDone, layoutPanel, viewEtBg, vpText
            )
            // This is a non-local return from the inline run, so the exception below is reached
            // only when a lookup returned null.
            return root
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mBinding.etText.removeTextChangedListener(textWatcher)
        val activity = requireActivity()
        // This is the same content view that onViewCreated registered the listener on, so the
        // removal matches that registration.
        val decorView = activity.findViewById<ViewGroup>(android.R.id.content)!!
        decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        val activity = requireActivity()
        // 底部面板
        val panelRoot = mBinding.layoutPanel
        val colorPickListener = ColorPickListener(this, mBinding)
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // 全面屏幕
        val fullScreen = (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
        // 软件导航栏
        val softNavBar = StatusBarHelper.hasNavigationBar(activity)
        // 系统栏配置属性
        val fitsSystemWindows = (activity.findViewById<ViewGroup>(android.R.id.content)!!).getChildAt(0).fitsSystemWindows
        val defaultDisplay = activity.windowManager.defaultDisplay
        val displayPoint = Point()
        // getSize fills displayPoint, and its y value becomes screenHeight.
        defaultDisplay.getSize(displayPoint)
        val screenHeight = displayPoint.y
        layoutListener = KeyboardLayoutListener(fullScreen, softNavBar, fitsSystemWindows, rootView, panelRoot, colorPickListener, screenHeight)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        keyboardListening = true

        // 界面默认
        selectTool(R.id.ib_keyboard)
        setEditMode(true)

        // 文字图层对象
        var textLayer = textLayer
        if (textLayer == null) {
            // 添加文字图层
            textLayer = TextLayerItem().apply {
                // A new layer starts with the input's hint as its text and is reported with code
                // 0.
                text = mBinding.etText.hint.toString()
            }
            this.textLayer = textLayer
            // 回调: 添加文字图层
            if (activity is EditorCallbacks) {
                (activity as EditorCallbacks).onTextLayerEdited(textLayer, 0)
            }
        } else {
            // The watcher was attached by setEditMode(true) above, so this setText fires
            // onTextChanged, which reports the existing layer with code 1.
            mBinding.etText.setText(textLayer.text)
        }
        // 页面适配器
        val adapter = TextPagerAdapter(childFragmentManager, textLayer)
        // 底部界面
        mBinding.run {
            // With three pages, a limit of 3 keeps the two pages that are not shown alive as well.
            vpText.offscreenPageLimit = 3
            // Pages are switched only from onClick through setCurrentItem.
            vpText.scrollDisabled = true
            vpText.adapter = adapter
            // Dims and disables the text, color and adjust tools while the keyboard tool is
            // selected.
            setToolsEnabled(!ibKeyboard.isSelected)
        }
        // 事件监听
        mBinding.run {
            // 关闭
            ivClose.setOnClickListener(this@TextEditorFragment)
            // 完成
            ivDone.setOnClickListener(this@TextEditorFragment)
            // 键盘
            ibKeyboard.setOnClickListener(this@TextEditorFragment)
            // 文字
            ibText.setOnClickListener(this@TextEditorFragment)
            // 颜色
            ibTextColor.setOnClickListener(this@TextEditorFragment)
            // 调整
            ibTextAdjust.setOnClickListener(this@TextEditorFragment)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onViewCreated has shown the panel.
        KPSwitchConflictUtil.hidePanelAndKeyboard(mBinding.layoutPanel)
    }

    /**
     * Does nothing when the activity is not an EditorCallbacks; otherwise it hides the panel and
     * keyboard, then reports R.id.tv_text.
     */
    override fun onBackPressed() {
        if (activity is EditorCallbacks) {
            if (keyboardListening) {
                KPSwitchConflictUtil.hidePanelAndKeyboard(mBinding.layoutPanel)
            }
            (activity as EditorCallbacks).onFilterSelected(R.id.tv_text)
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        when {
            (id == R.id.iv_close) -> {
                // Close goes through the same path as the back key.
                onBackPressed()
            }
            (id == R.id.iv_done) -> {
                // groupEt is visible only while edit mode is on, so done either leaves edit mode
                // or removes the item.
                if (mBinding.groupEt.visibility == View.VISIBLE) {
                    if (activity is EditorCallbacks) {
                        val callbacks = activity as EditorCallbacks
                        val textLayer = textLayer
                        if (textLayer != null) {
                            // A visible layer is switched to invisible and sent with code 2; an
                            // invisible one is sent unchanged with code 1.
                            val visible = textLayer.visible
                            if (visible) {
                                // 更新文字图层
                                textLayer.visible = false
                                callbacks.onTextLayerEdited(textLayer, 2)
                            } else {
                                callbacks.onTextLayerEdited(textLayer, 1)
                            }
                        }
                    }
                    // 界面恢复
                    setToolsEnabled(true)
                    // Leaves edit mode on the font page (index 0) with all tools enabled again.
                    KPSwitchConflictUtil.showPanel(mBinding.layoutPanel)
                    setEditMode(false)
                    selectTool(R.id.ib_text)
                    mBinding.vpText.setCurrentItem(0, true)
                } else {
                    // Outside edit mode, done hides the panel and keyboard, then reports
                    // R.id.tv_text through onItemRemoved.
                    if (keyboardListening) {
                        KPSwitchConflictUtil.hidePanelAndKeyboard(mBinding.layoutPanel)
                    }
                    // 回调: 移除文字图层
                    if (activity is EditorCallbacks) {
                        (activity as EditorCallbacks).onItemRemoved(R.id.tv_text)
                    }
                }
            }
            (id == R.id.ib_keyboard) -> {
                // While the keyboard tool is already selected, a keyboard tool click returns here
                // without changing the mode.
                if (mBinding.ibKeyboard.isSelected) {
                    return
                }
                // The tools are not disabled again here, so after leaving edit mode once they stay
                // enabled.
                selectTool(v.id)
                setEditMode(true)
            }
            (id == R.id.ib_text) -> {
                // Page 0 is TextFontFragment in TextPagerAdapter.getItem.
                KPSwitchConflictUtil.showPanel(mBinding.layoutPanel)
                setEditMode(false)
                selectTool(v.id)
                mBinding.vpText.setCurrentItem(0, true)
            }
            (id == R.id.ib_text_color) -> {
                // Page 1 is TextStyleFragment.
                KPSwitchConflictUtil.showPanel(mBinding.layoutPanel)
                setEditMode(false)
                selectTool(v.id)
                mBinding.vpText.setCurrentItem(1, true)
            }
            (id == R.id.ib_text_adjust) -> {
                // Page 2 is TextAdjustFragment.
                KPSwitchConflictUtil.showPanel(mBinding.layoutPanel)
                setEditMode(false)
                selectTool(v.id)
                mBinding.vpText.setCurrentItem(2, true)
            }
        }
    }

    /**
     * The keyboard tool is left out, so it can still be clicked while the other three are
     * disabled.
     */
    private fun setToolsEnabled(enabled: Boolean) {
        if (enabled) {
            mBinding.run {
                ibText.alpha = 1f
                ibTextColor.alpha = 1f
                ibTextAdjust.alpha = 1f
            }
        } else {
            mBinding.run {
                ibText.alpha = 0.5f
                ibTextColor.alpha = 0.5f
                ibTextAdjust.alpha = 0.5f
            }
        }
        mBinding.run {
            ibText.isEnabled = enabled
            ibTextColor.isEnabled = enabled
            ibTextAdjust.isEnabled = enabled
        }
    }

    /**
     * Clears all four selections, then selects the view with the given id under the root; the !!
     * throws if no such view exists.
     */
    private fun selectTool(id: Int) {
        mBinding.run {
            ibKeyboard.isSelected = false
            ibText.isSelected = false
            ibTextColor.isSelected = false
            ibTextAdjust.isSelected = false
            mBinding.root.findViewById<AppCompatImageView>(id)!!.isSelected = true
        }
    }

    /**
     * Sets alpha to 1 or 0.5 and enables or disables the done button to match.
     */
    private fun setConfirmEnabled(enabled: Boolean) {
        mBinding.ivDone.apply {
            if (enabled) {
                alpha = 1f
            } else {
                alpha = 0.5f
            }
            isEnabled = enabled
        }
    }

    /**
     * true hides the pager, shows the panel, shows the input group, attaches the watcher and
     * focuses the input; false does the reverse and always enables done.
     */
    private fun setEditMode(edit: Boolean) {
        if (edit) {
            mBinding.vpText.visibility = View.GONE
            KPSwitchConflictUtil.showPanel(mBinding.layoutPanel)
            val text = mBinding.etText.text
            // TextUtils.isEmpty does not trim, so "" disables done while " " enables it.
            val enabled = text != null && !TextUtils.isEmpty(text.toString())
            setConfirmEnabled(enabled)
            mBinding.run {
                groupEt.visibility = View.VISIBLE
                etText.run {
                    // The false branch removes this listener again, and a click on the keyboard
                    // tool while it is already selected returns before reaching this line.
                    addTextChangedListener(textWatcher)
                    isFocusable = true
                    isFocusableInTouchMode = true
                    requestFocus()
                    // Posts ExportRunnable with the input 100 ms after focus is requested.
                    postDelayed(ExportRunnable(etText), 100)
                }
            }
        } else {
            mBinding.vpText.visibility = View.VISIBLE
            mBinding.run {
                groupEt.visibility = View.GONE
                KeyboardUtil.hideKeyboard(etText)
                etText.removeTextChangedListener(textWatcher)
                setConfirmEnabled(true)
            }
        }
    }

    // 页面适配器
    private inner class TextPagerAdapter(manager: FragmentManager, private val textLayer: TextLayerItem) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            // Must match the indices 0 to 2 that onClick passes to setCurrentItem.
            return 3
        }

        override fun getItem(position: Int): Fragment {
            // Position 0, and any index not listed, returns the font page.
            return when (position) {
                1 -> {
                    TextStyleFragment().apply {
                        arguments = Bundle().apply {
                            putParcelable("text_layer", textLayer)
                        }
                    }
                }
                2 -> {
                    TextAdjustFragment().apply {
                        arguments = Bundle().apply {
                            putParcelable("text_layer", textLayer)
                        }
                    }
                }
                else -> {
                    TextFontFragment().apply {
                        arguments = Bundle().apply {
                            putParcelable("text_layer", textLayer)
                        }
                    }
                }
            }
        }
    }

    /**
     * Attached only while edit mode is on; it keeps done in step with the input and pushes each
     * change to the layer.
     */
    private inner class EditTextWatcher: TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            val text = mBinding.etText.text
            val enabled = text != null && !TextUtils.isEmpty(text.toString())
            // The done state is updated even when the activity is not an EditorCallbacks, before
            // the early return below.
            setConfirmEnabled(enabled)
            if (activity !is EditorCallbacks) {
                return
            }
            val item = textLayer?: return
            // Clearing the input gives the layer the hint text, so the layer's text never becomes
            // empty here while done is disabled.
            item.text = if (TextUtils.isEmpty(s)) {
                mBinding.etText.hint.toString()
            } else {
                s.toString()
            }
            // 回调: 编辑文字图层
            (activity as EditorCallbacks).onTextLayerEdited(item, 1)
        }

        override fun afterTextChanged(s: Editable?) {}
    }
}
