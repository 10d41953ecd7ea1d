/*
 * Supplies the color tiles for the picker grid: every row of Main.colors except the last, followed
 * by one tile per entry of Main.Lastcolors. Each tile is a plain ImageView filled with its color,
 * and the color itself doubles as the item id that the activity reads on a tap.
 */
package net.ralverio.hsdavid;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Static, so the size is shared by every adapter; getView reads it afresh for each tile.
	 */
	static int colorGridColumnHeight;
	static int colorGridColumnWidth;
	private List<Integer> colorList = new ArrayList<Integer>();

	public ColorPickerAdapter(Context context) {
		this.context = context;
		colorList = new ArrayList<Integer>();

		// die fest vorgegebenen Farben in ColorList schreiben
		for (int i = 0; i < Main.colors.length - 1; i++) {
			for (int j = 0; j < Main.colors[i].length; j++) {
				colorList.add(Color.parseColor("#" + Main.colors[i][j]));
			}
		}
		// die zuletzt gewählten Farben, die in Main.Lastcolors stehen, in ColorList schreiben
		for (int i = 0; i < Main.Lastcolors.length; i++) {
			// Entries longer than six digits carry a leading brightness byte, which is cut off so
			// the tile shows only RGB.
			if (Main.Lastcolors[i].length() > 6)
				colorList.add(Color.parseColor("#" + Main.Lastcolors[i].substring(2)));
			else
				colorList.add(Color.parseColor("#" + Main.Lastcolors[i]));
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;

		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(colorGridColumnWidth, colorGridColumnHeight));
		} else {
			imageView = (ImageView) convertView;
			// Layout params are set on reused views as well, so a size change also reaches
			// recycled tiles.
			imageView.setLayoutParams(new AbsListView.LayoutParams(colorGridColumnWidth, colorGridColumnHeight));
		}

		imageView.setBackgroundColor(colorList.get(position));
		imageView.setId(position);
		return imageView;
	}

	@Override
	public int getCount() {
		return colorList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Returns the ARGB int sign-extended to long; for example 0xFFFF0000 becomes -65536.
		return colorList.get(position);
	}
}
