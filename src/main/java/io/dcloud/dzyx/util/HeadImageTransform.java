package io.dcloud.dzyx.util;

/**
 * Picasso圆形头像, same drawing as CircleTransform under its own cache key.
 */
public class HeadImageTransform extends CircleTransform {

	@Override
	public String key() {
		return "headImage";
	}

}
