/*
 * Drawer contract: setBounds sizes, draw paints, release stops, getType identifies.
 */
package visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface VisualizerRenderer {

    void draw(Canvas canvas);

    void setBounds(Rect bounds);

    void release();

    int getType();
}
