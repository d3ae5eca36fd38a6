/*
 * Loads music and music-set artwork into image views through Glide, and separately decodes image
 * files on the calling thread for ImageOptions. An art URL is the stored artwork path or, failing
 * that, the media store album-art URI built from the album id. Each Glide entry point skips the
 * request when its context is a destroyed BaseActivity. Bitmap requests share placeholder
 * drawables cached per resource id. Rounded variants use RoundedCornersTransform with a 4 dp
 * radius, and background-style loads decode at a fraction of the screen size before
 * BlurTransformation.DEFAULT_BLUR.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import audio.player.music.equalizer.musicplayer.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.imageloader.ImageOptions;
import app.theme.ColorOverlayTarget;
import resource.DrawableUtil;
import util.AppContext;
import util.AppDebug;
import util.ColorUtil;
import util.DensityUtil;
import util.ScreenUtil;
import theme.ThemeManager;

public class ImageLoader {
    /**
     * Static, so each cached Drawable stays for the life of the process and is shared by every
     * request that uses that id.
     */
    private static final SparseArray<Drawable> placeholderCache = new SparseArray<>();

    public static String getMusicArtUrl(Music music) {
        if (!TextUtils.isEmpty(music.getArtworkPath())) {
            return music.getArtworkPath();
        }
        // Without an artwork path, falls back to the media store album-art URI for the song's
        // album id.
        return "content://media/external/audio/albumart/" + music.getAlbumId();
    }

    // Favorite, recently added, recently played and most played sets have no artwork of their own.
    private static String getSetArtUrl(MusicSet musicSet) {
        String url = "";
        // Returns the empty string for those four sets. Other sets without an artwork path also
        // get it, unless their id is at or below MusicSet.FAVORITE and is neither FOLDER nor
        // HIDDEN_FOLDERS.
        if (!(musicSet.getId() == MusicSet.FAVORITE || musicSet.getId() == MusicSet.RECENT_ADD || musicSet.getId() == MusicSet.RECENT_PLAY || musicSet.getId() == MusicSet.MOST_PLAYED)) {
            if (!TextUtils.isEmpty(musicSet.getArtworkPath())) {
                url = musicSet.getArtworkPath();
            } else if (musicSet.getId() <= MusicSet.FAVORITE && musicSet.getId() != MusicSet.FOLDER && musicSet.getId() != MusicSet.HIDDEN_FOLDERS) {
                url = "content://media/external/audio/albumart/" + musicSet.getAlbumId();
            }
        }
        return url;
    }

    private static boolean isActivityDestroyed(Context context) {
        // Only BaseActivity contexts are checked; any other context, such as an application
        // context, counts as alive.
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).isDestroyed();
        }
        return false;
    }

    public static void clearAndSetImageResource(ImageView imageView, int placeholderRes) {
        // A load still running into the view is cancelled, so it cannot replace this image later.
        Glide.with(imageView.getContext().getApplicationContext()).clear(imageView);
        imageView.setImageResource(placeholderRes);
    }

    public static void clearAndSetDrawable(ImageView imageView, Drawable drawable) {
        Glide.with(imageView.getContext().getApplicationContext()).clear(imageView);
        imageView.setImageDrawable(drawable);
    }

    public static void loadSetArt(ImageView imageView, MusicSet set, int defaultRes) {
        loadUrl(imageView, getSetArtUrl(set), defaultRes, false);
    }

    public static void loadUrl(ImageView imageView, String url, int defaultRes, boolean rounded) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }

        Drawable placeHolderDrawable = getPlaceholderDrawable(defaultRes);
        RequestBuilder<?> request;

        // Any url ending in the letters gif loads as a gif, and a null url takes the bitmap
        // branch. Rounding center-crops before cutting the corners, so both choices crop.
        if (url != null && url.endsWith("gif")) {
            request = Glide.with(imageView.getContext()).asGif().load(url);
            if (rounded) {
                request = request.transform(new RoundedCornersTransform(DensityUtil.dp2px(imageView.getContext(), 4.0f)));
            } else {
                request = request.centerCrop();
            }
            request = request.placeholder(defaultRes).error(defaultRes);
        } else {
            request = Glide.with(imageView.getContext()).asBitmap().load(url);
            if (rounded) {
                request = request.transform(new RoundedCornersTransform(DensityUtil.dp2px(imageView.getContext(), 4.0f)));
            } else {
                request = request.centerCrop();
            }
            // Unlike the gif branch, the placeholder here is the cached drawable and animation is
            // turned off; the error image is still the resource id.
            request = request.placeholder(placeHolderDrawable).error(defaultRes).dontAnimate();
        }
        request.into(imageView);
    }

    public static void loadMusicBackground(ImageView imageView, Music music) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }

        Drawable drawable = ThemeManager.getInstance().getCurrentTheme().getActivityBackground();
        // Decodes at one seventh of the screen width by one tenth of its height, e.g. 154 x 234 on
        // a 1080 x 2340 screen, before the radius-40 blur. The theme's activity background shows
        // while loading and on failure.
        Glide.with(imageView.getContext()).asBitmap().load(getMusicArtUrl(music)).override(ScreenUtil.getScreenWidth(imageView.getContext()) / 7, ScreenUtil.getScreenHeight(imageView.getContext()) / 10).placeholder(drawable).format(DecodeFormat.PREFER_ARGB_8888).error(drawable).transform(BlurTransformation.DEFAULT_BLUR).into(imageView);
    }

    public static void loadMusicArt(ImageView imageView, Music music, int defaultRes) {
        loadUrlWithPlaceholder(imageView, getMusicArtUrl(music), defaultRes);
    }

    public static void loadUrlWithPlaceholder(ImageView imageView, String url, int defaultRes) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }

        // Sets defaultRes only when the view is empty, so the getDrawable() placeholder below has
        // a drawable to read. Otherwise the image already shown stays as the placeholder while the
        // new art loads.
        if (imageView.getDrawable() == null) {
            imageView.setImageResource(defaultRes);
        }

        // Uses the same scaling, format and blur as loadMusicBackground, with defaultRes as the
        // error image.
        Glide.with(imageView.getContext()).asBitmap().load(url).override(ScreenUtil.getScreenWidth(imageView.getContext()) / 7, ScreenUtil.getScreenHeight(imageView.getContext()) / 10).placeholder(imageView.getDrawable()).format(DecodeFormat.PREFER_ARGB_8888).error(defaultRes).transform(BlurTransformation.DEFAULT_BLUR).into(imageView);
    }

    public static void loadMusicArtAnimated(ImageView imageView, Music music, int defaultRes) {
        // Same as loadMusicArtWithFade with rounded fixed to true.
        loadUrlInto(imageView, getMusicArtUrl(music), defaultRes, true);
    }

    public static void loadMusicArtWithFade(ImageView imageView, Music music, int defaultRes, boolean rounded) {
        loadUrlInto(imageView, getMusicArtUrl(music), defaultRes, rounded);
    }

    public static void loadSetArtAnimated(ImageView imageView, MusicSet set, int defaultRes) {
        loadUrlInto(imageView, getSetArtUrl(set), defaultRes, true);
    }

    public static void loadSetArtWithFade(ImageView imageView, MusicSet set, int defaultRes, boolean rounded) {
        loadUrlInto(imageView, getSetArtUrl(set), defaultRes, rounded);
    }

    public static void loadUrlInto(ImageView imageView, String url, int defaultRes, boolean rounded) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }

        Drawable placeHolderDrawable = getPlaceholderDrawable(defaultRes);

        // Without rounding, gifs here get no crop, unlike in loadUrl.
        if (url != null && url.endsWith("gif")) {
            RequestBuilder<?> request = Glide.with(imageView.getContext()).asGif().load(url);
            if (rounded) {
                request = request.transform(new RoundedCornersTransform(DensityUtil.dp2px(imageView.getContext(), 4.0f)));
            }
            request.placeholder(defaultRes).error(defaultRes).into(imageView);
        } else {
            RequestBuilder<Bitmap> request = Glide.with(imageView.getContext()).asBitmap().load(url);
            if (rounded) {
                request = request.transform(new RoundedCornersTransform(DensityUtil.dp2px(imageView.getContext(), 4.0f)));
            } else {
                request = request.centerCrop();
            }
            // The cached drawable serves as both placeholder and error image, and the bitmap goes
            // to a ColorOverlayTarget instead of straight into the view.
            request.placeholder(placeHolderDrawable).error(placeHolderDrawable).dontAnimate().into(new ColorOverlayTarget(imageView, rounded, false));
        }
    }

    public static void loadMusicArtNoFade(ImageView imageView, Music music, int defaultRes) {
        String url = getMusicArtUrl(music);

        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }

        Drawable placeHolderDrawable = getPlaceholderDrawable(defaultRes);
        // This request has no crop, rounding, size override or blur.
        Glide.with(imageView.getContext()).asBitmap().load(url).placeholder(placeHolderDrawable).error(placeHolderDrawable).dontAnimate().into(imageView);
    }

    public static void loadPlaceholder(ImageView imageView, int defaultRes) {
        // An empty url is not a gif, so this takes loadUrlInto's rounded bitmap branch, with the
        // cached defaultRes drawable as placeholder and error.
        ImageLoader.loadUrlInto(imageView, "", defaultRes, true);
    }

    public static void loadMusicItemArt(ImageView imageView, Music music, int viewType) {
        int defaultRes = MusicIconRes.getIconForSetType(MusicSet.ALL_SONGS);
        // viewType 5 sets a rounded placeholder-colored background when the view has none, then
        // calls loadUrl with rounding; any other value goes through loadMusicArtAnimated.
        if (viewType == 5) {
            if (imageView.getBackground() == null) {
                imageView.setBackground(ColorUtil.createRoundDrawable(DensityUtil.dp2px(imageView.getContext(), 4.0f), ThemeManager.getInstance().getCurrentTheme().getPlaceholderColor()));
            }
            loadUrl(imageView, getMusicArtUrl(music), defaultRes, true);
        } else {
            loadMusicArtAnimated(imageView, music, defaultRes);
        }
    }

    public static void loadSetItemArt(ImageView imageView, MusicSet set, int viewType) {
        // Uses the large icon variant for the set's type, looked up by the set id.
        int defaultRes = MusicIconRes.getIconForSetTypeRes(set.getId(), true);
        if (imageView.getBackground() == null) {
            imageView.setBackground(ColorUtil.createRoundDrawable(DensityUtil.dp2px(imageView.getContext(), 4.0f), ThemeManager.getInstance().getCurrentTheme().getPlaceholderColor()));
        }
        loadUrl(imageView, getSetArtUrl(set), defaultRes, true);
    }

    private static Drawable getPlaceholderDrawable(int resId) {
        // A resource whose drawable comes back null is stored as null and fetched again on the
        // next call.
        Drawable drawable = placeholderCache.get(resId);
        if (drawable == null) {
            drawable = DrawableUtil.getDrawable(AppContext.getInstance().getContext(), resId);
            placeholderCache.put(resId, drawable);
        }
        return drawable;
    }

    public static void loadSetBitmap(Context context, Target<Bitmap> target, MusicSet musicSet, int size) {
        if (isActivityDestroyed(context)) {
            return;
        }

        // Loads a size x size, center-cropped bitmap into the caller's target rather than a view.
        Glide.with(context).asBitmap().load(getSetArtUrl(musicSet)).override(size, size).centerCrop().into(target);
    }

    /**
     * Decodes options.url on the calling thread, from the app assets for the "assets" scheme and
     * from a file otherwise. The decode is sampled down towards options.width x options.height,
     * then options.transformation, if any, makes the result. Returns null when nothing decodes.
     */
    public static Bitmap loadBitmap(Context context, ImageOptions options) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The bounds pass only fills outWidth and outHeight. decode opens a fresh stream each
            // time because this first read consumes it.
            decode(context, options, bounds);
            // Non-positive bounds mean the source did not decode as an image.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = options.config != null ? options.config : Bitmap.Config.ARGB_8888;
            // Halves the decoded size while it stays at least the wanted size.
            int sampleSize = 1;
            // For a 2000 x 1500 source wanted at 400 x 300, halving twice gives 500 x 375, and a
            // third halving would give 250 x 187, which is too small, so sampleSize ends at 4. A
            // zero or negative wanted size keeps 1.
            while (options.width > 0 && options.height > 0
                    && bounds.outWidth / (sampleSize * 2) >= options.width
                    && bounds.outHeight / (sampleSize * 2) >= options.height) {
                sampleSize *= 2;
            }
            decodeOptions.inSampleSize = sampleSize;
            Bitmap bitmap = decode(context, options, decodeOptions);
            if (bitmap == null || options.transformation == null) {
                return bitmap;
            }
            return options.transformation.transform(bitmap, options);
        } catch (IOException e) {
            AppDebug.logException("ImageLoader", e);
            return null;
        }
    }

    private static Bitmap decode(Context context, ImageOptions options, BitmapFactory.Options decodeOptions)
            throws IOException {
        // Only the exact scheme string assets reads from the app assets; any other scheme, null
        // included, treats url as a file path.
        InputStream input = "assets".equals(options.scheme) ? context.getAssets().open(options.url)
                : new FileInputStream(options.url);
        try {
            return BitmapFactory.decodeStream(input, null, decodeOptions);
        } finally {
            // Closed in finally, so a decode that throws still releases the stream.
            input.close();
        }
    }
}
