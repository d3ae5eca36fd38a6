/*
 * A dialog fragment where the user changes how lyrics are shown: text size, auto scroll,
 * alignment, style, the desktop lyric toggle, and links to the adjust and feedback dialogs. Each
 * change is written to MusicPreferences and then posted as a PlayerRefreshEvent through
 * MusicPlayer, with one flag set so the listener knows which part to refresh. createContentView
 * must run first, because it sets rootView, deskSelectView and offsetText and registers the dialog
 * with DeskLyricManager; onDestroy removes that registration. show stores the timed flag under
 * "TimestampError", and refreshForStatus finds an open instance by the tag "DialogLyricSetting" to
 * switch which rows are visible.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.base.activity.BaseDialogFragment;

import desklyric.DeskLyricManager;

import event.PlayerRefreshEvent;

import app.lyric.result.LyricStatus;

import app.music.helper.MusicPreferences;

import player.MusicPlayer;

import permission.OverlayPermissionHelper;
import permission.PermissionCallback;

import theme.DividerUtils;
import theme.Theme;

import util.ColorStates;
import util.ColorUtil;
import util.DensityUtil;
import util.ToastUtil;
import util.ViewUtil;

import widget.ToggleButtonGroup;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

public class LyricSettingDialog extends BaseDialogFragment implements ColorSelectView.OnColorSelectListener, SeekBar.OnSeekBarListener, View.OnClickListener, DeskLyricManager.DeskLyricListener {
    /**
     * The selected state of this view shows whether the desktop lyric is on. onClick reads it, and
     * onDeskLyricShowChanged writes it. It is null until createContentView runs, so that callback
     * checks for null first.
     */
    private View deskSelectView;
    /**
     * Set in createContentView. showOffset checks it for null because onMusicChanged can arrive
     * before the view exists.
     */
    private TextView offsetText;

    /**
     * Kept so that updateSettingsVisibility can find both rows again when refreshForStatus calls
     * it from outside the dialog.
     */
    private View rootView;

    /**
     * select is the new selected state. It is saved under "lyric_auto_scroll", and only the third
     * refresh flag is set.
     */
    private void onAutoScrollChanged(SelectBox selectBox, boolean click, boolean select) {
        ToastUtil.show(this.activity, select ? R.string.lyric_auto_scroll_on : R.string.lyric_auto_scroll_off);
        MusicPreferences.getInstance().setBoolean("lyric_auto_scroll", select);
        MusicPlayer.getInstance().post(new PlayerRefreshEvent(false, false, true, false, false));
    }

    /**
     * position is the index of the checked button in the align group, saved as "lyric_align". Only
     * the fourth refresh flag is set, and the method always returns true to the group.
     */
    private static boolean onAlignChanged(View view, int position) {
        MusicPreferences.getInstance().setInt("lyric_align", position);
        MusicPlayer.getInstance().post(new PlayerRefreshEvent(false, false, false, true, false));
        return true;
    }

    /**
     * Same pattern as onAlignChanged, but for the style group. It saves "lyric_style" and sets
     * only the fifth refresh flag.
     */
    private static boolean onStyleChanged(View view, int position) {
        MusicPreferences.getInstance().setInt("lyric_style", position);
        MusicPlayer.getInstance().post(new PlayerRefreshEvent(false, false, false, false, true));
        return true;
    }

    /**
     * The two rows are mutually exclusive. With timed true the adjust row shows and auto scroll
     * hides; with timed false it is the reverse. rootView is null until createContentView runs, so
     * calls from refreshForStatus before that do nothing.
     */
    private void updateSettingsVisibility(boolean timed) {
        if (this.rootView != null) {
            ViewUtil.setVisible(this.rootView.findViewById(R.id.lyric_auto_scroll_layout), !timed);
            ViewUtil.setVisible(this.rootView.findViewById(R.id.lyric_adjust_settings), timed);
        }
    }

    /**
     * The offset is handled as milliseconds: it is divided by 1000 and given an "s" suffix. For
     * example, 1500 is shown as "+1.5s" and -250 as "-0.25s". A zero offset shows the
     * lrc_time_normal string instead.
     */
    private void showOffset(int offset) {
        if (this.offsetText != null) {
            if (offset == 0) {
                this.offsetText.setText(R.string.lrc_time_normal);
                return;
            }
            // A negative float already prints its own minus sign, so only non-negative values get
            // an explicit "+".
            this.offsetText.setText((offset < 0 ? "" : "+") + offset / 1000.0f + "s");
        }
    }

    /**
     * The flag saved here is read back in createContentView to choose the first row visibility.
     * The fragment tag must match the one refreshForStatus looks up.
     */
    public static void show(BaseActivity baseActivity, boolean timed) {
        LyricSettingDialog lyricSettingDialog = new LyricSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("TimestampError", timed);
        lyricSettingDialog.setArguments(bundle);
        lyricSettingDialog.show(baseActivity.getSupportFragmentManager(), "DialogLyricSetting");
    }

    /**
     * Only a timed lyric counts, and a null status gives false. The flag is returned whether or not
     * the dialog is open.
     */
    public static boolean refreshForStatus(BaseActivity baseActivity, LyricStatus lyricStatus) {
        boolean timed = lyricStatus != null && lyricStatus.isTimed();
        // findFragmentByTag returns null when the dialog is not open. In that case only the
        // returned flag matters to the caller.
        LyricSettingDialog lyricSettingDialog = (LyricSettingDialog) baseActivity.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        if (lyricSettingDialog != null) {
            lyricSettingDialog.updateSettingsVisibility(timed);
        }
        return timed;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only progress changes marked fromUser are saved and posted.
        if (fromUser) {
            // The bar runs from 0 to 8 (setMax in createContentView), so text sizes run from 14 to
            // 22. For example, progress 3 gives size 17.
            int textSize = progress + 14;
            // When the size has not changed, nothing is written and no refresh is posted. When it
            // has, only the first flag is set.
            if (textSize != MusicPreferences.getInstance().getLyricTextSize()) {
                MusicPreferences.getInstance().setLyricTextSize(textSize);
                MusicPlayer.getInstance().post(new PlayerRefreshEvent(true, false, false, false, false));
            }
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Four tags are themed here, and every other tag goes to the base class. A true result
        // means the tag was handled.
        if ("lyricSettingsSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(theme.getBackgroundColor(), theme.getThemeColor(), 8));
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            // Three tint states come from the theme: the normal and disabled colours for the theme
            // style, and the theme colour between them.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStates.create(DividerUtils.getNormalColor(theme.getStyle()), theme.getThemeColor(), DividerUtils.getDisabledColor(theme.getStyle())));
            return true;
        } else if ("alignButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStates.create(DividerUtils.getNormalColor(theme.getStyle()), theme.getThemeColor(), DividerUtils.getDisabledColor(theme.getStyle())));
            ViewUtil.setBackground(view, ColorUtil.createSelector(0, theme.getBackgroundColor()));
            return true;
        } else if (!"typefaceButton".equals(tag)) {
            return super.applyTheme(theme, tag, view);
        } else {
            ((TextView) view).setTextColor(ColorStates.create(DividerUtils.getNormalColor(theme.getStyle()), theme.getThemeColor(), DividerUtils.getDisabledColor(theme.getStyle())));
            // The last argument is 4dp converted to pixels for this view's screen density.
            ViewUtil.setBackground(view, ColorUtil.createProgressDrawable(0, theme.getBackgroundColor(), DensityUtil.dp2px(view.getContext(), 4.0f)));
            return true;
        }
    }

    @Override
    public void onColorSelected(int color) {
        // Only the second refresh flag is set for a colour change.
        MusicPreferences.getInstance().setLyricColor(color);
        MusicPlayer.getInstance().post(new PlayerRefreshEvent(false, true, false, false, false));
    }

    @Override
    public void onClick(View view) {
        // The new state is the opposite of the view's current selection. Turning the desktop lyric
        // on without overlay permission asks for it with request code 15 and stops there. Turning
        // it off needs no permission.
        if (view.getId() == R.id.lyric_desk_select) {
            boolean show = !view.isSelected();
            if (show && !OverlayPermissionHelper.hasPermission(getContext())) {
                OverlayPermissionHelper.requestPermission(this.activity, this.activity.getString(R.string.float_window_permission_tip), 15);
                return;
            }
            // The view's selection is not changed here; only onDeskLyricShowChanged updates it.
            DeskLyricManager.getInstance().setShown(show);
        } else if (view.getId() == R.id.lyric_adjust_settings) {
            // This dialog is dismissed before the next one is opened through getDialogManager. The
            // feedback branch below follows the same order.
            dismiss();
            LyricAdjustDialog.newInstance().show(getDialogManager(), null);
        } else if (view.getId() == R.id.lyric_feedback) {
            dismiss();
            LyricFeedbackDialog.newInstance().show(getDialogManager(), null);
        }
    }

    @Override
    public void onDestroy() {
        // This undoes the addListener call made in createContentView, so the manager stops calling
        // back into this fragment once it is destroyed.
        DeskLyricManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs again when the user comes back from the permission screen, using the same code
        // 15 that onClick passed to requestPermission. If permission was granted, the desktop
        // lyric is shown.
        OverlayPermissionHelper.checkPermission(this.activity, 15, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    DeskLyricManager.getInstance().setShown(true);
                }
            }
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging the dialog is turned off while the thumb is held, so the gesture moves the bar
        // rather than the dialog. onStopTrackingTouch turns it back on.
        setDraggable(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setDraggable(true);
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.dialog_lyric_setting, null);
        SeekBar seekBar = (SeekBar) this.rootView.findViewById(R.id.lyric_seek_bar);
        int lyricTextSize = MusicPreferences.getInstance().getLyricTextSize();
        // Together with the offset of 14, the bar covers sizes 14 to 22. For example, a stored
        // size of 18 puts the bar at progress 4.
        seekBar.setMax(8);
        seekBar.setProgress(lyricTextSize - 14);
        seekBar.setOnSeekBarChangeListener(this);
        // The colour row is always hidden in this dialog.
        this.rootView.findViewById(R.id.lyric_color_layout).setVisibility(View.GONE);
        this.deskSelectView = this.rootView.findViewById(R.id.lyric_desk_select);
        this.deskSelectView.setOnClickListener(this);
        ((SelectBox) this.rootView.findViewById(R.id.lyric_auto_scroll_select)).setSelected(MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
        ((SelectBox) this.rootView.findViewById(R.id.lyric_auto_scroll_select)).setOnSelectChangedListener(new SelectBox.OnSelectChangedListener() {
            @Override
            public final void onSelectChanged(SelectBox selectBox, boolean click, boolean select) {
                // The box also reports changes made by setSelected; only a tap counts.
                if (click) {
                    LyricSettingDialog.this.onAutoScrollChanged(selectBox, click, select);
                }
            }
        });
        this.offsetText = (TextView) this.rootView.findViewById(R.id.lyric_adjust_text);
        this.rootView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);
        this.rootView.findViewById(R.id.lyric_feedback).setOnClickListener(this);
        // Both toggle groups are built on the same layout and told apart only by tag. The same
        // tags, "alignButton" and "typefaceButton", select the styling in applyTheme.
        LinearLayout linearLayout = (LinearLayout) this.rootView.findViewById(R.id.lyric_align_layout);
        int align = MusicPreferences.getInstance().getInt("lyric_align", 0);
        ToggleButtonGroup alignGroup = new ToggleButtonGroup();
        alignGroup.init(linearLayout, "alignButton");
        // If nothing is saved yet, position 0 is checked, and the style group below does the same.
        alignGroup.setCheckedPosition(align);
        alignGroup.setOnCheckedChangeListener(new ToggleButtonGroup.OnCheckedChangeListener() {
            @Override
            public final boolean onCheckedChanged(View view, int position) {
                return LyricSettingDialog.onAlignChanged(view, position);
            }
        });
        int style = MusicPreferences.getInstance().getInt("lyric_style", 0);
        ToggleButtonGroup styleGroup = new ToggleButtonGroup();
        styleGroup.init(linearLayout, "typefaceButton");
        styleGroup.setCheckedPosition(style);
        styleGroup.setOnCheckedChangeListener(new ToggleButtonGroup.OnCheckedChangeListener() {
            @Override
            public final boolean onCheckedChanged(View view, int position) {
                return LyricSettingDialog.onStyleChanged(view, position);
            }
        });
        // The initial toggle state comes from the saved preference. Later changes come through
        // onDeskLyricShowChanged.
        ViewUtil.setSelected(this.deskSelectView, MusicPreferences.getInstance().isShowDesktopLyrics());
        // This needs the arguments that show sets, so the dialog must be created through show.
        updateSettingsVisibility(getArguments().getBoolean("TimestampError"));
        // This fills in the offset text for the track that is playing now. onMusicChanged calls
        // getLyricOffset on the track, so a current track must exist.
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
        // The listener is added only after deskSelectView is set, so any callback has a view to
        // update.
        DeskLyricManager.getInstance().addListener(this);
        return this.rootView;
    }

    @Override
    public void onDeskLyricShowChanged(boolean shown) {
        if (this.deskSelectView != null) {
            ViewUtil.setSelected(this.deskSelectView, shown);
        }
    }

    @Override
    public void onDeskLyricLockChanged(boolean locked) {
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Each track change refreshes the offset label with that track's own lyric offset.
        showOffset(music.getLyricOffset());
    }
}
