package model;

import com.fenvaro.photos.imageprocs.CropRatio;

/** A row of the crop panel's ratio list: the icons to show (ratio) and the crop shape it sets (preset). */
public class RatioItem {
    public CropRatio ratio;
    public com.fenvaro.photos.imageprocs.crop.CropRatio preset;
}
