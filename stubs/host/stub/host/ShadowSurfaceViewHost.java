// Host stand-in: under Robolectric a SurfaceView never gets a surface, so lockCanvas() answers null
// and a drawing thread spins. Here an attached SurfaceView's holder hands out a canvas the size of
// the view, and posting it waits for the next frame of a 60 Hz display, as a device's does.
package stub.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowSurfaceViewHost extends ShadowSurfaceView {

    private static final long FRAME_MS = 16;

    @RealObject
    private SurfaceView view;
    private final FrameHolder holder = new FrameHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private class FrameHolder extends FakeSurfaceHolder {
        private Bitmap surface;

        @Override
        public Canvas lockCanvas() {
            if (!view.isAttachedToWindow()) {
                return null;
            }
            int width = Math.max(1, view.getWidth()), height = Math.max(1, view.getHeight());
            if (surface == null || surface.getWidth() != width || surface.getHeight() != height) {
                surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(surface);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            try {
                Thread.sleep(FRAME_MS - System.currentTimeMillis() % FRAME_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
