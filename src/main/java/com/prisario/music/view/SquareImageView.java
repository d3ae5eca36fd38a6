/*
 * An image view whose measured size is adjusted by a SquareHelper measurer created from its XML
 * attributes.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.music.view.square.SquareHelper;

public class SquareImageView extends AppCompatImageView {

  private SquareHelper.Measurer squareMeasurer;

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    squareMeasurer = SquareHelper.obtain(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Records default sizes from the parent specs with a zero minimum, then passes the measurer's
    // two results to the superclass as width and height specs.
    setMeasuredDimension(ImageView.getDefaultSize(0, widthMeasureSpec), ImageView.getDefaultSize(0, heightMeasureSpec));
    int[] sizes = squareMeasurer.measure(getMeasuredWidth(), getMeasuredHeight());
    super.onMeasure(sizes[0], sizes[1]);
  }

  /**
   * The new measurer takes effect on the next measure pass, since no layout is requested here.
   */
  public void setSquare(SquareHelper.Measurer square) {
    squareMeasurer = square;
  }

}
