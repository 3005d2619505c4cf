package com.fenvaro.simplevideoplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ValueRadioButton extends  AppCompatRadioButton {

    public String value;

    public ValueRadioButton(Context context) {
        this(context,null);
    }

    public ValueRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public ValueRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 is the first attribute in R.styleable.ValueRadioButton. Value is null when attrs
        // is null or the attribute is unset. Read it before recycle(), because the array is
        // invalid after that.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValueRadioButton);
        value = a.getString(0);
        a.recycle();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
