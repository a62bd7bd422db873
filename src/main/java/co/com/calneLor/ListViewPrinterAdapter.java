package co.com.calneLor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows with the given icon, the titulo in the given RGB colour and the subTitulo. The list is
 * used as it is, so notifyDataSetChanged shows what was added to it.
 */
public class ListViewPrinterAdapter extends ArrayAdapter<ItemListView> {

	private int icono;
	private int color;

	public ListViewPrinterAdapter(Context context, ArrayList<ItemListView> list, int icono, int color) {
		super(context, R.layout.item_list, list);
		this.icono = icono;
		this.color = Color.BLACK | color;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.item_list, parent, false);
		}
		ItemListView item = getItem(position);
		((ImageView) row.findViewById(R.id.imgIcono)).setImageResource(icono);
		TextView titulo = row.findViewById(R.id.txtTitulo);
		titulo.setText(item.titulo);
		titulo.setTextColor(color);
		((TextView) row.findViewById(R.id.txtSubTitulo)).setText(item.subTitulo);
		return row;
	}
}
