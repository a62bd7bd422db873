package co.com.calneLor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the .txt and .csv files in Util.DirApp(); a tap opens the chosen one in
 * ViewTextPrinterActivity.
 */
public class ListFilesActivity2 extends Activity {

	public ArrayList<ItemListView> listFiles = new ArrayList<ItemListView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examples);

		File[] files = Util.DirApp().listFiles();
		if (files != null) {
			for (File f : files) {
				String nombre = f.getName().toLowerCase();
				if (f.isFile() && (nombre.endsWith(".txt") || nombre.endsWith(".csv"))) {
					ItemListView item = new ItemListView();
					item.titulo = f.getName();
					item.subTitulo = f.getAbsolutePath();
					listFiles.add(item);
				}
			}
		}

		ListView lista = findViewById(R.id.listViewDevices);
		lista.setAdapter(new ListViewPrinterAdapter(this, listFiles, R.drawable.text, 0x2e65ad));
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(ListFilesActivity2.this, ViewTextPrinterActivity.class);
				intent.putExtra("name", listFiles.get(position).titulo);
				startActivity(intent);
			}
		});
	}
}
