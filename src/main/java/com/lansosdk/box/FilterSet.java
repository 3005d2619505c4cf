/*
 * Holds nine image adjustments as a fixed chain of LayerFilters and turns each slider value from 0
 * to 2 into its filter's parameter, with 1 meaning the filter is switched off. Each setter stores
 * the raw value for its getter. It then either disables the filter (value exactly 1), or enables
 * it and writes a value that moves toward the filter's default below 1 and toward its maximum
 * above 1. For every adjustment except grain, a value outside 0..2 leaves the filter unchanged.
 * render passes a texture id through the chain in list order, with each filter's output feeding
 * the next, and release frees every filter.
 */
package com.lansosdk.box;

import android.content.Context;

import filters.BlurFilter;
import filters.ContrastFilter;
import filters.GrainFilter;
import filters.HighlightFilter;
import filters.SaturationFilter;
import filters.ScalarFilter;
import filters.TemperatureFilter;
import filters.VignetteFilter;

import java.util.ArrayList;
import java.util.List;

public final class FilterSet{

    /**
     * The constructor fixes the order, which is also the render order: brightness, contrast,
     * saturation, temperature, vignette, highlight, blur, grain, hue.
     */
    public List<LayerFilter> layers = new ArrayList<LayerFilter>();

    /**
     * Raw slider values, with 1 as neutral. Each getter returns the stored value even when the
     * setter ignored it because it was out of range.
     */
    private float brightness = 1.0f;
    private float contrast = 1.0f;
    private float saturation = 1.0f;
    private float temperature = 1.0f;
    private float vignette = 1.0f;
    private float highlight = 1.0f;
    private float blur = 1.0f;
    private float grain = 1.0f;
    private float hue = 1.0f;

    private ScalarFilter brightnessFilter ;
    private ContrastFilter contrastFilter ;
    private SaturationFilter saturationFilter ;
    private TemperatureFilter temperatureFilter ;
    private VignetteFilter vignetteFilter ;
    private HighlightFilter highlightFilter ;
    private GrainFilter grainFilter ;
    private ScalarFilter hueFilter ;
    private BlurFilter blurFilter ;

    public FilterSet(Context ctx){

        brightnessFilter = new ScalarFilter(0.0f);
        contrastFilter = new ContrastFilter(1.2f);
        saturationFilter = new SaturationFilter(1.0f);
        temperatureFilter = new TemperatureFilter(5000.0f,0.0f);
        vignetteFilter = new VignetteFilter();
        highlightFilter = new HighlightFilter(1.0f);
        grainFilter = new GrainFilter();
        hueFilter = new ScalarFilter(0.0f);
        blurFilter = new BlurFilter();

        // Every filter starts disabled, which matches the neutral 1.0 stored in each field.
        brightnessFilter.disableFilter = true;
        contrastFilter.disableFilter = true;
        saturationFilter.disableFilter = true;
        temperatureFilter.disableFilter = true;
        vignetteFilter.disableFilter = true;
        highlightFilter.disableFilter = true;
        grainFilter.disableFilter = true;
        hueFilter.disableFilter = true;
        blurFilter.disableFilter=true;

        // Blur is placed before grain here, unlike the order the fields are declared in.
        layers.add(new LayerFilter(ctx,brightnessFilter));
        layers.add(new LayerFilter(ctx,contrastFilter));
        layers.add(new LayerFilter(ctx,saturationFilter));
        layers.add(new LayerFilter(ctx,temperatureFilter));
        layers.add(new LayerFilter(ctx,vignetteFilter));
        layers.add(new LayerFilter(ctx,highlightFilter));
        layers.add(new LayerFilter(ctx,blurFilter));
        layers.add(new LayerFilter(ctx,grainFilter));
        layers.add(new LayerFilter(ctx,hueFilter));

    }

    public final void setBlur(float value)
    {
        blur = value;
        // Exactly 1 disables the filter. Values below 1 and from above 1 up to 2 go through
        // MathUtils.interpolate with the filter's default or maximum. Anything else changes only
        // the stored field.
        if(blur == 1.0f) {
            blurFilter.disableFilter = true;
        }
        else if(blur < 1.0f && blur >= 0)
        {
            float newValue = util.MathUtils.interpolate(0, blurFilter.defaultValue, value, blurFilter.defaultValue);
            blurFilter.setFloat(blurFilter.valueLocation, newValue);
            blurFilter.disableFilter = false;
        }
        else if(blur > 1.0f && (blur<=2.0f))
        {
            float newValue = util.MathUtils.interpolate(blurFilter.maxValue, 0.0f, value-1.0f, 0);
            blurFilter.setFloat(blurFilter.valueLocation, newValue);
            blurFilter.disableFilter = false;
        }
    }

    public final float getBrightness()
    {
        return  brightness;
    }
    public final void setBrightness(float value)
    {
        brightness = value;
        if(brightness == 1.0f) {
            brightnessFilter.disableFilter = true;
        }
        else if(brightness < 1.0 && brightness>=0)
        {
            // Below 1 the result is default*(1-b). For example, 0 gives the full default, 0.5
            // gives half of it, and values close to 1 give nearly 0.
            brightnessFilter.setValue((0-brightnessFilter.defaultValue)* brightness+brightnessFilter.defaultValue);
            brightnessFilter.disableFilter = false;
        }
        else if(brightness > 1.0f && (brightness<=2.0f))
        {
            // Above 1 the result is maxValue*(b-1). For example, 1.5 gives half of maxValue and 2
            // gives all of it.
            brightnessFilter.setValue(0+(brightnessFilter.maxValue-0)*(brightness-1.0f));
            brightnessFilter.disableFilter = false;
        }

    }

    public final float getContrast()
    {
        return contrast;
    }
    public final void setContrast(float value)
    {
        contrast = value;
        if(contrast == 1.0f)
        {
            contrastFilter.disableFilter = true;
        }
        else if(contrast < 1.0 && contrast >= 0)
        {
            // Below 1 the result is default*c. For example, 0.5 gives half the default and 0 gives
            // 0.
            contrastFilter.setValue(0+ (contrastFilter.defaultValue-0)*contrast);
            contrastFilter.disableFilter = false;
        }
        else if(contrast > 1.0f && (contrast<=2.0f))
        {
            // Above 1 the result rises from the default toward the maximum. For example, 1.5 gives
            // default + (max-default)/2.
            contrastFilter.setValue(contrastFilter.defaultValue+(contrastFilter.maxValue-contrastFilter.defaultValue)*(contrast-1.0f));
            contrastFilter.disableFilter = false;
        }

    }


    public final float getSaturation()
    {
        return  saturation;
    }
    public final void setSaturation(float value)
    {
        saturation = value;
        if(saturation == 1.0f)
        {
            saturationFilter.disableFilter = true;
        }
        else if(saturation < 1.0 && saturation>=0)
        {
            // Uses the same mapping as contrast, with the saturation filter's own default and
            // maximum.
            saturationFilter.setValue(0+(saturationFilter.defaultValue-0)*saturation);
            saturationFilter.disableFilter = false;
        }
        else if(saturation > 1.0f && (saturation<=2.0f))
        {
            saturationFilter.setValue(saturationFilter.defaultValue+(saturationFilter.maxValue-saturationFilter.defaultValue)*(saturation-1.0f));
            saturationFilter.disableFilter = false;
        }

    }


    public final float getTemperature()
    {
        return  temperature;
    }
    public final void setTemperature(float value)
    {
        temperature = value ;
        if(temperature == 1.0f)
        {
            temperatureFilter.disableFilter = true;
        }
        else if(temperature < 1.0 && temperature>=0)
        {
            // Uses the same mapping as contrast, with the temperature filter's default and
            // maximum.
            temperatureFilter.setValue(0+(temperatureFilter.defaultValue-0)*temperature);
            temperatureFilter.disableFilter = false;
        }
        else if(temperature > 1.0f && (temperature<=2.0f))
        {
            temperatureFilter.setValue(temperatureFilter.defaultValue+(temperatureFilter.maxValue-temperatureFilter.defaultValue)*(temperature-1.0f));
            temperatureFilter.disableFilter = false;
        }

    }

    public final float getVignette()
    {
        return vignette;
    }
    public final void setVignette(float value)
    {
        vignette = value;
        if(vignette == 1.0f)
        {
            vignetteFilter.disableFilter = true;
        }
        else if(vignette < 1.0 && vignette>=0)
        {
            // 取值范围来自高光滤镜.
            vignetteFilter.setValue((0-highlightFilter.defaultValue)*vignette+highlightFilter.defaultValue);
            vignetteFilter.disableFilter = false;
        }
        else if(vignette > 1.0f && (vignette<=2.0f))
        {
            // Above 1 the value is also scaled by the highlight filter's maxValue. For example,
            // 1.5 gives half of it.
            vignetteFilter.setValue(0 +(highlightFilter.maxValue-0)*(vignette-1.0f));
            vignetteFilter.disableFilter = false;
        }

    }

    public final float getHighlight()
    {
        return  highlight;
    }
    public final void setHighlight(float value)
    {

        highlight = value;
        if(highlight == 1.0f)
        {
            highlightFilter.disableFilter = true;
        }
        else if(highlight < 1.0 && highlight>=0)
        {
            // Uses the same mapping as brightness: default*(1-h) below 1 and maxValue*(h-1) above
            // 1.
            highlightFilter.setValue((0-highlightFilter.defaultValue)*highlight+highlightFilter.defaultValue);
            highlightFilter.disableFilter = false;
        }
        else if(highlight > 1.0f && (highlight<=2.0f))
        {
            highlightFilter.setValue(0+(highlightFilter.maxValue-0)*(highlight-1.0f));
            highlightFilter.disableFilter = false;
        }
    }

    public final float getBlur()
    {
        return blur;
    }

    public final float getGrain()
    {
        return grain;
    }
    public final void setGrain(float value)
    {
        grain = value;
        // Any value other than exactly 1 enables grain, including a negative value or one above 2.
        if(grain == 1.0f)
        {
            grainFilter.disableFilter = true;
        }
        else
        {
            // Truncates the value to two decimals. For example, 0.567 becomes (int)56.7 = 56,
            // giving 0.56.
            grainFilter.setValue(0+1.0f*(int)(grain*100)/100.0f);
            grainFilter.disableFilter = false;
        }

    }

    public final float getHue()
    {
        return  hue;
    }

    public final void setHue(float value)
    {
        hue = value;
        if(hue == 1.0f)
        {
            hueFilter.disableFilter = true;
        }
        else if(hue < 1.0 && hue >= 0)
        {
            // Below 1 the result is default*(1-(0.8+0.03h)). For example, 0 gives 0.2*default and
            // 0.5 gives 0.185*default.
            hueFilter.setValue((0-hueFilter.defaultValue)*(0.8f+ 0.03f*hue)+hueFilter.defaultValue);
            hueFilter.disableFilter = false;
        }
        else if(hue > 1.0f && (hue <=2.0f))
        {
            // This reduces to maxValue*0.03*hue. For example, 1.5 gives 0.045*maxValue and 2 gives
            // 0.06*maxValue.
            hueFilter.setValue(0+(hueFilter.maxValue-0)*(1.0f+0.03f*hue-1));
            hueFilter.disableFilter = false;
        }

    }

    public final int render(int width, int height, int texutreId, long us){
        int rendered=texutreId;
        // Each filter receives the texture id returned by the one before it, and the last id is
        // returned. Must not run after release, because layers is then null.
        for(LayerFilter filter : layers) {
            rendered = filter.render(width,height,rendered,us);
        }
        return rendered;
    }

    public final void release(){
        // The null check makes a second call do nothing.
        if (layers != null) {
            for (LayerFilter filter : layers) {
                filter.release();
            }
            layers.clear();
            layers = null;
        }
    }
}
