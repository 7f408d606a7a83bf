/*
 * Gives static helper methods that each make one call on an Android or Material view, on a Glide
 * fragment, or set one field of BitmapFactory.Options. Each helper passes its arguments through
 * unchanged and returns the callee's result when there is one. No state is kept, so the helpers
 * can be called in any order.
 */
package com.bumptech.glide.util;

import android.animation.StateListAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.manager.RequestManagerFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * The class is final with only static members, so callers use it through the class name rather
 * than through instances.
 */
public final class LogTime$$ExternalSyntheticApiModelOutline0 {
    /**
     * A null receiver here, or in any helper below, throws NullPointerException, because no
     * argument is checked.
     */
    public static float getTranslationZ(FloatingActionButton floatingActionButton) {
        return floatingActionButton.getTranslationZ();
    }

    public static int getMinHeight(Chip chip) {
        return chip.getMinHeight();
    }

    public static int getLayoutDirection(ShapeableImageView shapeableImageView) {
        return shapeableImageView.getLayoutDirection();
    }

    public static Fragment getParentFragment(RequestManagerFragment requestManagerFragment) {
        return requestManagerFragment.getParentFragment();
    }

    /**
     * BitmapFactory also writes outConfig while decoding, so a later decode with the same options
     * object can overwrite the value set here.
     */
    public static void setOutConfig(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }

    /**
     * This is an input field: it asks the decoder for a colour space before decoding, while the
     * out fields below report results.
     */
    public static void setInPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void announceForAccessibility(RecyclerView recyclerView, CharSequence charSequence) {
        recyclerView.announceForAccessibility(charSequence);
    }

    /**
     * All six trailing arguments reach ViewPager2 in the same order, including the two int style
     * values.
     */
    public static void saveAttributeDataForStyleable(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static void setKeyboardNavigationCluster(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    public static void setClipToOutline(MaterialCardView materialCardView, boolean z) {
        materialCardView.setClipToOutline(z);
    }

    public static void invalidateOutline(Chip chip) {
        chip.invalidateOutline();
    }

    /**
     * Chip and ShapeableImageView each have their own setOutlineProvider overload, chosen by the
     * static type of the first argument.
     */
    public static void setOutlineProvider(Chip chip, ViewOutlineProvider viewOutlineProvider) {
        chip.setOutlineProvider(viewOutlineProvider);
    }

    public static void setStateListAnimator(FloatingActionButton floatingActionButton, StateListAnimator stateListAnimator) {
        floatingActionButton.setStateListAnimator(stateListAnimator);
    }

    public static void setOutlineProvider(ShapeableImageView shapeableImageView, ViewOutlineProvider viewOutlineProvider) {
        shapeableImageView.setOutlineProvider(viewOutlineProvider);
    }

    public static float getElevation(FloatingActionButton floatingActionButton) {
        return floatingActionButton.getElevation();
    }

    public static int getMinWidth(Chip chip) {
        return chip.getMinWidth();
    }

    /**
     * As with outConfig, a decode using these options may replace this value.
     */
    public static void setOutColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }

    /**
     * The boolean is passed as given, with no default applied.
     */
    public static void setTouchscreenBlocksFocus(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setTouchscreenBlocksFocus(z);
    }
}
