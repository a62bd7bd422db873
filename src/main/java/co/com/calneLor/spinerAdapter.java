/*
 * Adapts a String array to a spinner: each row uses the spinner_personalizado layout, and known
 * action labels get a matching system menu icon at the right end of the text. Drop-down rows are
 * drawn by the same getView, so the closed spinner and the list look alike.
 */
package co.com.calneLor;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class spinerAdapter extends ArrayAdapter<String>{
	/**
	 * Own reference to the array. getView and getItem index it directly, so position must be
	 * within its length.
	 */
	private String[] objects;

	public spinerAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		View view=convertView;
		// Reuses the recycled view when one is given and inflates only when convertView is null,
		// with no parent.
		if (view == null) {
			LayoutInflater layoutInflater =
					(LayoutInflater) getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.spinner_personalizado, null);
		}


		// A null element would throw NullPointerException at the first equals call below.
		String item = objects[position];


		// An empty label gets no icon, so blank entries show only padding.
		if(item.equals("")){
			TextView textView = view.findViewById(R.id.textViewSpinnerItem);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			textView.setText(item);

			// 15 pixels top and bottom, in raw pixels rather than dp.
			textView.setPadding(0, 15, 0, 15);
			textView.setGravity(Gravity.CENTER_VERTICAL);
		}


		if(item.equals("Open")){
			TextView textView = view.findViewById(R.id.textViewSpinnerItem);
			// The third argument of setCompoundDrawablesWithIntrinsicBounds is the right-hand
			// drawable, so the icon sits after the text.
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_upload, 0);
			textView.setText(item);

			textView.setPadding(0, 15, 0, 15);
			textView.setGravity(Gravity.CENTER_VERTICAL);
		}

		if(item.equals("Copy")){
			TextView textView = view.findViewById(R.id.textViewSpinnerItem);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_save, 0);
			textView.setText(item);

			textView.setPadding(0, 15, 0, 15);
			textView.setGravity(Gravity.CENTER_VERTICAL);
		}

		if(item.equals("Paste")){
			TextView textView = view.findViewById(R.id.textViewSpinnerItem);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_add, 0);
			textView.setText(item);

			textView.setPadding(0, 15, 0, 15);
			textView.setGravity(Gravity.CENTER_VERTICAL);
		}

		if(item.equals("Delete")){
			TextView textView = view.findViewById(R.id.textViewSpinnerItem);

			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_delete, 0);

			textView.setText(item);

			textView.setPadding(0, 15, 0, 15);
			textView.setGravity(Gravity.CENTER_VERTICAL);
		}


		if(item.equals("Rename")){
			TextView textView = view.findViewById(R.id.textViewSpinnerItem);

			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_edit, 0);

			textView.setText(item);

			textView.setPadding(0, 15, 0, 15);
			textView.setGravity(Gravity.CENTER_VERTICAL);
		}

		if(item.equals("Share")){
			TextView textView = view.findViewById(R.id.textViewSpinnerItem);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_share, 0);
			textView.setText(item);

			textView.setPadding(0, 15, 0, 15);
			textView.setGravity(Gravity.CENTER_VERTICAL);
		}
		return view;
	}

	@Override
	public String getItem(int position){
		return objects[position];
	}

	/**
	 * Delegates to getView so drop-down rows get the same icons and padding.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position,convertView,parent);

	}

}
