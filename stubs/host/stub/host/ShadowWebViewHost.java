// Host stand-in: under Robolectric a WebView has no page engine, which on a device sizes and
// places the view, so it stays 0 x 0 and can't be drawn or captured. Here it takes the size and
// place its parent gives it, as a device's WebView does; pages still load nothing.
package stub.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(WebView.class)
public class ShadowWebViewHost extends ShadowWebView {

    @RealObject
    private WebView view;

    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        reflector(ViewReflector.class, view).setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec),
                View.getDefaultSize(0, heightMeasureSpec));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, view).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewReflector {
        @Direct
        void setMeasuredDimension(int measuredWidth, int measuredHeight);

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
