package com.ixterix.read.listener;

/**
 * Tap on a banner page; position indexes the list given to Banner.setImages (0-based).
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
