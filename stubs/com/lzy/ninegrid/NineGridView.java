// Stand-in for NineGridView (jeasonlzy): shows up to nine images of its adapter in a grid of
// square cells (one image alone is shown larger), loaded through the static image loader; a tap
// on an image calls the adapter's item click.
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class NineGridView extends ViewGroup {

        public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        Bitmap getCacheImage(String url);
    }

    private static final int MAX = 9;
    private static ImageLoader imageLoader;
    private NineGridViewAdapter adapter;
    private final int spacing;
    private int columns = 3;
    private int cellSize;

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The NineGridView library reads its ngv_ layout attributes, such as grid spacing and
        // maximum count, but this stub passes the AttributeSet only to the superclass and always
        // spaces cells 3dp apart.
        spacing = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public void setAdapter(NineGridViewAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        List<ImageInfo> infos = adapter == null ? null : adapter.imageInfo;
        if (infos == null || infos.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Images past the ninth are dropped silently here, whereas the library marks the last
        // shown cell with a "+N" count of the hidden ones.
        int count = Math.min(infos.size(), MAX);
        columns = count == 1 ? 1 : (count == 4 ? 2 : 3);
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageInfo info = infos.get(i);
            String url = info.thumbnailUrl != null ? info.thumbnailUrl : info.bigImageUrl;
            image.setContentDescription(url);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NineGridView.this.adapter.onImageItemClick(getContext(), NineGridView.this, index, NineGridView.this.adapter.imageInfo);
                }
            });
            addView(image);
            if (imageLoader != null) {
                imageLoader.onDisplayImage(getContext(), image, url);
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = 0;
        if (count > 0 && width > 0) {
            int inner = width - getPaddingLeft() - getPaddingRight();
            // a single image takes half the width, otherwise three cells per row
            cellSize = count == 1 ? inner / 2 : (inner - spacing * 2) / 3;
            int rows = (count + columns - 1) / columns;
            height = rows * cellSize + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom();
            int spec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / columns;
            int col = i % columns;
            int left = getPaddingLeft() + col * (cellSize + spacing);
            int top = getPaddingTop() + row * (cellSize + spacing);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }
}
