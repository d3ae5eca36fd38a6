/*
 * Blurs a bitmap with the RenderScript intrinsic Gaussian blur, writes the result back into that
 * same bitmap and returns it. RenderScript objects are destroyed on both the success and failure
 * paths, and any Throwable is rethrown for the caller to handle.
 */
package app.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.os.Build;

public class RenderScriptBlur {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        RenderScript renderScript = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur scriptIntrinsicBlur = null;
        try {
            renderScript = RenderScript.create(context);
            renderScript.setMessageHandler(new RenderScript.RSMessageHandler());
            // The output allocation takes the input's type, so the result matches the bitmap's
            // size and layout for the copy back.
            input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(renderScript, input.getType());
            // The script works on four 8-bit channels per pixel, the layout of ARGB_8888.
            scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            scriptIntrinsicBlur.setInput(input);
            // The intrinsic accepts radii above 0 up to 25; BlurTransformation only calls it with
            // 1 to 25.
            scriptIntrinsicBlur.setRadius(radius);
            scriptIntrinsicBlur.forEach(output);
            output.copyTo(bitmap);
        } catch (Throwable th) {
            // Release whatever was created before the failure, then rethrow.
            if (renderScript != null) {
                renderScript.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (scriptIntrinsicBlur != null) {
                scriptIntrinsicBlur.destroy();
            }
            // Rethrowing lets the caller fall back to FastBlur.
            throw th;
        }
        renderScript.destroy();
        input.destroy();
        output.destroy();
        scriptIntrinsicBlur.destroy();
        return bitmap;
    }
}
