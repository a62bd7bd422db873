package co.com.calneLor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Same rows as ListViewPrinterAdapter, with each item's own bitmap as its icon.
 */
public class ListViewImagesAdapter extends ListViewPrinterAdapter {

	public ListViewImagesAdapter(Context context, ArrayList<ItemListView> list, int icono, int color) {
		super(context, list, icono, color);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		((ImageView) row.findViewById(R.id.imgIcono)).setImageBitmap(getItem(position).imagen);
		return row;
	}
}
