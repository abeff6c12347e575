/*
 * Immutable pair of a channel plugin's class name and whether its splash image is scaled, both
 * fixed at construction with no null or format check.
 */
package com.syroro.mangosdk;

/**
 * 渠道配置文件mango_channel.xml中的一个渠道。
 *
 */
public class ChannelInfo {
    private String name;
    private boolean scaleSplashImage;

    /**
     * @param name 渠道插件的类名（位于plugins包下）。
     * @param scaleSplashImage 是否缩放闪屏图片。
     */
    public ChannelInfo(String name, boolean scaleSplashImage) {
        this.name = name;
        this.scaleSplashImage = scaleSplashImage;
    }

    public String getName() {
        return name;
    }

    public boolean isScaleSplashImage() {
        return scaleSplashImage;
    }
}
