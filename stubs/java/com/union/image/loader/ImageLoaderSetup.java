/*
 * Stand-in for the outside SDK's image-loader set-up, which can't be had: it hands on to
 * Universal Image Loader with the default configuration for the given context.
 */
package com.union.image.loader;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderSetup {

	public static void init(Context context) {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
}
