/*
 * Stand-in for the Motorola vendor API class com.motorola.extensions.ScalableJPGImage (a picture
 * decoded straight to a wanted size on Motorola phones), which no registry serves. It decodes the
 * data with the MIDP Image.createImage, keeps the original dimensions, and scales the decoded
 * picture to the wanted size by nearest neighbour through getRGB / createRGBImage.
 */
package com.motorola.extensions;

import javax.microedition.lcdui.Image;

public class ScalableJPGImage
{
	private final int origWidth;
	private final int origHeight;
	private final Image image;

	private ScalableJPGImage(int origWidth, int origHeight, Image image)
	{
		this.origWidth = origWidth;
		this.origHeight = origHeight;
		this.image = image;
	}

	/**
	 * Decodes length bytes of data from offset and scales the picture to width x height.
	 * Returns null when the data is no picture; throws IllegalArgumentException when a size is
	 * below 1.
	 */
	public static ScalableJPGImage createImage(byte[] data, int offset, int length, int width, int height)
	{
		if (width < 1 || height < 1)
		{
			throw new IllegalArgumentException("size " + width + "x" + height);
		}

		Image source;
		try
		{
			source = Image.createImage(data, offset, length);
		}
		catch (IllegalArgumentException e)
		{
			// data that is no picture gives null, as the caller expects
			return null;
		}
		int sw = source.getWidth();
		int sh = source.getHeight();

		if (sw == width && sh == height)
		{
			return new ScalableJPGImage(sw, sh, source);
		}

		int[] src = new int[sw * sh];
		source.getRGB(src, 0, sw, 0, 0, sw, sh);
		source = null;

		int[] dst = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			int row = (y * sh / height) * sw;
			for (int x = 0; x < width; x++)
			{
				dst[y * width + x] = src[row + x * sw / width];
			}
		}
		src = null;

		return new ScalableJPGImage(sw, sh, Image.createRGBImage(dst, width, height, true));
	}

	public int getOrigWidth()
	{
		return origWidth;
	}

	public int getOrigHeight()
	{
		return origHeight;
	}

	/** The decoded picture at the size asked for. */
	public Image getImage()
	{
		return image;
	}
}
