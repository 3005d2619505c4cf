/*
 * Shows a ShopFragment and, when a sticker group is picked, opens StickerShowActivity for that
 * group.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import app.media.EffectItem;
import app.sticker.StickerGroupListener;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import sticker.shop.ShopFragment;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ShopActivity extends AppCompatActivity implements StickerGroupListener {

    @Override
    public void onGroupSelected(EffectItem group) {
        Intent intent = new Intent(this, StickerShowActivity.class);
        // The group is passed only as its groupName, under "key-group-name".
        intent.putExtra("key-group-name", group.groupName);
        this.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sticker_activity_shop);

        ShopFragment shopFragment = new ShopFragment();
        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        // replace runs on every create, including after recreation, so any fragment already in the
        // container gives way to a new ShopFragment.
        transaction.replace(R.id.edit_shop_frame_layout, shopFragment, null);
        transaction.commit();
    }


}
