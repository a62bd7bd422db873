package co.com.calneLor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The CPCL examples of PrintCPCLExamplesActivity; a tap opens the chosen one in
 * ViewTextPrinterActivity, where it can be edited before it is printed.
 */
public class PrintCPCLExamplesActivity7 extends PrintCPCLExamplesActivity {

	@Override
	public void setListenerListView() {
		ListView lista = findViewById(R.id.listViewDevices);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(PrintCPCLExamplesActivity7.this, ViewTextPrinterActivity.class);
				intent.putExtra("name", ARCHIVOS_EJEMPLOS[position]);
				intent.putExtra("resource", RECURSOS_EJEMPLOS[position]);
				startActivity(intent);
			}
		});
	}
}
