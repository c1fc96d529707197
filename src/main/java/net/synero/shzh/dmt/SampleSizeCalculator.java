/*
 * Picks a BitmapFactory sample size that shrinks a bitmap to about 16384 pixels or fewer.
 */
package net.synero.shzh.dmt;

import android.graphics.BitmapFactory;

public final class SampleSizeCalculator {
	public static int calculateInSampleSize(BitmapFactory.Options paramOptions) {
		int j = (int) Math.ceil(Math
				.sqrt((double) paramOptions.outWidth * paramOptions.outHeight / 16384.0D));
		int i;
		// For example, 1024x768 gives 7, which rounds up to the power of two 8. Above 8, the value
		// rounds up to a multiple of 8, so 10 gives 16.
		if (j <= 8) {
			for (i = 1; i < j; i <<= 1)
				;
			return i;
		}
		return 8 * ((j + 7) / 8);
	}
}
