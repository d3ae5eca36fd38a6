/*
 * Shows an int array of colours as oval swatches, one per position, and marks the swatch equal to
 * selectedColor. Taps go through the holder to the optional OnColorClickListener with the colour,
 * the view and the position. The adapter never changes the selection on a tap, so callers call
 * setSelectedColor if the mark should move.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

/**
 * A row of round colour swatches; the selected colour carries a check mark.
 */
public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorHolder> {

    public interface OnColorClickListener {
        void onColorClick(Integer color, View view, int position);
    }

    private final LayoutInflater inflater;
    private final int[] colors;
    private int selectedColor;
    private OnColorClickListener listener;

    public ColorListAdapter(Context context, int[] colors) {
        this.inflater = LayoutInflater.from(context);
        this.colors = colors;
    }

    public void setSelectedColor(int color) {
        // Skips the rebind when the colour is already selected; any change rebinds every swatch
        // because the old mark must be hidden as well.
        if (selectedColor != color) {
            selectedColor = color;
            notifyDataSetChanged();
        }
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(inflater.inflate(R.layout.fragment_color_theme_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        int color = colors[position];
        // A new drawable is made on every bind, so swatches never share one GradientDrawable.
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(color);
        holder.colorImage.setImageDrawable(swatch);
        // Matching is by colour value, so two equal entries in colors would both show the mark.
        holder.selectMark.setVisibility(color == selectedColor ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView colorImage;
        final ImageView selectMark;

        ColorHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.color_image);
            selectMark = itemView.findViewById(R.id.color_select);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives NO_POSITION while the row is being removed or not yet laid
            // out; such taps are dropped.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onColorClick(colors[position], v, position);
            }
        }
    }
}
