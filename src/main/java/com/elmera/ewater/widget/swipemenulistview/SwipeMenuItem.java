/*
 * Holds the look of one swipe-menu button: its background, width, title text, title colour and
 * title size. The setters are public, while the getters are package-private and are read inside
 * this package when a row's menu views are built.
 */
package com.elmera.ewater.widget.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a title on a background, the given width in pixels.
 */
public class SwipeMenuItem {

	private Drawable background;
	/**
	 * Width in pixels, used as the button's layout width; it stays 0 until set, which leaves the
	 * button with no width.
	 */
	private int width;
	private String title;
	private int titleColor = Color.WHITE;
	private int titleSize = 15;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	/** In sp. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	Drawable getBackground() {
		return background;
	}

	int getWidth() {
		return width;
	}

	String getTitle() {
		return title;
	}

	int getTitleColor() {
		return titleColor;
	}

	int getTitleSize() {
		return titleSize;
	}
}
