/*
 * Turns BufferedImages into PNG byte arrays and back. Full-colour and indexed encodes go through
 * PngEncoder, while the monochrome path builds a 1-bit indexed PNG with PNGJ. In that path,
 * getMonochromePngWriter sets up a writer with a two-entry black/white palette, and one of three
 * row writers fills each scanline with palette index 0 or 1. Which writer runs depends on the
 * image type or on a luminosity threshold, and end() then completes the stream.
 * convertToMonochromePng keeps whichever of the original and converted bytes is smaller, and the
 * resize path decodes from disk, scales with bilinear interpolation and re-encodes as PNG through
 * ImageIO.
 */
package com.selsavio.cordage.util;

import ar.com.hjg.pngj.FilterType;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;
import ar.com.hjg.pngj.chunks.PngChunkPLTE;

import com.google.common.base.Preconditions;
import com.objectplanet.image.PngEncoder;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoreImageUtil {
	public static @NotNull	byte[] encodeIndexedPng(@NotNull BufferedImage im) throws AssertionError {
		// Start time, later handed to CoreUtil.multiTock together with a description that includes
		// the encoded size.
		long t = System.currentTimeMillis();

		// Color mode 3 (indexed), compression level 9
		final PngEncoder encoder = new PngEncoder(3, 9);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			encoder.encode(im, out);
		}
		catch (IOException e) {
			// The stream is in memory, so an encoder IOException is rethrown unchecked and callers
			// need no throws clause.
			throw new RuntimeException("Unable to encode image.", e);
		}
		final byte[] r = out.toByteArray();

		CoreUtil.multiTock(t,
			"Encode " + im.getWidth() + " x " + im.getHeight() + " to PNG (" + r.length + " bytes)");
		return r;
	}

	public static BufferedImage getBufferedImage(final byte[] imageContents) {
		try {
			// ImageIO.read returns null, not an exception, when no registered reader recognizes
			// the bytes, and that null is returned as is; IOException is wrapped in a
			// RuntimeException.
			return ImageIO.read(new ByteArrayInputStream(imageContents));
		}
		catch (IOException e) {
			throw new RuntimeException("Unable to load image.", e);
		}
	}

	/**
	 * Same flow as encodeIndexedPng, but with color mode 2 instead of 3 and without timing.
	 */
	public static byte[] encodePng(BufferedImage inputImage) {
		// Color mode 2, compression level 9
		final PngEncoder encoder = new PngEncoder(2, 9);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			encoder.encode(inputImage, out);
		}
		catch (IOException e) {
			throw new RuntimeException("Unable to encode image.", e);
		}
		return out.toByteArray();
	}

	/**
	 * Prepare a PNGWriter with correct settings and return it. Used by any
	 * functions that translate a BufferedImage to a monochrome PNG.
	 */
	protected static PngWriter getMonochromePngWriter(final ByteArrayOutputStream os,
			final ImageInfo imageInfo) {
		final PngWriter pngWriter = new PngWriter(os, imageInfo);
		pngWriter.setCompLevel(9);
		pngWriter.setFilterType(FilterType.FILTER_NONE);
		final PngChunkPLTE palette = new PngChunkPLTE(imageInfo);
		// Index 0 is black and index 1 is white, so every row writer below emits 0 for dark pixels
		// and 1 for light ones.
		palette.setNentries(2);
		palette.setEntry(0, 0, 0, 0);
		palette.setEntry(1, 255, 255, 255);
		// The palette is queued on the writer's metadata so it goes out ahead of the pixel rows;
		// rows must therefore be written only after this setup.
		pngWriter.getMetadata().queueChunk(palette);
		return pngWriter;
	}

	/**
	 * Fast path for TYPE_BYTE_BINARY that reads packed bits straight from the data buffer instead
	 * of calling getRGB per pixel. Each raw bit becomes the output palette index, so bit 0 is
	 * written as black and bit 1 as white, whatever the source color model says.
	 */
	protected static void writeByteBinaryBufferedImageToPngWriter(final @NotNull BufferedImage im,
			final @NotNull ImageInfo imageInfo, final @NotNull PngWriter pngWriter) {
		Preconditions.checkArgument(BufferedImage.TYPE_BYTE_BINARY == im.getType(),
			"Unsupported image type format " + im.getType());
		final DataBufferByte db = (DataBufferByte) im.getRaster().getDataBuffer();
		final MultiPixelPackedSampleModel sampleModel = (MultiPixelPackedSampleModel) im
				.getSampleModel();

		// Create reusable image line
		final ImageLineInt line = new ImageLineInt(imageInfo);
		// Copy scanline
		for (int row = 0; row < imageInfo.rows; ++row) {
			// Array index of the first byte of this row, taken from the sample model so that the
			// row stride it defines is respected.
			int elem = sampleModel.getOffset(0, row);
			for (int col = 0; col < imageInfo.cols; ++col) {
				// Pixels are packed eight per byte, leftmost pixel in the high bit: for col 10 the
				// byte is elem + 1 and the shift is 7 - 2 = 5.
				line.getScanline()[col] = (db.getElem(elem + col / 8) >> (7 - col % 8)) & 1;
			}
			// Write row
			pngWriter.writeRow(line, row);
		}
	}

	/**
	 * Fast path for TYPE_BYTE_INDEXED, reading one palette index per byte. A pixel becomes 0
	 * (black) only when its index equals the first palette entry whose RGB is 0x000000; every
	 * other pixel becomes 1.
	 */
	protected static void writeByteIndexedBufferedImageToPngWriter(final @NotNull BufferedImage im,
			final @NotNull ImageInfo imageInfo, final @NotNull PngWriter pngWriter) {
		Preconditions.checkArgument(im.getType() == BufferedImage.TYPE_BYTE_INDEXED,
			"Unsupported image type format " + im.getType());
		final DataBufferByte db = (DataBufferByte) im.getRaster().getDataBuffer();
		final PixelInterleavedSampleModel sampleModel = (PixelInterleavedSampleModel) im
				.getSampleModel();
		final IndexColorModel colorModel = (IndexColorModel) im.getColorModel();
		// Falls back to index 0 when no palette entry is pure black; alpha is masked off in the
		// test.
		int blackIndex = 0;
		for (int i = 0; i < colorModel.getMapSize(); ++i) {
			if ((colorModel.getRGB(i) & 0xFFFFFF) == 0) {
				blackIndex = i;
				break;
			}
		}
		// Create reusable image line
		final ImageLineInt line = new ImageLineInt(imageInfo);
		// Copy scanline, packing 8 pixels per byte
		for (int row = 0; row < imageInfo.rows; ++row) {
			// elem then advances by one byte per pixel along the row.
			int elem = sampleModel.getOffset(0, row);
			// Walks the row in ceil(cols / 8) groups of eight, so 10 columns give 2 groups.
			for (int col = 0; col < (imageInfo.cols + 7) / 8; ++col) {
				byte v = 0;
				for (int j = 7; j >= 0; --j) {
					// Stops at the last real column in a partial group: with 10 columns, the
					// second group reads only pixels 8 and 9 (j = 7 and j = 6).
					if (col * 8 + 7 - j >= imageInfo.cols) {
						break;
					}
					final int px = db.getElem(elem++);
					if (px != blackIndex) {
						// Bit j holds pixel col * 8 + 7 - j. Since v is a byte, setting bit 7
						// makes it negative, but the & 1 below still extracts each bit correctly.
						v |= 1 << j;
					}
				}
				// Unpacks the byte back into one index per scanline entry, again bounded by cols.
				for (int j = 0; j < 8 && col * 8 + j < imageInfo.cols; ++j)
					line.getScanline()[col * 8 + j] = (v >> (7 - j)) & 1;
			}
			// Write row
			pngWriter.writeRow(line, row);
		}
	}

	/**
	 * General path using getRGB, which converts each pixel through the image's color model. Alpha
	 * is masked off and only an exact 0x000000 becomes black, so 0x010000 is written as white.
	 */
	protected static void writeAnyBufferedImageToPngWriter(final @NotNull BufferedImage im,
			final @NotNull ImageInfo imageInfo, final @NotNull PngWriter pngWriter) {
		// TYPE_BYTE_INDEXED is rejected here with IllegalArgumentException, so indexed images must
		// take the fast path.
		Preconditions.checkArgument(im.getType() != BufferedImage.TYPE_BYTE_INDEXED,
			"Unsupported image type format " + im.getType());
		int px;
		final ImageLineInt line = new ImageLineInt(imageInfo);
		for (int y = 0; y < imageInfo.rows; ++y) {
			for (int x = 0; x < imageInfo.cols; ++x) {
				px = im.getRGB(x, y) & 0xFFFFFF;
				line.getScanline()[x] = (px) > 0 ? (1) : (0);
			}
			pngWriter.writeRow(line, y);
		}
	}

	/**
	 * Build and return a compact monochrome PNG image from the supplied
	 * BufferedImage.
	 * 
	 * @param im
	 *            BufferedImage to translate to PNG
	 * @return byte array contents of the monochrome PNG
	 */
	public static @NotNull
	byte[] encodeCompactMonochromePng(@NotNull BufferedImage im) {

		final int type = im.getType();

		// Width by height, bit depth 1, no alpha, not grayscale, indexed: a palette PNG whose
		// samples are the 0/1 indices.
		final ImageInfo imageInfo = new ImageInfo(im.getWidth(), im.getHeight(), 1, false, false,
				true);

		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final PngWriter pngWriter = getMonochromePngWriter(os, imageInfo);

		// Use fast method for pure binary images
		if (type == BufferedImage.TYPE_BYTE_BINARY)
			writeByteBinaryBufferedImageToPngWriter(im, imageInfo, pngWriter);
		// Use fast method for indexed images
		else if (type == BufferedImage.TYPE_BYTE_INDEXED)
			writeByteIndexedBufferedImageToPngWriter(im, imageInfo, pngWriter);
		// Any image type
		else
			writeAnyBufferedImageToPngWriter(im, imageInfo, pngWriter);

		// end() finishes the PNG stream; reading os before this call would give incomplete data.
		pngWriter.end();

		return os.toByteArray();
	}

	/**
	 * Weighted sum of the RGB channels with alpha ignored. The weights total 0.99, so white scores
	 * 252.45 and pure green 0x00FF00 scores 181.05.
	 */
	public static double rgbToLuminosity(final int rgb) {
		final int red = (rgb >>> 16) & 0xFF;
		final int green = (rgb >>> 8) & 0xFF;
		final int blue = (rgb >>> 0) & 0xFF;

		return 0.21 * red + 0.71 * green + 0.07 * blue;
	}

	/**
	 * A pixel is white (1) only when its luminosity is strictly above grayscaleThreshold. With a
	 * threshold of 128, gray 0x808080 scores 126.72 and is written black; any threshold of 253 or
	 * more turns every pixel black.
	 */
	protected static void writeAnyBufferedImageToPngWriter(final @NotNull BufferedImage im,
			final @NotNull ImageInfo imageInfo, final @NotNull PngWriter pngWriter,
			final int grayscaleThreshold) {
		Preconditions.checkArgument(im.getType() != BufferedImage.TYPE_BYTE_INDEXED,
			"Unsupported image type format " + im.getType());
		double grayscalePixel;
		int px;
		final ImageLineInt line = new ImageLineInt(imageInfo);
		for (int y = 0; y < imageInfo.rows; ++y) {
			for (int x = 0; x < imageInfo.cols; ++x) {
				px = im.getRGB(x, y);
				grayscalePixel = rgbToLuminosity(px);
				line.getScanline()[x] = (grayscalePixel) > grayscaleThreshold ? (1) : (0);
			}
			pngWriter.writeRow(line, y);
		}
	}

	/**
	 * Always takes the luminosity threshold path regardless of image type, so TYPE_BYTE_INDEXED
	 * input fails that path's precondition with IllegalArgumentException.
	 */
	public static byte[] encodeCompactMonochromePngWithGrayscaleThreshold(
			final @NotNull BufferedImage im, final int threshold) {

		im.getType();

		final ImageInfo imageInfo = new ImageInfo(im.getWidth(), im.getHeight(), 1, false, false,
				true);

		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final PngWriter pngWriter = getMonochromePngWriter(os, imageInfo);

		writeAnyBufferedImageToPngWriter(im, imageInfo, pngWriter, threshold);

		pngWriter.end();

		return os.toByteArray();
	}

	/**
	 * Convert an image to monochrome PNG format. The input is returned
	 * unchanged if the converted image would be larger.
	 * 
	 * @param input
	 *            input image as a byte array.
	 * @return converted image as byte array.
	 */
	public static byte[] convertToMonochromePng(final @NotNull byte[] input) {
		long t = System.currentTimeMillis();
		final BufferedImage inputImage = getBufferedImage(input);
		byte[] r = encodeCompactMonochromePng(inputImage);
		CoreUtil.multiTock(t,
			"Encode " + inputImage.getWidth() + " x " + inputImage.getHeight()
					+ " image to monochrome PNG (" + input.length + " -> " + r.length + " bytes)");
		// Keeps the smaller result; when the lengths are equal the converted bytes are returned.
		// The log line reports both sizes.
		if (r.length > input.length)
			return input;
		return r;
	}

	public static String convertToMonochromePng64BaseEncoded(String base64encodedImage) {
		// Decodes the Base64 text, converts it and re-encodes the result; when the PNG would be
		// larger, the original bytes come back re-encoded.
		return Base64.base64Encode(convertToMonochromePng(Base64.base64Decode(base64encodedImage)));
	}

	/**
	 * Read and resize the image to fit within a given width and height
	 * 
	 * @param path
	 *            to the image file
	 * @param maximumWidth
	 *            to be fit
	 * @param maximumHeight
	 *            to be fit
	 * @return scaled image to fit within given dimensions
	 */
	public static @Nullable
	byte[] readAndResizeImageFromDisk(final @NotNull String path, final int maximumWidth,
			final int maximumHeight) throws IOException {
		// ImageIO.read throws IOException when the file cannot be read and returns null when no
		// reader recognizes its format; that null is passed on to the caller.
		final BufferedImage image = ImageIO.read(new File(path));
		if (image == null)
			return null;
		// Width is tried first, and scaling to maximumWidth is used only if the proportional
		// height fits. For example, 2000 x 1000 into 800 x 600 gives 800 x 400, with the int cast
		// truncating any fraction.
		if (image.getWidth() > maximumWidth) {
			// maintain aspect ratio. ie:(canvasWidth/shrunkWidth) =
			// (canvasHeight/shrunkHeight)
			final int newHeight = (int) (maximumWidth * (image.getHeight() * 1.0 / image.getWidth()));
			if (newHeight <= maximumHeight)
				return scaleImageTo(image, maximumWidth, newHeight);
		}
		// Reached when the image is too tall, or too wide with a height that would still overflow.
		// For example, 1000 x 2000 into 800 x 600 gives newHeight 1600 above, then 600 * 0.5 =
		// 300, so the result is 300 x 600.
		if (image.getHeight() > maximumHeight) {
			// maintain aspect ratio. ie:(canvasWidth/shrunkWidth) =
			// (canvasHeight/shrunkHeight)
			final int newWidth = (int) (maximumHeight * (image.getWidth() * 1.0 / image.getHeight()));
			return scaleImageTo(image, newWidth, maximumHeight);
		}
		// Images already within bounds are still re-encoded as PNG rather than returned as the
		// file's bytes.
		return imageToByteArray(image);
	}

	public static @NotNull
	byte[] scaleImageTo(final @NotNull BufferedImage originalImage, final int newWidth,
			final int newHeight) throws IOException {
		// TYPE_CUSTOM cannot be passed to the BufferedImage constructor, so such images are drawn
		// into TYPE_INT_ARGB. Other types keep their type but get that type's default color model
		// rather than the source's.
		final BufferedImage newImage = new BufferedImage(newWidth, newHeight,
				originalImage.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB
						: originalImage.getType());
		final Graphics2D g = newImage.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
			RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Drawing the whole source rectangle into the whole destination rectangle is what performs
		// the scaling.
		g.drawImage(originalImage,
			// destination coordinates
			0, 0, newWidth, newHeight,
			// source coordinates
			0, 0, originalImage.getWidth(), originalImage.getHeight(), null);
		// Releases the Graphics2D before the image is encoded.
		g.dispose();
		return imageToByteArray(newImage);
	}

	/**
	 * Encodes in memory with ImageIO's PNG writer; the resize paths use it for both scaled and
	 * unscaled output.
	 */
	public static @NotNull
	byte[] imageToByteArray(final @NotNull BufferedImage image) throws IOException {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(image, "PNG", bos);
		return bos.toByteArray();
	}
}
