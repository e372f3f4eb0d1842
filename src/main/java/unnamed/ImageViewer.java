/*
 * Shows an image file chosen in the file browser on a full-screen canvas, with stepped zoom,
 * panning, rotation and an information box. loadFile reads the whole file into an
 * ImageHeaderParser buffer and gets the original size from the header parser, or from a
 * ScalableJPGImage when app.keyMap.isMotoPic() is true. It then decodes the image at full size or
 * with its long side at 320. Later zooms go through applyScale, which either decodes the file
 * again at the wanted size or resamples the decoded image into scaledImage. showingScaled decides
 * which of the two paintOverlay draws, and menu commands open help or a custom-size dialog whose
 * values come back through onInput.
 */
package unnamed;

import com.motorola.extensions.ScalableJPGImage;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

import valsafen.ValsaFen;

/**
 * As an InputListener it receives onInput from the InputForm it opens for the custom width and
 * height.
 */
public final class ImageViewer extends BaseCanvas implements InputListener {
	/**
	 * Toggled by key 0; when true, or whenever hasError is set, the name, size, dimensions and
	 * zoom box are drawn.
	 */
	private boolean showOverlay;

	/**
	 * Size at which the picture is currently shown; zoomStep and pan read it, and decodes and
	 * applyScale set it.
	 */
	private int viewHeight;
	private int viewWidth;
	/**
	 * Size of the bitmap held in image, which is the pixel source that resampleImage samples from.
	 */
	private int sourceHeight;
	private int sourceWidth;
	/**
	 * Pixel size taken from the file; zero means unknown, and loadFile reports that as an error.
	 */
	private int origHeight;
	private int origWidth;

	private Image image;
	private String fileName;
	private long fileLength;
	/**
	 * Sprite transform passed to drawRegion; only TRANS_NONE, ROT90, ROT180 and ROT270 are ever
	 * assigned.
	 */
	private int rotation;
	private Image scaledImage;
	private Image boxImage; 

	private boolean showingScaled;

	private boolean hasError;
	private String errorMessage;

	private int panX;
	private int panY;

	private boolean landscape;
	private boolean loading;
	/**
	 * Long side as a percentage of 320; zero hides the percentage in the overlay.
	 */
	private int zoomPercent;
	private ScalableJPGImage scalableImage;

	private String basePath;

	/**
	 * Values edited in the custom-size submenu and applied by resetItems case 5.
	 */
	private int editWidth;
	private int editHeight;

	private InputForm dialog;

	/**
	 * The parser, stream and handle live across calls and are set to null after each read so the
	 * file buffer can be collected.
	 */
	private ImageHeaderParser parser;
	private InputStream stream;
	private FileHandle connection;

	/**
	 * Loads the box.png tile, from the file system for an external skin or else from the jar; any
	 * failure leaves boxImage null and paintOverlay then skips the tiles.
	 */
	public ImageViewer(ValsaFen xploreMidlet) {
		super(xploreMidlet);
		screenMode = 1;
		display = Display.getDisplay(app);
		try {
			if (app.skin.externalSkin) {
				FileHandle fileHandle = FileAccess.createFileHandle();
				InputStream stream = null;

				fileHandle.open(app.skin.skinName + "box.png");

				if (fileHandle.exists() && fileHandle.canRead()) {
					int fileSize = (int) fileHandle.fileSize();
					if (fileSize > 0) {
						stream = fileHandle.openInputStream();
						byte[] buf = new byte[fileSize];
						// A single read call is relied on to fill the buffer sized to the file.
						stream.read(buf);
						boxImage = Image.createImage(buf, 0, buf.length);
						if (stream != null) {
							stream.close();
						}
					}
				}
				fileHandle.close();

			} else {
				boxImage = Image.createImage("/skins/" + app.skin.skinName + "/box.png");
			}
		} catch (Exception e) {
            System.out.println(e.getMessage());
		}

	}

	/**
	 * Checks run in order: over 450000 bytes, then empty, then unreadable; each sets errorMessage
	 * and shows the canvas without decoding.
	 */
	public final void loadFile(FileEntry fileEntry) {
		// The skin's images and the clipboard are dropped before the whole file is read into
		// memory.
		app.skin.clearImages();
		app.clipboard = null;

		app.refresher.setMode(0);
		// Zeroes origWidth and origHeight, which the zero-size check after reading depends on.
		reset();

		fileName = fileEntry.name;
		basePath = app.fileBrowser.entryPath(fileEntry);

		try {
			connection = FileAccess.createFileHandle();
			connection.open(basePath + fileEntry.name);

			fileLength = connection.fileSize();

			if (fileLength > 450000L) {
				hasError = true;
				errorMessage = app.language.get(128);
				connection.close();
				display.setCurrent(this);
				app.refresher.setMode(0);
				return;
			}
			if (fileLength == 0L) {
				hasError = true;
				errorMessage = app.language.get(129);
				connection.close();
				display.setCurrent(this);
				return;
			}

			if (!connection.canRead()) {
				hasError = true;
				errorMessage = app.language.get(130);
				connection.close();
				display.setCurrent(this);
				return;
			}

			stream = connection.openInputStream();
			parser = new ImageHeaderParser(stream);
			System.gc();
			// Reads the entire file into parser.buffer; both decoders work from that buffer.
			parser.fillBuffer((int) fileLength);

			boolean supportsJSR = app.keyMap.isMotoPic();
			if (!supportsJSR) {
				parser.readDimensions();
				origWidth = parser.width;
				origHeight = parser.height;
			} else {
				// A 5x5 decode is used only to read the original size; the object is discarded at
				// once.
				scalableImage = ScalableJPGImage.createImage(parser.buffer, 0, (int) fileLength, 5, 5);
				if (scalableImage != null) {
					origWidth = scalableImage.getOrigWidth();
					origHeight = scalableImage.getOrigHeight();
					scalableImage = null;
				}
			}

			stream.close();
			stream = null;
			connection.close();

			if (origWidth == 0 || origHeight == 0) {
				parser = null;
				image = null;
				hasError = true;
				errorMessage = app.language.get(131);
				display.setCurrent(this);
				return;
			}

			// Only strictly wider images count as landscape, so a square image zooms by its
			// height.
			if (origWidth > origHeight) {
				landscape = true;
			}

			if (!supportsJSR) {
				// Without the scalable decoder the pixel count is capped: 640x480 is exactly
				// 307200 and loads, 641x480 is refused.
				if (origHeight * origWidth > 307200) {
					parser = null;
					image = null;
					hasError = true;
					errorMessage = app.language.get(132);
					display.setCurrent(this);
					return;
				} else {
					showLoadedImage();
					return;
				}
			}

			// The long side is decoded at 320 at most, e.g. 1024x768 becomes scaleTo(320, -1),
			// giving a height of 768*320/1024 = 240.
			if (origWidth > origHeight) {
				if (origWidth > 320) {
					scaleTo(320, -1);
				} else {
					showLoadedImage();
				}
				return;
			} else {
				if (origHeight > 320) {
					scaleTo(-1, 320);
				} else {
					showLoadedImage();
				}
				return;
			}
		} catch (Exception e) {
            System.out.println(e.getMessage());
			// the handle and stream are closed and the reading error shown, as the checks above
			// show theirs
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception ignored) {
			}
			if (connection != null) {
				connection.close();
			}
			connection = null;
			stream = null;
			parser = null;
			hasError = true;
			errorMessage = app.language.get(133);
			display.setCurrent(this);
			return;
		}
	}

	/**
	 * Steps the browser selection with scrollBy until the selected entry has kind 1, passing 5 or
	 * 4 instead of 0 or 1 when forward starts at index 0 or backward at the last index.
	 */
	private void openAdjacentFile(boolean forward) {
		boolean isFile = false;
		FileEntry fileEntry = null;

		// With fewer than two entries there is nothing to switch to.
		if (app.fileBrowser.itemCount < 2) {
			return;
		}

		while (!isFile) {
			if (forward) {
				if (app.fileBrowser.selectedIndex == 0) {
					app.fileBrowser.scrollBy(5);
				} else {
					app.fileBrowser.scrollBy(0);
				}
			} else if (app.fileBrowser.selectedIndex == app.fileBrowser.itemCount - 1) {
				app.fileBrowser.scrollBy(4);
			} else {
				app.fileBrowser.scrollBy(1);
			}

			fileEntry = app.fileList.getItem(app.fileBrowser.selectedIndex);

			if (fileEntry.kind == 1) {
				isFile = true;
			} else {
				isFile = false;
			}
		}

		// Re-selecting the same file name does not reload it.
		if (fileEntry.name.compareTo(fileName) != 0) {
			// The loading bar is painted at once through serviceRepaints, because the load that
			// follows runs synchronously.
			loading = true;
			repaint();
			serviceRepaints();

			connection = null;
			stream = null;
			image = null;

			reset();
			loadFile(fileEntry);
		}
	}

	/**
	 * Shows the full-size decode, so the view and source sizes are equal.
	 */
	private void showLoadedImage() {
		try {
			if (decodeFullImage()) {
				viewHeight = image.getHeight();
				viewWidth = image.getWidth();
				sourceHeight = image.getHeight();
				sourceWidth = image.getWidth();
				updateZoomPercent();
			} else {
				image = null;
				hasError = true;
				errorMessage = app.language.get(133);
			}
			// The buffer is released here; any later size change must read the file again.
			parser = null;
			display.setCurrent(this);
		} catch (Exception e) {
            System.out.println(e.getMessage());
		}
	}

	/**
	 * A -1 side is derived from the aspect ratio, e.g. h=320 for 600x800 gives w = 600*320/800 =
	 * 240.
	 */
	private void scaleTo(int w, int h) {
		if (w == -1) {
			w = (origWidth * h) / origHeight;
		}
		if (h == -1) {
			h = (origHeight * w) / origWidth;
		}

		try {
			if (decodeScaledImage(w, h)) {
				viewHeight = image.getHeight();
				viewWidth = image.getWidth();
				sourceHeight = image.getHeight();
				sourceWidth = image.getWidth();
				updateZoomPercent();
			} else {
				image = null;
				hasError = true;
				errorMessage = app.language.get(133);
			}

			parser = null;
			display.setCurrent(this);
		} catch (Exception e) {
            System.out.println(e.getMessage());
		}
	}

	/**
	 * Returns false for zero length or any exception; image is assigned only when the decode
	 * succeeds.
	 */
	private boolean decodeFullImage() {
		try {
			System.gc();
			if (fileLength > 0L) {
				image = Image.createImage(parser.buffer, 0, (int) fileLength);
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
            System.out.println(e.getMessage());
			return false;
		}
	}

	private boolean decodeScaledImage(int w, int h) {
		try {
			// Both bitmaps are released before gc so their memory is free for the new decode.
			scaledImage = null;
			image = null;
			System.gc();
			if (fileLength > 0L) {
				image = ScalableJPGImage.createImage(parser.buffer, 0, (int) fileLength, w, h).getImage();
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
            System.out.println(e.getMessage());
			return false;
		}
	}

	/**
	 * With dithered true the file is decoded into image, which becomes the new source, and
	 * showingScaled is cleared; with false it is decoded into scaledImage while image stays the
	 * source. Both modes return early when the wanted size is already held.
	 */
	private void loadScaledVersion(String fileName, int w, int h, boolean dithered) {
		try {
			if (dithered) {
				if (image.getHeight() == h && image.getWidth() == w) {
					showingScaled = false;
					return;
				}
			} else if (scaledImage != null && scaledImage.getHeight() == h && scaledImage.getWidth() == w) {
				showingScaled = true;
				return;
			}

			if (connection != null) {
				connection.close();
				connection = null;
			}
			connection = FileAccess.createFileHandle();
			connection.open(basePath + fileName);

			if (stream != null) {
				stream.close();
			}
			stream = connection.openInputStream();

			parser = null;
			parser = new ImageHeaderParser(stream);

			System.gc();
			parser.fillBuffer((int) fileLength);
			stream.close();
			stream = null;

			connection.close();
			connection = null;

			// The source size is updated so that later resampling samples the new bitmap.
			if (dithered) {
				decodeScaledImage(w, h);
				sourceHeight = image.getHeight();
				sourceWidth = image.getWidth();
				showingScaled = false;
			} else {
				scaledImage = null;
				System.gc();

				scaledImage = ScalableJPGImage.createImage(parser.buffer, 0, (int) fileLength, w, h).getImage();
				showingScaled = true;
			}

			parser = null;
			System.gc();
		} catch (Exception e) {
            System.out.println(e.getMessage());
			parser = null;
			System.gc();
			return;
		}
	}

	/**
	 * Nearest-neighbour resampling copies, for each target pixel, the source pixel
	 * (x*sourceWidth/w, y*sourceHeight/h) with a 1x1 drawRegion. For example, with a source 320
	 * wide and w=240, x=3 reads column 4. A target equal to the source size just shows image, and
	 * a scaledImage of the same size is reused.
	 */
	private void resampleImage(int w, int h) {
		if (h == sourceHeight && w == sourceWidth) {
			showingScaled = false;
			return;
		}

		showingScaled = true;
		if (scaledImage != null && scaledImage.getWidth() == w && scaledImage.getHeight() == h) {
			return;
		}

		scaledImage = null;
		System.gc();
		scaledImage = Image.createImage(w, h);
		Graphics graph = scaledImage.getGraphics();
		int sx;
		int sy = 0;
		for (int y = 0; y < h; y++) {
			sx = 0;
			sy = y * sourceHeight / h;
			for (int x = 0; x < w; x++) {
				sx = x * sourceWidth / w;
				graph.drawRegion(image, sx, sy, 1, 1, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}

		System.gc();
	}

	/**
	 * Picks a decode or a resample from the original long side (overall) and the target long side
	 * (side). With no scalable decoder, originals under 320 or dithered sizes, it always
	 * resamples. For example, a 1600x1200 original at side 480 is decoded again, while at side 299
	 * it is resampled from the current source.
	 */
	private void applyScale(int w, int h, boolean updateZoom, boolean dithered) {
		loading = true;
		repaint();
		serviceRepaints();

		if (w == -1) {
			w = (origWidth * h) / origHeight;
		}
		if (h == -1) {
			h = (origHeight * w) / origWidth;
		}

		int overall;
		int side;

		if (landscape) {
			side = w;
			overall = origWidth;
		} else {
			side = h;
			overall = origHeight;
		}

		boolean supportsJSR = app.keyMap.isMotoPic();
		if (!supportsJSR || overall < 320 || dithered) {
			resampleImage(w, h);
		} else if (overall == 320) {
			if (side == 320) {
				loadScaledVersion(fileName, w, h, true);
			} else if (side == 240 || side == 299) {
				loadScaledVersion(fileName, w, h, false);
			} else {
				resampleImage(w, h);
			}
		} else if (overall > 320 && overall < 480) {
			if (side == 320 || side == overall) {
				loadScaledVersion(fileName, w, h, true);
			} else {
				resampleImage(w, h);
			}
		} else if (overall < 480) {
			return;
		} else {
			if (side == 320 || side == 480 || side == 640) {
				loadScaledVersion(fileName, w, h, true);
			} else {
				resampleImage(w, h);
			}
		}

		// The pan is cleared because the picture changed size.
		panX = 0;
		panY = 0;

		viewHeight = h;
		viewWidth = w;

		// Without updateZoom the percentage comes from side, e.g. side 480 gives 100*480/320 =
		// 150.
		if (updateZoom) {
			updateZoomPercent();
		} else {
			zoomPercent = (100 * side) / 320;
		}

		loading = false;
		repaint();
	}

	private void vibrate(int duration) {
		if (app.vibrationEnabled) {
			display.vibrate(250);
		}
	}

	/**
	 * Clockwise cycles NONE, ROT90, ROT180, ROT270 and back to NONE; counter-clockwise runs the
	 * same cycle in reverse. The pan is cleared because its axes change.
	 */
	private void rotate(boolean clockwise) {
		panX = 0;
		panY = 0;

		if (clockwise) {
			switch (rotation) {
				case Sprite.TRANS_NONE:
					rotation = Sprite.TRANS_ROT90;
					break;
				case Sprite.TRANS_ROT180:
					rotation = Sprite.TRANS_ROT270;
					break;
				case Sprite.TRANS_ROT90:
					rotation = Sprite.TRANS_ROT180;
					break;
				case Sprite.TRANS_ROT270:
					rotation = Sprite.TRANS_NONE;
					break;
			}
		} else {
			switch (rotation) {
				case Sprite.TRANS_NONE:
					rotation = Sprite.TRANS_ROT270;
					break;
				case Sprite.TRANS_ROT180:
					rotation = Sprite.TRANS_ROT90;
					break;
				case Sprite.TRANS_ROT90:
					rotation = Sprite.TRANS_NONE;
					break;
				case Sprite.TRANS_ROT270:
					rotation = Sprite.TRANS_ROT180;
					break;
			}
		}

		repaint();
		return;
	}

	/**
	 * Moves the long side along the steps 176, 208, 240, 299, 320, 480 and 640, or to the original
	 * size. For example, a portrait 800 high at 320 zooms out to 480 and then, with the scalable
	 * decoder, to 640. Without it, 480 goes straight to 800.
	 */
	private void zoomStep(boolean inwards) {
		int targetDimension = 0;
		int currDimension = 0;
		int newDimension = 0;

		if (landscape) {
			currDimension = viewWidth;
			targetDimension = origWidth;
		} else {
			currDimension = viewHeight;
			targetDimension = origHeight;
		}

		boolean extendedSupport = app.keyMap.isMotoPic();

		if (inwards) {
			if (currDimension > 480 && extendedSupport) {
				newDimension = 480;
			} else if (currDimension > 320) {
				newDimension = 320;
			} else if (currDimension <= 320 && currDimension > 299) {
				newDimension = 299;
			} else if (currDimension <= 299 && currDimension > 240) {
				newDimension = 240;
			} else if (currDimension <= 240 && currDimension > 208) {
				newDimension = 208;
			} else if (currDimension <= 208 && currDimension > 176) {
				newDimension = 176;
			}
		} else {
			if (currDimension < 176) {
				newDimension = 176;
			} else if (currDimension < 208 && currDimension >= 176) {
				newDimension = 208;
			} else if (currDimension < 240 && currDimension >= 208) {
				newDimension = 240;
			} else if (currDimension < 299 && currDimension >= 240) {
				newDimension = 299;
			} else if (currDimension < 320 && currDimension >= 299) {
				newDimension = 320;
			} else if (currDimension >= 480 && currDimension < 640 && targetDimension > 480 && extendedSupport) {
				newDimension = 640;
			} else if (currDimension == 320 && targetDimension > 320 && targetDimension < 480 && extendedSupport) {
				newDimension = targetDimension;
			} else if (currDimension >= 320 && currDimension < 480) {
				newDimension = 480;
			} else if (currDimension == 480 && targetDimension > 480 && !extendedSupport) {
				newDimension = targetDimension;
			}
		}

		// A step equal to the original long side shows the original size; a step of 0 means no
		// step was possible, and the phone vibrates.
		if (newDimension == targetDimension) {
			applyScale(origWidth, origHeight, false, false);
		} else if (newDimension == 0) {
			vibrate(250);
		} else if (landscape) {
			applyScale(newDimension, -1, false, false);
		} else if (!landscape) {
			applyScale(-1, newDimension, false, false);
		}
	}

	/**
	 * Leaves image, fileName, basePath, showOverlay and the edit sizes untouched; openAdjacentFile
	 * nulls image itself before reloading.
	 */
	private void reset() {
		zoomPercent = 0;
		loading = false;
		origWidth = 0;
		origHeight = 0;
		landscape = false;
		scaledImage = null;
		showingScaled = false;
		hasError = false;
		errorMessage = "";
		fileLength = 0L;

		rotation = Sprite.TRANS_NONE;
		viewHeight = 0;
		viewWidth = 0;

		sourceHeight = 0;
		sourceWidth = 0;

		panX = 0;
		panY = 0;
	}

	/**
	 * When app.autoRotate is set, landscape views are turned 90 degrees with transform 5. The
	 * percentage is the long side relative to 320.
	 */
	private void updateZoomPercent() {
		if (app.autoRotate) {
			if (viewWidth > viewHeight) {
				rotation = Sprite.TRANS_ROT90;
			} else {
				rotation = Sprite.TRANS_NONE;
			}
		}
		if (viewWidth > viewHeight) {
			zoomPercent = (100 * viewWidth) / 320;
		} else {
			zoomPercent = (100 * viewHeight) / 320;
		}
	}

	/**
	 * Item 0 recentres the picture; items 1, 2, 5 and 6 move it. The step is a sixth of the
	 * on-screen extent, swapped with the other axis under 90 or 270 degree rotation and capped at
	 * 35.
	 */
	private void pan(int item) {
		boolean verticalAxisKept = false;
		boolean horizontalAxisKept = false;
		int extent = 0;
		int step = 0;

		if (item == 1 || item == 6) {
			verticalAxisKept = rotation == Sprite.TRANS_NONE | rotation == Sprite.TRANS_ROT180;
			if (verticalAxisKept) {
				extent = viewHeight;
				step = viewHeight / 6;
			} else {
				extent = viewWidth;
				step = viewWidth / 6;
			}
		} else if (item == 2 || item == 5) {
			horizontalAxisKept = rotation == Sprite.TRANS_NONE | rotation == Sprite.TRANS_ROT180;
			if (horizontalAxisKept) {
				extent = viewWidth;
				step = viewWidth / 6;
			} else {
				extent = viewHeight;
				step = viewHeight / 6;
			}
		}

		if (step > 35) {
			step = 35;
		}

		switch (item) {
			case 0:
				panX = 0;
				panY = 0;
				break;
			case 1:
				// A step that would cross the edge limit is clamped to it, and the phone vibrates
				// once the limit is reached. For example, extent 600 with step 35: panY=150 gives
				// 300-150-35=115, which clamps panY to 151. The next press gives 114, which is at
				// most 149-35, so the phone vibrates.
				if (extent / 2 - panY - step <= 149 - step) {
					vibrate(250);
				} else if (extent / 2 - panY - step < 149 && extent / 2 - panY - step > 149 - step) {
					panY = extent / 2 - 149;
				} else {
					panY += step;
				}
				break;
			case 2:
				if (extent / 2 - panX - step <= 120 - step) {
					vibrate(250);
				} else if (extent / 2 - panX - step < 120 && extent / 2 - panX - step > 120 - step) {
					panX = extent / 2 - 120;
				} else {
					panX += step;
				}
				break;
			case 5:
				if (extent / 2 + panX - step <= 120 - step) {
					vibrate(250);
				} else if (extent / 2 + panX - step < 120 && extent / 2 + panX - step > 120 - step) {
					panX = -(extent / 2 - 120);
				} else {
					panX -= step;
				}
				break;
			case 6:
				if (extent / 2 + panY - step <= 148 - step) {
					vibrate(250);
				} else if (extent / 2 + panY - step < 148 && extent / 2 + panY - step > 148 - step) {
					panY = -(extent / 2 - 148);
				} else {
					panY -= step;
				}
				break;
		}

		System.out.println("x:" + String.valueOf(panX) + "y:" + String.valueOf(panY));
		repaint();
	}

	/**
	 * Fills the screen with black and draws the current bitmap centred, offset by the pan and
	 * turned by rotation, or the error text in red. The loading bar and information box are drawn
	 * over it.
	 */
	public final void paintOverlay(Graphics graph) {
		graph.setColor(0);
		graph.fillRect(0, 0, getWidth(), getHeight());
		int[] offsets = app.keyMap.getFontHeights();

		if (!hasError) {
			if (!showingScaled) {
				if (image != null) {
					graph.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), rotation, getWidth() / 2 + panX, getHeight() / 2 + panY, Graphics.VCENTER | Graphics.HCENTER);
				}
			} else if (scaledImage != null) {
				graph.drawRegion(scaledImage, 0, 0, scaledImage.getWidth(), scaledImage.getHeight(), rotation, getWidth() / 2 + panX, getHeight() / 2 + panY, Graphics.VCENTER | Graphics.HCENTER);
			}
		} else {
			graph.setColor(0xff0000);
			graph.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			graph.drawString(errorMessage, 0, offsets[0] + 300, Graphics.BOTTOM | Graphics.LEFT);
		}

		if (loading) {
			graph.setColor(0x366ab3);
			graph.fillRect(0, getHeight() - 15, getWidth(), 15);
			graph.drawImage(app.barImage, 0, getHeight() - 29, Graphics.TOP | Graphics.LEFT);
			graph.drawImage(app.barImage, 80, getHeight() - 29, Graphics.TOP | Graphics.LEFT);
			graph.drawImage(app.barImage, 160, getHeight() - 29, Graphics.TOP | Graphics.LEFT);
			graph.setColor(0xffffff);
			graph.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			graph.drawString(app.language.get(1), 0, offsets[0] + getHeight() - 22 , Graphics.TOP | Graphics.LEFT);
		}

		int origin = 0;

		// The box is forced on in the error state, so the name and size still show next to the
		// error.
		if (showOverlay | hasError) {
			graph.setColor(0);
			if (boxImage != null) {
				graph.drawImage(boxImage, origin, origin, Graphics.TOP | Graphics.LEFT);
				graph.drawImage(boxImage, origin + 60, origin, Graphics.TOP | Graphics.LEFT);
				graph.drawImage(boxImage, origin + 120, origin, Graphics.TOP | Graphics.LEFT);
				graph.drawImage(boxImage, origin + 180, origin, Graphics.TOP | Graphics.LEFT);
			}

			if (app.skin.skinName.equals("default")) {
				graph.setColor(0x1a3c9e);
			} else {
				graph.setColor(0x366ab3);
			}

			graph.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			// Shows the name without its extension, dropping a leading slash.
			if (fileName.startsWith("/")) {
				graph.drawString(app.reorderForDisplay(fileName.substring(1, fileName.lastIndexOf('.'))), origin + 2, origin + offsets[0], Graphics.TOP | Graphics.LEFT);
			} else {
				graph.drawString(app.reorderForDisplay(fileName.substring(0, fileName.lastIndexOf('.'))), origin + 2, origin + offsets[0], Graphics.TOP | Graphics.LEFT);
			}

			// Sizes of 10000 bytes and above are shown in whole kilobytes of 1000, e.g. 123456
			// bytes shows as 123 Kb.
			if (fileLength < 10000L) {
				graph.drawString(fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase() + " File, " + String.valueOf(fileLength) + " bytes", origin + 2, origin + offsets[0] + 15, Graphics.TOP | Graphics.LEFT);
			} else {
				graph.drawString(fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase() + " File, " + String.valueOf(fileLength / 1000L) + " Kb", origin + 2, origin + offsets[0] + 15, Graphics.TOP | Graphics.LEFT);
			}

			if (origWidth > 0) {
				graph.drawString(String.valueOf(origWidth) + "x" + String.valueOf(origHeight) + " pixels", origin + 2, origin + offsets[0] + 30, Graphics.TOP | Graphics.LEFT);
			}
			if (zoomPercent > 0) {
				graph.drawString(String.valueOf(zoomPercent) + "%", getWidth() - 2, origin + offsets[0] + 30, Graphics.TOP | Graphics.RIGHT);
			}
		}
	}

	/**
	 * Every action is blocked while loading or in error except file switching (9/200 and #/201),
	 * so an unreadable file can still be stepped past.
	 */
	public final void onKeyPress(int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_NUM7:
				if (!hasError & !loading) {
					zoomStep(false);
				}
				break;
			case Canvas.KEY_NUM8:
				if (!hasError & !loading) {
					pan(6);
				}
				break;
			case Canvas.KEY_NUM9:
			case 200:
				openAdjacentFile(true);
				break;
			case Canvas.KEY_NUM4:
				if (!hasError & !loading) {
					pan(2);
				}
				break;
			case Canvas.KEY_NUM5:
				if (!hasError & !loading) {
					pan(0);
				}
				break;
			case Canvas.KEY_NUM6:
				if (!hasError & !loading) {
					pan(5);
				}
				break;
			case Canvas.KEY_NUM1:
			case 202:
				if (!hasError & !loading) {
					rotate(false);
				}
				break;
			case Canvas.KEY_NUM2:
				if (!hasError & !loading) {
					pan(1);
				}
				break;
			case Canvas.KEY_NUM3:
			case 203:
				if (!hasError & !loading) {
					rotate(true);
				}
				break;
			case Canvas.KEY_NUM0:
				if (!hasError & !loading) {
					if (showOverlay) {
						showOverlay = false;
					} else {
						showOverlay = true;
					}
					repaint();
				}
				break;
			case Canvas.KEY_POUND:
			case 201:
				openAdjacentFile(false);
				break;
			case Canvas.KEY_STAR:
				if (!hasError & !loading) {
					zoomStep(true);
				}
				break;
		}

		return;
	}

	public final void onKeyRelease(int command) {
		switch (command) {
			case 204:
			case 206:
				app.refresher.setMode(1);
				display.setCurrent(app.fileBrowser);
				break;
			case 205:
				// Fits the image into 320 by 240 using an integer percentage. For example,
				// portrait 600x800 gives 32000/800 = 40 and a width of 240, so the height derives
				// as 320. Landscape images are also rotated 90 degrees.
				if (!hasError & !loading) {
					int scaleFactor = 0;

					if (!landscape) {
						scaleFactor = (32000 / origHeight);

						if ((scaleFactor * origWidth / 100 > 240)) {
							scaleFactor = (24000 / origWidth);
						}
						rotation = Sprite.TRANS_NONE;
					} else {
						scaleFactor = (32000 / origWidth);

						if ((scaleFactor * origHeight / 100 > 240)) {
							scaleFactor = (24000 / origHeight);
						}
						rotation = Sprite.TRANS_ROT90;
					}

					System.out.println("Scl: " + String.valueOf(scaleFactor));
					applyScale(origWidth * scaleFactor / 100, -1, true, false);
				}
				break;

			// In the error state the resize entry is left out, so the menu has two entries instead
			// of three.
			case 207:
				if (hasError) {
					menuItems = new IconItem[2];
				} else {
					menuItems = new IconItem[3];
				}
				int index = 0;
				menuItems[index++] = new IconItem(app.language.get(3), null, 1);
				if (!hasError) {
					menuItems[index++] = new IconItem(app.language.get(127), null, 1);
				}
				menuItems[index++] = new IconItem(app.language.get(80), null, 2);
				repaint();
				break;
		}
	}

	/**
	 * Entry 1 builds the four-entry resize submenu, whose entries carry commands 3, 4 and 5.
	 * Commands 3 and 4 take their dialog title from that submenu and pass return codes 0 and 1 to
	 * onInput. Command 5 always resamples, because applyScale gets dithered true.
	 */
	public final void resetItems(int menuItem, boolean clearMenu) {
		if (clearMenu) {
			menuItems = null;
			repaint();
		}

		switch (menuItem) {
			case 1:
				editWidth = viewWidth;
				editHeight = viewHeight;
				menuItems = new IconItem[4];
				menuItems[0] = new IconItem(app.language.get(127), null, 1);
				updateMenuLabels();
				menuItems[3] = new IconItem(app.language.get(172), null, 5);
				repaint();
				break;
			case 2:
				menuItems = null;
				app.helpScreen = new HelpScreen(app, null, app.language.get(80), false, this);
				app.helpScreen.load("/text/viewerhelp.txt", true);
				app.helpScreen.show();
				repaint();
				break;
			case 3:
				dialog = new InputForm(app, menuItems[1].label, "", 3, TextField.NUMERIC, 0,
						this, this);
				break;
			case 4:
				dialog = new InputForm(app, menuItems[2].label, "", 3, TextField.NUMERIC, 1,
						this, this);
				break;
			case 5:
				menuItems = null;
				applyScale(editWidth, editHeight, true, true);
				repaint();
				break;
		}
	}

	/**
	 * Writes the width and height entries at fixed indexes 1 and 2, so menuItems must be the
	 * four-entry submenu.
	 */
	private void updateMenuLabels() {
		menuItems[1] = new IconItem(app.language.get(173) + " (" + editWidth + ")", null, 3);
		menuItems[2] = new IconItem(app.language.get(174) + " (" + editHeight + ")", null, 4);
	}

	/**
	 * This is called back by the input dialog. returnCode 0 sets the width and 1 sets the
	 * height. A non-numeric entry makes parseInt throw an exception.
	 */
	public final void onInput(int returnCode) {
		TextBox entry = dialog;

		if (entry.getString().length() > 0) {
			switch (returnCode) {
				case 0:
					editWidth = Math.abs(Integer.parseInt(entry.getString()));
					break;
				case 1:
					editHeight = Math.abs(Integer.parseInt(entry.getString()));
					break;
			}
		}

		updateMenuLabels();

		// Sides under 20 or an area over 120000 replace the apply entry with one of command -1;
		// 400x300 is exactly 120000 and is allowed.
		if (editWidth < 20 || editHeight < 20) {
			menuItems[3] = new IconItem(app.language.get(172) + " (" + app.language.get(175) + ")", null, -1);
		} else if (editWidth * editHeight > 120000) {
			menuItems[3] = new IconItem(app.language.get(172) + " (" + app.language.get(176) + ")", null, -1);
		} else {
			menuItems[3] = new IconItem(app.language.get(172), null, 5);
		}

		dialog = null;
	}
}
