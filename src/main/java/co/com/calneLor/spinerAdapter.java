package co.com.calneLor;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Renders each menu label with an icon on the right, chosen by an exact, case-sensitive match on
 * the label text.
 */
public class spinerAdapter extends ArrayAdapter<String>{
	private String[] objects;

	public spinerAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		View view=convertView;
		// Inflates only when there is no recycled row. Passing null as root means the row's root
		// layout params are not applied.
		if (view == null) {
			LayoutInflater layoutInflater =
					(LayoutInflater) getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.spinner_personalizado, null);
		}


		// Reads from the array given to the constructor, so position must be within its bounds.
		String item = objects[position];


		// Each branch sets text, icon, padding and gravity. A label matching no branch keeps
		// whatever a recycled row last showed.
		if(item.equals("")){
			TextView sonido = view.findViewById(R.id.textViewSpinnerItem);
			sonido.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			sonido.setText(item);

			sonido.setPadding(0, 15, 0, 15);
			sonido.setGravity(Gravity.CENTER_VERTICAL);
		}


		if(item.equals("Open")){
			TextView sonido = view.findViewById(R.id.textViewSpinnerItem);
			sonido.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_upload, 0);
			sonido.setText(item);

			sonido.setPadding(0, 15, 0, 15);
			sonido.setGravity(Gravity.CENTER_VERTICAL);
		}

		if(item.equals("Copy")){
			TextView sonido = view.findViewById(R.id.textViewSpinnerItem);
			sonido.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_save, 0);
			sonido.setText(item);

			sonido.setPadding(0, 15, 0, 15);
			sonido.setGravity(Gravity.CENTER_VERTICAL);
		}

		if(item.equals("Paste")){
			TextView sonido = view.findViewById(R.id.textViewSpinnerItem);
			sonido.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_add, 0);
			sonido.setText(item);

			sonido.setPadding(0, 15, 0, 15);
			sonido.setGravity(Gravity.CENTER_VERTICAL);
		}

		if(item.equals("Delete")){
			TextView sonido = view.findViewById(R.id.textViewSpinnerItem);

			sonido.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_delete, 0);

			sonido.setText(item);

			sonido.setPadding(0, 15, 0, 15);
			sonido.setGravity(Gravity.CENTER_VERTICAL);
		}


		if(item.equals("Rename")){
			TextView sonido = view.findViewById(R.id.textViewSpinnerItem);

			sonido.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_edit, 0);

			sonido.setText(item);

			sonido.setPadding(0, 15, 0, 15);
			sonido.setGravity(Gravity.CENTER_VERTICAL);
		}

		if(item.equals("Share")){
			TextView sonido = view.findViewById(R.id.textViewSpinnerItem);
			sonido.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_share, 0);
			sonido.setText(item);

			sonido.setPadding(0, 15, 0, 15);
			sonido.setGravity(Gravity.CENTER_VERTICAL);
		}
		return view;
	}

	@Override
	public String getItem(int position){
		return objects[position];
	}

	/**
	 * Drop-down rows reuse the same rendering as the closed spinner.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position,convertView,parent);

	}

}
