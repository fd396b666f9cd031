package com.evnedor.android.views;

/**
 * The recycling adapter of flow/views under the name the player imports.
 */
public abstract class RecyclingPagerAdapter extends com.evnedor.android.flow.views.RecyclingPagerAdapter {
}
