/*
 * Shows a user-made picture theme and lets the user delete it; the theme is identified only by the
 * picture path in the arguments. createContentView shows the picture in a fixed-size preview, and
 * the delete button runs onClick. On a background thread, onClick removes the matching user themes
 * from the stored list and saves it. If the current theme used that picture, it switches to a
 * freshly prepared default theme, then posts ThemeChangedEvent.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.base.activity.BDialogFragment;

import java.util.Iterator;
import java.util.List;

import app.image.ImageLoader;
import app.theme.ColorThemeFactory;
import app.theme.PictureColorTheme;
import app.theme.ThemeChangedEvent;
import audio.player.music.equalizer.musicplayer.R;
import data.AsyncRunner;
import player.MusicPlayer;
import theme.Theme;
import theme.ThemeManager;
import util.DensityUtil;
import util.ToastUtil;

/**
 * A picture theme the user made: shows its picture and offers to delete the theme. Deleting the
 * theme in use switches to the default theme. The picture file itself stays.
 */
public class ThemeInfoDialog extends BDialogFragment implements View.OnClickListener {

    /**
     * Key that deleting matches on; if it is null, no theme matches and none is removed.
     */
    private String picturePath;

    public static ThemeInfoDialog newInstance(PictureColorTheme theme) {
        ThemeInfoDialog dialog = new ThemeInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putString("path", theme.getPicturePath());
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picturePath = requireArguments().getString("path");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_sheet_confirm, container, false);
        ((TextView) view.findViewById(R.id.base_sheet_title)).setText(R.string.theme);
        ((TextView) view.findViewById(R.id.base_sheet_message)).setText(R.string.theme_delete_tip);
        ImageView preview = new ImageView(activity);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A 90 by 160 dp frame, turned into pixels for this screen.
        preview.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dp2px(activity, 90), DensityUtil.dp2px(activity, 160)));
        ((ViewGroup) view.findViewById(R.id.base_sheet_content)).addView(preview);
        // default_skin is passed along with the path to the loader.
        ImageLoader.loadUrl(preview, picturePath, R.drawable.default_skin, true);
        TextView positive = view.findViewById(R.id.base_sheet_positive);
        positive.setText(R.string.delete);
        positive.setOnClickListener(this);
        view.findViewById(R.id.base_sheet_negative).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        final String path = picturePath;
        // Taken before the job starts; the background job uses only this application context, not
        // the dismissed dialog.
        final Context context = activity.getApplicationContext();
        AsyncRunner.execute(() -> {
            ColorThemeFactory factory = ColorThemeFactory.getInstance();
            List<PictureColorTheme> themes = factory.getThemes(context);
            for (Iterator<PictureColorTheme> it = themes.iterator(); it.hasNext(); ) {
                PictureColorTheme theme = it.next();
                // Only themes whose getPictureFrom() is 2 and whose picture path equals this one
                // are removed.
                if (theme.getPictureFrom() == 2 && path != null && path.equals(theme.getPicturePath())) {
                    it.remove();
                }
            }
            // The list is saved even when nothing was removed.
            factory.saveCustomThemes(themes);
            Theme current = ThemeManager.getInstance().getCurrentTheme();
            if (current instanceof PictureColorTheme && path != null
                    && path.equals(((PictureColorTheme) current).getPicturePath())) {
                PictureColorTheme defaultTheme = factory.createDefaultTheme();
                // The default theme is prepared before it becomes current.
                defaultTheme.prepare(context);
                ThemeManager.getInstance().setCurrentTheme(defaultTheme);
            }
            // The success toast and the event are sent whether or not any theme matched.
            ToastUtil.show(context, R.string.delete_success);
            MusicPlayer.getInstance().post(new ThemeChangedEvent());
        });
    }
}
