/*
 * Stand-in for the device's front camera under Robolectric (the app's host), which has no camera.
 * CameraX (androidx.camera) stays the real package: ImageAnalysis, its analyzer, CameraSelector and
 * CameraX's own ImageProxy of an android.media.Image run as they are. This shadow replaces only
 * ProcessCameraProvider, the part that opens the device's cameras: getInstance gives a ready
 * provider, and bindToLifecycle binds the use cases to one front camera that films a picture
 * (stubs/data/local/camera.png, or the file named by -Dcamera.picture; stored as the sensor gives
 * it, landscape and turned a quarter clockwise). Every 100 ms of the main looper's clock, while the
 * lifecycle owner is started, an ImageAnalysis's analyzer gets a YUV_420_888 frame of it on its
 * executor, once the analyzer has closed the last one (STRATEGY_KEEP_ONLY_LATEST); the frames stop
 * when the owner is destroyed. ProcessCameraProvider's own static set-up is skipped: it is Kotlin
 * code and kotlin-stdlib is not on the host's class path. Registered in
 * src/test/resources/robolectric.properties, with YuvImageShadow (the JPEG encoder).
 */
package camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.LifecycleCameraProviderImpl;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import stubs.StandIns;

@Implements(value = ProcessCameraProvider.class, isInAndroidSdk = false)
public class CameraProviderShadow {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ProcessCameraProvider provider = ReflectionHelpers.callConstructor(ProcessCameraProvider.class,
                ClassParameter.from(LifecycleCameraProviderImpl.class, null));
        return new Ready<>(provider);
    }

    @Implementation
    protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) throws IOException {
        for (UseCase useCase : useCases)
            if (useCase instanceof ImageAnalysis) film(owner, (ImageAnalysis) useCase);
        // the app keeps the Camera but asks nothing of it
        return (Camera) Proxy.newProxyInstance(Camera.class.getClassLoader(), new Class<?>[] { Camera.class }, (proxy, method, args) -> {
            throw new UnsupportedOperationException("the stand-in camera has no " + method.getName());
        });
    }

    private static void film(LifecycleOwner owner, ImageAnalysis analysis) throws IOException {
        ImageAnalysis.Analyzer analyzer = ReflectionHelpers.getField(analysis, "mSubscribedAnalyzer");
        Executor executor = ReflectionHelpers.getField(analysis, "mSubscribedAnalyzerExecutor");
        BufferedImage picture = ImageIO.read(new File(System.getProperty("camera.picture", new File(StandIns.DATA, "local/camera.png").getPath())));
        byte[][] planes = yuv(picture);
        Handler main = new Handler(Looper.getMainLooper());
        AtomicBoolean open = new AtomicBoolean();
        main.post(new Runnable() {
            @Override
            public void run() {
                Lifecycle.State state = owner.getLifecycle().getCurrentState();
                if (state == Lifecycle.State.DESTROYED) return;
                if (analyzer != null && state.isAtLeast(Lifecycle.State.STARTED) && open.compareAndSet(false, true)) {
                    Image image = new Frame(picture.getWidth(), picture.getHeight(), planes, open);
                    // CameraX's own ImageProxy of a camera Image
                    ImageProxy frame = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(ImageAnalysis.class.getClassLoader(),
                            "androidx.camera.core.AndroidImageProxy").asSubclass(ImageProxy.class), ClassParameter.from(Image.class, image));
                    executor.execute(() -> analyzer.analyze(frame));
                }
                main.postDelayed(this, 100);
            }
        });
    }

    /**
     * The picture as YUV_420_888 planes laid out as camera sensors give them: Y, then U and V
     * interleaved (pixel stride 2), the U plane starting at a U byte and the V plane at a V byte
     * of the same memory, each one byte short of a whole row of pairs.
     */
    private static byte[][] yuv(BufferedImage picture) {
        int width = picture.getWidth() & ~1, height = picture.getHeight() & ~1;
        byte[] y = new byte[width * height];
        byte[] uv = new byte[width * height / 2];
        for (int row = 0; row < height; row++)
            for (int col = 0; col < width; col++) {
                int rgb = picture.getRGB(col, row), r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
                y[row * width + col] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int at = row / 2 * width + col;
                    uv[at] = (byte) clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
                    uv[at + 1] = (byte) clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
                }
            }
        byte[] u = new byte[uv.length - 1], v = new byte[uv.length - 1];
        System.arraycopy(uv, 0, u, 0, u.length);
        System.arraycopy(uv, 1, v, 0, v.length);
        return new byte[][] { y, u, v };
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    /** One camera frame; closing it lets the next one come. */
    static final class Frame extends Image {
        final int width, height;
        final Plane[] planes;
        final AtomicBoolean open;
        final long timestamp = System.nanoTime();

        Frame(int width, int height, byte[][] data, AtomicBoolean open) {
            this.width = width & ~1;
            this.height = height & ~1;
            this.open = open;
            planes = new Plane[] { plane(data[0], this.width, 1), plane(data[1], this.width, 2), plane(data[2], this.width, 2) };
        }

        private static Plane plane(byte[] bytes, int rowStride, int pixelStride) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes).asReadOnlyBuffer();
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return pixelStride;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            open.set(false);
        }
    }

    /** A future that is done from the start, as CameraX's is once the camera service is up. */
    static final class Ready<T> implements ListenableFuture<T> {
        final T value;

        Ready(T value) {
            this.value = value;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterrupt) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public T get() {
            return value;
        }

        @Override
        public T get(long timeout, TimeUnit unit) {
            return value;
        }
    }
}
