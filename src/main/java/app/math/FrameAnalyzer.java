/*
 * Converts each CameraX analysis image into a rotated Bitmap and stores it in the controller's
 * lastFrame, replacing the previous frame. YUV_420_888 input is repacked as NV21, compressed to
 * JPEG at quality 100, decoded, and rotated by -90 degrees; any other format, or a failed decode,
 * stores null.
 */
package app.math;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class FrameAnalyzer
  implements ImageAnalysis.Analyzer
{
  public FrameAnalyzer(CameraController cameraController)
  {
    this.camera = cameraController;
  }

  @Override
  public final void analyze(ImageProxy image)
  {
    Bitmap bitmap = null;
    Image i = image.getImage();
    if ((i != null) && (i.getFormat() == ImageFormat.YUV_420_888))
    {
      // Y rows, then V and U interleaved, read as NV21. Each plane is read by its own row and
      // pixel strides, so padded rows and planar or interleaved chroma give the same bytes.
      Image.Plane[] planes = i.getPlanes();
      ByteBuffer y = planes[0].getBuffer();
      ByteBuffer u = planes[1].getBuffer();
      ByteBuffer v = planes[2].getBuffer();
      int width = image.getWidth();
      int height = image.getHeight();
      // Full-resolution luma plus one V,U pair per 2 by 2 block: for 640 by 360 that is 230400 +
      // 115200 = 345600 bytes.
      byte[] nv21 = new byte[width * height * 3 / 2];
      for (int row = 0; row < height; row++)
        for (int col = 0; col < width; col++)
          nv21[row * width + col] = y.get(row * planes[0].getRowStride() + col * planes[0].getPixelStride());
      for (int row = 0; row < height / 2; row++)
        for (int col = 0; col < width / 2; col++)
        {
          // Each chroma row takes width bytes after the Y block; for width 640, row 1 col 3 lands
          // at 230400 + 640 + 6 = 231046, V there and U after it.
          int at = width * height + row * width + col * 2;
          nv21[at] = v.get(row * planes[2].getRowStride() + col * planes[2].getPixelStride());
          nv21[at + 1] = u.get(row * planes[1].getRowStride() + col * planes[1].getPixelStride());
        }
      YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, image.getWidth(), image.getHeight(), null);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(),
        yuvImage.getHeight()), 100, out);
      byte[] bytes = out.toByteArray();
      bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      if (bitmap != null)
      {
        Matrix mat = new Matrix();
        // Rotating by -90 swaps the dimensions, so a 640 by 360 frame becomes 360 by 640.
        mat.postRotate(-90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
          bitmap.getWidth(), bitmap.getHeight(), mat, true);
      }
    }
    camera.lastFrame = bitmap;
    // Closing the proxy lets CameraX deliver the next frame, and it runs whether or not a bitmap
    // was made.
    image.close();
  }

  public final CameraController camera;
}
