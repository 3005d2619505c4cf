/*
 * Defines the crop aspect presets offered in the editor, each pairing a width:height pair with a
 * title string and an unselected and a selected icon drawable. Free and Origin carry 0:0 rather
 * than a real ratio, so code using ratio() has to handle those two apart from the others.
 */
package com.fenvaro.photos.imageprocs;

import videoeditor.trimmer.videoeffects.glitch.R;

public enum CropRatio {
    Free(0, 0, R.string.imgprocs_cropFree,
            R.drawable.ic_radio_free, R.drawable.ic_radio_free_on),
    Origin(0, 0, R.string.imgprocs_cropOrigin,
            R.drawable.ic_radio_photo, R.drawable.ic_radio_photo_on),
    OneToTwo(1, 2, R.string.imgprocs_crop12,
            R.drawable.ic_corp_1_2, R.drawable.ic_corp_1_2_on),
    TwoToOne(2, 1, R.string.imgprocs_crop21,
            R.drawable.ic_corp_2_1, R.drawable.ic_corp_2_1_on),
    OneToOne(1, 1, R.string.imgprocs_cropSquare,
            R.drawable.ic_radio_1_1, R.drawable.ic_radio_1_1_on),
    TwoToThree(2, 3, R.string.imgprocs_crop23,
            R.drawable.ic_radio_2_3, R.drawable.ic_radio_2_3_on),
    ThreeToTwo(3, 2, R.string.imgprocs_crop32,
            R.drawable.ic_radio_3_2, R.drawable.ic_radio_3_2_on),
    ThreeToFour(3, 4, R.string.imgprocs_crop34,
            R.drawable.ic_radio_3_4, R.drawable.ic_radio_3_4_on),
    FourToThree(4, 3, R.string.imgprocs_crop43,
            R.drawable.ic_radio_4_3, R.drawable.ic_radio_4_3_on),
    FourToFive(4, 5, R.string.imgprocs_crop45,
            R.drawable.ic_radio_4_5, R.drawable.ic_radio_4_5_on),
    FiveToFour(5, 4, R.string.imgprocs_crop54,
            R.drawable.ic_radio_5_4, R.drawable.ic_radio_5_4_on),
    NineToSixteen(9, 16, R.string.imgprocs_crop916,
            R.drawable.ic_radio_9_16, R.drawable.ic_radio_9_16_on),
    SixteenToNine(16, 9, R.string.imgprocs_crop169,
            R.drawable.ic_radio_16_9, R.drawable.ic_radio_16_9_on);


    public final int width;
    public final int height;

    /**
     * Multiplying by 1.0f before dividing forces float division, so TwoToThree gives 2 * 1.0f / 3
     * ≈ 0.667 rather than 0, and SixteenToNine gives ≈ 1.778; for Free and Origin it computes 0.0f
     * / 0, which yields NaN, not an exception.
     */
    public float ratio() {
        return width * 1.0f / height;
    }

    public final int resTitleId;
    public final int resIconId;
    /**
     * Unlike the other resource ids this one is not final, and since each enum constant is a
     * single shared instance, assigning it changes the selected icon everywhere that constant is
     * used.
     */
    public int resSelectIconId;

    CropRatio(final int width,
              final int height,
              final int resTitleId,
              final int resIconId,
              final int selectIconId) {
        this.width = width;
        this.height = height;
        this.resTitleId = resTitleId;
        this.resIconId = resIconId;
        this.resSelectIconId = selectIconId;
    }
}
