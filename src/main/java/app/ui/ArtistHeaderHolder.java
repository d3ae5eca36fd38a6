/*
 * Builds a header view holding a horizontal strip of album cards. The constructor inflates the
 * header and wires its RecyclerView to an inner adapter. Callers place getHeaderView() in their
 * own layout and feed albums through setAlbums, which forwards to the adapter and refreshes it.
 * Each card's holder keeps the MusicSet it was last bound to, so a tap opens that album in
 * ActivityAlbumMusic.
 */
package app.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import app.image.ImageLoader;
import app.image.MusicIconRes;
import app.music.helper.MusicSetHelper;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import recycler.BaseRecyclerAdapter;

import util.DensityUtil;

import app.skin.NativeAdStyleListener;
import theme.Theme;
import theme.ThemeManager;

public class ArtistHeaderHolder {
    private BaseActivity activity;
    private View headerView;
    private AlbumAdapter albumAdapter;

    public ArtistHeaderHolder(BaseActivity activity) {
        this.activity = activity;
        // Inflated with a null parent, so layout params declared on the layout's root are not
        // applied; the container the caller adds it to decides them.
        headerView = activity.getLayoutInflater().inflate(R.layout.layout_artist_header, null);
        RecyclerView recyclerView = (RecyclerView) headerView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        // A transparent divider 8dp wide serves only as spacing between cards.
        recyclerView.addItemDecoration(new com.prisario.music.view.recycle.DividerDecoration.DividerBuilder(this.activity)
                .setColor(Color.TRANSPARENT).setSize(DensityUtil.dp2px(this.activity, 8f)).build());
        albumAdapter = new AlbumAdapter(this.activity.getLayoutInflater());
        recyclerView.setAdapter(albumAdapter);
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setAlbums(List<MusicSet> albums) {
        albumAdapter.setAlbums(albums);
    }

    private class AlbumAdapter extends BaseRecyclerAdapter {

        private LayoutInflater inflater;
        /**
         * Holds the caller's list by reference, not a copy; it stays null until setAlbums is first
         * called.
         */
        private List<MusicSet> albums;

        AlbumAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getDataCount() {
            // Reports zero items while no list is set, so an unset or empty header shows no cards.
            return albums != null ? albums.size() : 0;
        }

        @Override
        public void bindHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            AlbumItemHolder albumHolder = (AlbumItemHolder) holder;
            MusicSet musicSet = albums.get(position);
            // Art loads with a fade, and the fallback icon is chosen from the set's type.
            ImageLoader.loadSetArtWithFade(albumHolder.albumImage, musicSet,
                    MusicIconRes.getIconForSetTypeRes(musicSet.getType(), false), true);
            albumHolder.titleView.setText(musicSet.getTitle());
            // The second text line shows the song count text, not an artist name.
            albumHolder.artistView.setText(MusicSetHelper.getSongCountText(musicSet.getSongCount()));
            // Kept so onClick opens the album last bound here, even after the holder is reused for
            // another position.
            albumHolder.musicSet = musicSet;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public AlbumItemHolder createHolder(ViewGroup parent, int viewType) {
            return new AlbumItemHolder(inflater.inflate(R.layout.layout_artist_album_item, parent, false));
        }

        public void setAlbums(List<MusicSet> albums) {
            this.albums = albums;
            notifyDataSetChanged();
        }
    }

    private class AlbumItemHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {

        MusicSet musicSet;

        ImageView albumImage;
        TextView titleView;
        TextView artistView;

        public AlbumItemHolder(View itemView) {
            super(itemView);
            albumImage = (ImageView) itemView.findViewById(R.id.music_item_album);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            // Views tagged albumItemBanner get a white background on a light theme or a
            // translucent dark grey on a dark one; the listener returns true only for that tag and
            // false for any other.
            ThemeManager.getInstance().applyTheme(itemView, new NativeAdStyleListener() {
                @Override
                public boolean applyTheme(Theme theme, Object tag, View view) {
                    if ("albumItemBanner".equals(tag)) {
                        view.setBackgroundColor(theme.isLight() ? 0xffffffff : 0x263e3e3e);
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onClick(View v) {
            ActivityAlbumMusic.open(activity, musicSet, false);
        }
    }

}
