/*
 * Keeps one cached screen bitmap and fills it either from an ImageReader or from a native image
 * buffer, then crops, copies or saves it for macro replay. onImageAvailable opens a condition
 * variable that ScreenCaptureImage waits on, so each capture copies the newest frame into
 * cachedBitmap under the object lock. When ScreenReader.reader is null, setImage fills the same
 * bitmap from ServiceJNI.getLastImage instead. Capturing stays off until pause(false) is called.
 * lastCaptureTime lets replay calls made within 200 ms reuse the cached frame instead of capturing
 * again.
 */
package com.welrovio.touchmacro.pro.adapter;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.welrovio.touchmacro.ServiceJNI;

import f2.AppSettings;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import k2.SaveScreenRunnable;
import k2.ScreenReader;

import p2.ImageCropper;
import p2.AppLog;

/**
 * 화면 리더로부터의 이미지 가용성 이벤트를 수신하는 OnImageAvailableListener 구현체입니다.
 * 최신 프레임을 캐시하고 스레드 안전 조건 하에서 다양한 이미지 처리 및 캡처 작업을 수행합니다.
 */
public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {

	/**
	 * Set through setScreenSize. The capture path sizes cachedBitmap from these values and
	 * saveScreen crops to them, so they must be set before any ImageReader capture.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * A one-shot message that onImageAvailable sends to readyHandler on the next frame. It is
	 * registered by sendMessageImageReady.
	 */
	public Message readyMessage;

	/**
	 * Set by every onImageAvailable call. ScreenCaptureImage refuses to copy until at least one
	 * frame has arrived.
	 */
	boolean imageReady;

	public static ImageAvailableListener instance;

	String logTag = "ImgAvail";
	private ImageCropper cropper = new ImageCropper();
	private Bitmap cachedBitmap = null;
	/**
	 * Starts as true, so ScreenCaptureImage returns false until pause(false) is called.
	 */
	private boolean paused = true;
	private static String lastPauseTag;
	/**
	 * The elapsedRealtime, in milliseconds, of the last successful fill of cachedBitmap.
	 * pause(true) resets it to 0, which forces the next replay call to capture afresh.
	 */
	long lastCaptureTime = 0;
	/**
	 * Opened by onImageAvailable and by pause(true), and closed after each wait, so each capture
	 * waits for a frame newer than the previous one.
	 */
	ConditionVariable frameReady = new ConditionVariable();

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static ImageAvailableListener get() {
		if (instance==null) {
			instance = new ImageAvailableListener();
		}
		return instance;
	}

	public void setScreenSize(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
		AppLog.info(logTag, "ScreenSize : " + screenWidth + "x" + screenHeight);
	}

	/**
	 * Copies the latest reader image into cachedBitmap and returns whether the copy worked. Rows
	 * may carry padding: with screenWidth 1080, pixelStride 4 and rowStride 4352, rowPadding is 32
	 * bytes, so the bitmap is 1080 + 8 = 1088 pixels wide and keeps each row's padding.
	 */
	private boolean ScreenCaptureImage(ImageReader reader ) {
		if (!frameReady.block(66)) {  // 최대 66ms 동안 새 프레임을 기다림
			AppLog.info(logTag,"copyImage timeout");
		}
		// A timeout only logs. Closing the variable here means the next call waits for a fresh
		// onImageAvailable.
		frameReady.close();

		if (!imageReady) {
			AppLog.info(logTag,"copyImage fail.");
			return false;
		}
		if (paused) {
			AppLog.info(logTag,"copyImage paused.");
			return false;
		}
		boolean captured = false;

		synchronized (this) {
			try {
				// try-with-resources closes the Image so the reader can reuse its buffer. A null
				// image throws and is logged below.
				try (final Image image = reader.acquireLatestImage()) {
					if (image == null) {
						throw new Exception("Screen capture fail");
					}
					final Image.Plane[] planes = image.getPlanes();
					final ByteBuffer buffer = planes[0].getBuffer();
					int pixelStride = planes[0].getPixelStride();
					int rowStride = planes[0].getRowStride();
					int rowPadding = rowStride - pixelStride * screenWidth;
					if (rowPadding / pixelStride >= 0) {
						buffer.rewind();
						// Keeps the existing bitmap only when its padded width still matches;
						// otherwise it is replaced.
						if (cachedBitmap == null || cachedBitmap.getWidth() != screenWidth + rowPadding / pixelStride) {
							if (cachedBitmap != null) {
								cachedBitmap.recycle();
							}
							cachedBitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
							if (buffer.limit() <= cachedBitmap.getByteCount()) {
								cachedBitmap.copyPixelsFromBuffer(buffer);
								captured = true;
							}
							else {
								AppLog.info(logTag, "Capture fail due to incorrect size(2). buffer=" + buffer.limit() + ", bitmap=" + cachedBitmap.getByteCount());
							}
						} else {
							if (buffer.limit() <= cachedBitmap.getByteCount()) {
								cachedBitmap.copyPixelsFromBuffer(buffer);
								captured = true;
							}
							else {
								// Recreate bitmap because its size may be changed.
								cachedBitmap.recycle();
								cachedBitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
								// After recreating the bitmap, the copy requires an exact size
								// match. A mismatch is only logged, and captured stays false.
								if (buffer.limit() == cachedBitmap.getByteCount()) {
									cachedBitmap.copyPixelsFromBuffer(buffer);
									captured = true;
								}
								else {
									AppLog.info(logTag, "Capture fail due to incorrect size(1). buffer=" + buffer.limit() + ", bitmap=" + cachedBitmap.getByteCount());
								}
							}
						}
					}
					else {
						AppLog.info(logTag, "onImageAvailable Error. Not complete");
					}
				}
			}
			catch (Exception e) {
				// Any failure inside the lock, including a null image, ends here and leaves
				// captured false.
				AppLog.error(logTag, "Error. The queue of image reader is empty. err=" + e);
			}
		} // synchronized (this)

		// Only a successful copy restarts the 200 ms reuse window used by the replay methods.
		if (captured) {
			lastCaptureTime = SystemClock.elapsedRealtime();
		}
		return captured;
	}

	/**
	 * Frees the cached bitmap; the next capture or setImage call allocates a new one.
	 */
	public synchronized void clearImage() {
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}

	/**
	 * Expects a 12-byte header: little-endian int width, little-endian int height, then 4 skipped
	 * bytes, followed by ARGB_8888 pixels. The bitmap is reused only when its size matches.
	 */
	public synchronized boolean setImage(ByteBuffer lastImage) throws IOException {
		// Builds width and height little-endian, one byte at a time. For example, the bytes 0x38
		// 0x04 0x00 0x00 give 0x438 = 1080.
		int w=0, h= 0;
		w |= lastImage.get() & 0xFF;
		w |= (lastImage.get() & 0xFF) << 8;
		w |= (lastImage.get() & 0xFF) << 16;
		w |= (lastImage.get() & 0xFF) << 24;
		h |= lastImage.get() & 0xFF;
		h |= (lastImage.get() & 0xFF) << 8;
		h |= (lastImage.get() & 0xFF) << 16;
		h |= (lastImage.get() & 0xFF) << 24;
		lastImage.get();
		lastImage.get();
		lastImage.get();
		lastImage.get();
		// w h can be fail when null image.
		if (w != 0 && h != 0) {
			AppLog.info("Graphics", "Image w="+w+" h="+h);
			if (cachedBitmap == null || cachedBitmap.getWidth() != w || cachedBitmap.getHeight() != h) {
				if (cachedBitmap != null) {
					cachedBitmap.recycle();
				}
				cachedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}

			AppLog.info("Graphics", "Convert image ORG W="+w+" H="+h);
			// Pixels are read starting from the buffer position just after the 12-byte header.
			cachedBitmap.copyPixelsFromBuffer(lastImage);

			lastCaptureTime = SystemClock.elapsedRealtime();
			return true;
		}
		return false;
	}

	// SaveScreenRunnable에서 호출하는 진입점
	public static void dispatchSaveScreen(ImageAvailableListener listener, String uuidPath, Bitmap bitmap) {
		listener.saveScreenToFile(uuidPath, bitmap);
	}

	/**
	 * Writes the bitmap as a PNG, renaming a .webp path to .png. It recycles the bitmap in
	 * finally, so the caller must pass a bitmap it no longer needs.
	 */
	private void saveScreenToFile(String uuidPath, Bitmap bitmap) {
		String fileName = uuidPath.replace(".webp", ".png");

		try (FileOutputStream out = new FileOutputStream(fileName)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			AppLog.error(logTag, "Failed to save screen: " + e);
		} finally {
			bitmap.recycle();
		}
	}

	/**
	 * 복제된 비트맵을 디스크에 PNG로 저장할 백그라운드 스레드(SaveScreenRunnable)를 시작합니다.
	 * @param path 출력 파일 경로 (".webp"는 ".png"로 바뀝니다)
	 */
	public synchronized void saveScreen(String path) {
		if (cachedBitmap != null) {
			// Gives the thread its own bitmap of the visible screenWidth by screenHeight area,
			// without the row padding. saveScreenToFile recycles it after writing.
			Bitmap sb = Bitmap.createBitmap(cachedBitmap, 0, 0, screenWidth, screenHeight);
			new Thread(new SaveScreenRunnable(this, path, sb)).start();
		}
	}

	/**
	 * Captures a frame, crops it to the given corners and writes it as a PNG at path. It returns
	 * early and writes nothing when no frame can be obtained. The object lock is held for the
	 * whole sequence.
	 */
	public synchronized void cropImage(int sx, int sy, int ex, int ey, String path) {
		AppLog.info(logTag, "1. cropImage");
		// An active ImageReader is used first; otherwise the native last image is decoded through
		// setImage.
		ImageReader reader = ScreenReader.reader;
		if (reader != null) {
			if (!ScreenCaptureImage(reader)) {
				AppLog.error(logTag, "cropImage Fail: lastImage is not available.");
				return;
			}
		}
		else {
			ServiceJNI jni = ServiceJNI.getInstance();
			ByteBuffer image = jni.getLastImage();
			if (image == null || image.capacity() <= 0) {
				AppLog.error(logTag, "cropImage Fail: lastImage is not available.");
				return;
			}
			try {
				if (!setImage(image)) {
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		FileOutputStream fos = null;
		Bitmap cropped = null;
		try {
			if (cachedBitmap == null) {
				throw new Exception("No available image.");
			}
			// Passes keepSize false and keepAspectRatio true, the same flag positions that
			// cropImageForReplay fills from its parameters.
			cropped = cropper.crop(cachedBitmap, cachedBitmap.getWidth(), cachedBitmap.getHeight(), sx, sy, ex, ey, false, true);
			if (cropped == null) {
				throw new Exception("No available image.");
			}
			fos = new FileOutputStream(path);
			// 비트맵 포맷(JPG, PNG...), 퀄리티(0~100), 파일 경로
			cropped.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(logTag, "Fail: " + e.toString());
		} finally {
			// The path is logged whenever the stream was opened. The crop is recycled in every
			// case, since only the file is kept.
			try {
				if (fos != null) {
					fos.close();
					AppLog.info(logTag, "captured image: " + path);
				}
			} catch (IOException e) {
				e.printStackTrace();
				AppLog.error(logTag, "Fail: " + e.toString());
			}
			if (cropped != null) {
				cropped.recycle();
			}
		}
		AppLog.info(logTag, "2. cropImage");
	}

	/**
	 * Returns a new cropped bitmap or null. With reuseImage set, a frame captured less than 200 ms
	 * ago is cropped again; for example, lastCaptureTime 1000 and now 1150 give 150, so no new
	 * capture is made.
	 */
	public Bitmap cropImageForReplay(int sx, int sy, int ex, int ey, boolean keepSize, boolean keepAspectRatio, boolean reuseImage) {
		Bitmap cropped = null;

		/**
		 * 같은 틱 내의 하나의 비트맵을 공유함으로써 불필요한 화면 캡처를 피합니다.
		 */
		{
			long duration = SystemClock.elapsedRealtime() - lastCaptureTime;
			boolean captured = false;
			if (reuseImage && duration < 200 && cachedBitmap != null) {
				captured = true;
			}
			else {
				ImageReader reader = ScreenReader.reader;
				if (reader != null) {
					captured = ScreenCaptureImage(reader);
					// With reuseImage set, a failed capture still goes on with the older cached
					// frame, if there is one. Without it, the call returns null.
					if (!captured) {
						if (reuseImage) {
							captured = true;
						} else {
							return null;
						}
					}
				} else {
					ServiceJNI jni = ServiceJNI.getInstance();
					ByteBuffer image = jni.getLastImage();
					if (image == null || image.capacity() <= 0) {
						return null;
					}
					try {
						if (!setImage(image)) {
							return null;
						} else {
							captured = true;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!captured) {
						return null;
					}
				}
			}
		}

		// The capture above runs outside this block, so the lock here covers only reading and
		// cropping cachedBitmap.
		synchronized (this) {
			try {
				if (cachedBitmap == null) {
					throw new Exception("No available image.");
				}
				cropped = cropper.crop(cachedBitmap, cachedBitmap.getWidth(), cachedBitmap.getHeight(), sx, sy, ex, ey, keepSize, keepAspectRatio);
			} catch (Exception e) {
				e.printStackTrace();
				AppLog.error(logTag, "Fail: " + e.toString());
			}
		}

		if (cropped == null) {
			AppLog.error(logTag, "ScreenCap: fail");
		}
		return cropped;
	}

	/**
	 * Follows the same capture and reuse rules as cropImageForReplay. The difference is that the
	 * whole call holds the lock and returns a mutable full-frame copy, padding included, which the
	 * caller owns.
	 */
	public Bitmap copyImageForReplay(boolean reuseImage) {
		synchronized (this) {
			boolean captured = false;
			long duration = SystemClock.elapsedRealtime() - lastCaptureTime;
			if (reuseImage && duration < 200 && cachedBitmap != null) {
				captured = true;
			}
			else {
				ImageReader reader = ScreenReader.reader;
				if (reader != null) {
					captured = ScreenCaptureImage(reader);
					if (!captured) {
						if (reuseImage) {
							captured = true;
						} else {
							return null;
						}
					}
				} else {
					ServiceJNI jni = ServiceJNI.getInstance();
					ByteBuffer image = jni.getLastImage();
					if (image == null || image.capacity() <= 0) {
						return null;
					}
					try {
						if (!setImage(image)) {
							return null;
						} else {
							captured = true;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!captured) {
						return null;
					}
				}
			}

			if (cachedBitmap == null) {
				return null;
			}

			return cachedBitmap.copy(cachedBitmap.getConfig(), true);

		}
	}

	/**
	 * Runs for each new frame. It marks that a frame has been seen, fires the registered ready
	 * message once, and then wakes any ScreenCaptureImage that is waiting.
	 */
	@Override
	public void onImageAvailable(ImageReader reader) {
		imageReady = true;
		if (readyHandler != null) {
			// Removes queued messages with the same what, so only one is ever pending.
			readyHandler.removeMessages(readyMessage.what);
			readyHandler.sendMessage(readyMessage);
			readyHandler = null;
		}
		frameReady.open();
	}

	public boolean isPaused() {
		synchronized (this) {
			if (paused) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * pause(true) wakes waiting captures, releases the reader and zeroes lastCaptureTime, so no
	 * cached frame is reused. pause(false) restarts the reader and discards images already queued,
	 * so later captures wait for new frames.
	 */
	public void pause(boolean pause) {
		synchronized (this) {
			AppLog.info(logTag, "Set Pause = " + pause);
			paused = pause;
			lastPauseTag = AppSettings.pauseTag;
			if (pause) {
				frameReady.open();
				ScreenReader.release();
				lastCaptureTime = 0;
			} else {
				frameReady.close();
				ScreenReader.restart();
				if (ScreenReader.reader != null) {
					Image image = ScreenReader.reader.acquireLatestImage();
					if (image != null) {
						image.close();
					}
				}
				if (ScreenReader.reader != null) {
					Image image = ScreenReader.reader.acquireLatestImage();
					if (image != null) {
						image.close();
					}
				}
			}
		}
	}

	/**
	 * Cleared after one use in onImageAvailable, so each registration fires at most once.
	 */
	public Handler readyHandler = null;
	public void sendMessageImageReady(Handler handler, Message message, int  delayMillis) {
		readyHandler = handler;
		readyMessage = message;
	}
}
