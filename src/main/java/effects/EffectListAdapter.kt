/*
 * Supplies the list of selectable effects. init builds a fixed list of SpecialEffect entries from
 * two string-array resources, and the RecyclerView callbacks inflate and fill one row per entry.
 * The first group pairs static titles with 12 icons and type codes, and the second pairs dynamic
 * titles with 7; both match entries by array index. onCreateViewHolder wraps the row, image and
 * text views in an ItemHolder, and onBindViewHolder reads them back through its extra and
 * secondary fields.
 */
package effects

import com.bumptech.glide.load.resource.bitmap.CenterCrop

import com.bumptech.glide.load.MultiTransformation

import com.bumptech.glide.request.RequestOptions

import androidx.viewbinding.ViewBindings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.filter.PartialRoundedCorners
import app.media.util.ItemHolder
import com.bumptech.glide.Glide
import java.util.Collections
import net.fenvaro.android.xmlparser.widget.view.MarqueeTextView
import videoeditor.trimmer.videoeffects.glitch.R

class EffectListAdapter(val context: Context) : RecyclerView.Adapter<EffectListAdapter.EffectViewHolder>() {
    /**
     * Static entries come first, then dynamic ones. With both groups complete, positions 0 to 11
     * are static and 12 to 18 dynamic; position 12 has type 63.
     */
    val effects: List<SpecialEffect>
    val cornerRadius: Float

    init {
        val list = ArrayList<SpecialEffect>()
        val genevaTitles = context.resources.getStringArray(R.array.static_effect_title)
        // types is reused: it is filled for the static group here, then cleared and refilled for
        // the dynamic group below.
        val types = ArrayList<Int>()
        Collections.addAll(
            types,
            *arrayOf(
                57,
                58,
                59,
                60,
                61,
                62,
                51,
                52,
                53,
                54,
                55,
                56
            )
        )
        val icons = arrayOf(
            R.drawable.ic_static_effect_rgb,
            R.drawable.ic_static_effect_soul_out,
            R.drawable.ic_static_effect_noise,
            R.drawable.ic_static_effect_vertigo,
            R.drawable.ic_static_effect_toon,
            R.drawable.ic_static_effect_sketch,
            R.drawable.ic_static_effect_mirror,
            R.drawable.ic_static_effect_glass,
            R.drawable.ic_static_effect_distortion,
            R.drawable.ic_static_effect_centrality,
            R.drawable.ic_static_effect_concave_convex,
            R.drawable.ic_static_effect_vortex
        )
        // The static group is added only when the resource has exactly 12 titles. With any other
        // count the whole group is left out instead of being indexed out of range.
        if (genevaTitles.size == 12) {
            var i = 0
            while (i < 12) {
                list.add(SpecialEffect(genevaTitles[i], icons[i], types[i]))
                i++
            }
        }
        val monacoTitles = context.resources.getStringArray(R.array.dynamic_effect_title)
        types.clear()
        Collections.addAll(
            types,
            *arrayOf(
                63,
                64,
                65,
                66,
                67,
                68,
                69
            )
        )
        val effectIcons = arrayOf(
            R.drawable.ic_dynamic_effect_1,
            R.drawable.ic_dynamic_effect_2,
            R.drawable.ic_dynamic_effect_3,
            R.drawable.ic_dynamic_effect_4,
            R.drawable.ic_dynamic_effect_5,
            R.drawable.ic_dynamic_effect_6,
            R.drawable.ic_dynamic_effect_7
        )
        // The same guard for the dynamic group, which also checks types. Either group can be
        // missing while the other is present, and that shifts every position after it.
        if (monacoTitles.size == 7 && types.size == 7) {
            var j = 0
            while (j < 7) {
                list.add(SpecialEffect(monacoTitles[j], effectIcons[j], types[j]))
                j++
            }
        }
        effects = list
        // Read once here and reused by every bind as the icon's corner radius.
        cornerRadius = context.resources.getDimension(R.dimen.filter_item_round_corner)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_item_effect, parent, false)
        val id = R.id.iv_effect
        // A missing iv_effect or tv_effect child stops inflation with a NullPointerException
        // naming the resource.
        val imageView = ViewBindings.findChildViewById<View>(view, R.id.iv_effect) as AppCompatImageView? ?: let {
            val resourceName = view.resources.getResourceName(id)
            val illegalStateException = NullPointerException(
                "Missing required view with ID: $resourceName"
            )
            throw illegalStateException
        }
        val id2 = R.id.tv_effect
        val marqueeTextView = ViewBindings.findChildViewById<View>(view, R.id.tv_effect) as MarqueeTextView? ?:let {
            val resourceName = view.resources.getResourceName(id2)
            val illegalStateException = NullPointerException(
                "Missing required view with ID: $resourceName"
            )
            throw illegalStateException
        }
        // The inflated root is cast to LinearLayout, so the item layout's root has to be one.
        val m = ItemHolder(view as LinearLayout, imageView, marqueeTextView)
        return EffectViewHolder(m)
    }

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        val effect = effects[position]
        with(holder.binding) {
            (extra as MarqueeTextView).text = effect.title
            // dontAnimate skips Glide's transition. The icon is center-cropped before
            // PartialRoundedCorners applies cornerRadius.
            Glide.with(context)
                .load(effect.drawableRes)
                .dontAnimate()
                .apply(RequestOptions.bitmapTransform(MultiTransformation(
                    CenterCrop(), PartialRoundedCorners(context, cornerRadius, false, false, false, false)
                ))).into(secondary as AppCompatImageView)
        }
    }

    override fun getItemCount(): Int {
        return effects.size
    }

    inner class EffectViewHolder(val binding: ItemHolder) : RecyclerView.ViewHolder(binding.primary as View)
}
