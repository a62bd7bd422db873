/*
 * Shows a text file in an editable field and sends the edited text to a Bluetooth printer whose
 * MAC address is saved in preferences. onCreate loads the file from the app directory, or from a
 * raw resource if the file is absent. onClickPrintText shows a progress dialog and starts a worker
 * thread that opens an RFCOMM socket. That thread hands the socket to Imprimiendo, whose own
 * thread writes the bytes after a wait. Both threads report back through two Handlers built on the
 * UI thread: handlerFinish closes the dialog, and handlerError shows the shared mensaje field,
 * which a thread must set before it sends the message.
 */
package co.com.calneLor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

public class ViewTextPrinterActivity extends Activity {



	/**
	 * A new dialog is made on each print tap. Either handler cancels it, and the send thread also
	 * dismisses it.
	 */
	ProgressDialog progressDialog;
	Thread splashTread;
	/**
	 * Written by the worker threads just before they message handlerError, and read by that
	 * handler on the UI thread.
	 */
	String mensaje ="";
	/**
	 * Built with the no-argument constructor while the activity is created, so it binds to the
	 * main looper and handleMessage runs on the UI thread.
	 */
	private Handler handlerFinish = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(progressDialog!=null) progressDialog.cancel();
		}
	};
	/**
	 * Shows mensaje in a non-cancelable alert whose single button only closes it, and cancels the
	 * progress dialog first.
	 */
	private Handler handlerError = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ViewTextPrinterActivity.this);
			builder.setCancelable(false)
			.setPositiveButton(
					"Aceptar",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.setMessage(mensaje);
			if(progressDialog!=null) progressDialog.cancel();
			alert.show();
		}
	};

	/**
	 * Name of the preferences file that holds the printer settings. MAC_IMPRESORA is the key of
	 * the saved address.
	 */
	public final static String CONFIG_IMPRESORA="PRINTER";
	public final static String MAC_IMPRESORA="MAC";
	public final static String LABEL_IMPRESORA="LABEL";

	public final static String TIPO_PAPEL ="PAPEL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_ver_archivo);

		TextView txtFileName = findViewById(R.id.txtFileName);
		// The "name" extra is both the title shown and the file name looked up under
		// Util.DirApp().
		String nameArchivo = getIntent().getStringExtra("name");
		txtFileName.setText(nameArchivo);
		txtFileName.setTypeface(Typeface.DEFAULT_BOLD);

		// Raw resource to read when that file does not exist. It defaults to 0 when the extra is
		// absent.
		int recid = getIntent().getIntExtra("resource",0);
		String sData = obtenerRecursoComoCadena(nameArchivo, recid);

		EditText txtTexto = findViewById(R.id.textoCPCL);
		txtTexto.setTypeface(Typeface.DEFAULT_BOLD);
		txtTexto.setText(sData);

		addView();	
		Util.closeTecladoStartActivity(ViewTextPrinterActivity.this);
	}

	public void onClickPrintText(View v){		
		SharedPreferences printerConfig = getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE); 
		// With no saved printer the value is "-". getRemoteDevice rejects that with
		// IllegalArgumentException, which the worker's catch turns into the "Failed Print" alert.
		String mac = printerConfig.getString(MAC_IMPRESORA, "-");

		progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("connecting.....");
		progressDialog.show();
		// Returns at once. Connecting and sending happen on background threads.
		imprimirPrueba(mac);
	}

	/**
	 * Length of the wait() in Imprimiendo's thread before the write.
	 */
	protected int _splashTime = 4000; // delay before sending to the printer, in ms

	private void imprimirPrueba(final String mac) {		
		// Runs on its own thread so the blocking socket.connect() is kept off the UI thread.
		new Thread(new Runnable() {						
			public void run() {
				BluetoothSocket socket = null;
				try {
					try {
						Looper.prepare();

						BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
						// A missing adapter and a disabled one both give the same "Bluetooth is
						// off" reason in the alert.
						if (btAdapter==null){
							throw new IllegalStateException("Bluetooth is off");
						}

						if(!btAdapter.isEnabled()){
							throw new IllegalStateException("Bluetooth is off");
						}

						// A malformed address throws here and reaches the catch below with the
						// socket still null.
						BluetoothDevice device = btAdapter.getRemoteDevice(mac);
						if(device==null){
							return;
						}

						socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));				
						if (socket!=null){
							// Blocks until the link is up, or throws. A failure goes to the catch
							// and the error alert.
							socket.connect();
							Thread.sleep(1500);
							// Sends the field's current text, so edits made after loading are
							// printed.
							EditText etxtCPCL = findViewById(R.id.textoCPCL);
							// Returns right away. The write happens on another thread about 4000
							// ms later, so this thread does not wait for it.
							Imprimiendo(socket, etxtCPCL.getText().toString());
						}else{
							handlerError.sendEmptyMessage(0);
						}
						Thread.sleep(500);
						// Sent about 500 ms after Imprimiendo starts, so the dialog is closed
						// before the delayed write runs.
						handlerFinish.sendEmptyMessage(0);
						Looper.myLooper().quit();						
					} catch (Exception e) {
						Util.cerrar(socket);
						String smsg = e.getMessage();
						// Example: an exception with message "x" gives "Failed Print", a blank
						// line, then "Motivo: x". A null message leaves only the first line.
						mensaje="Failed Print";
						if (!(smsg==null)) mensaje +="\n\nMotivo: "+smsg;
						handlerError.sendEmptyMessage(0);
					}
				} finally {            		
				}
			}
		}).start();
	}

	/**
	 * Reads the whole stream line by line with the platform default charset. It returns "" if any
	 * step throws, for example a missing file with recid 0.
	 */
	private String obtenerRecursoComoCadena(String nameArchivo, int recid) {
		String sData = "";
		String strLine = "";
		String contenido = "";
		try {
			File file = new File(Util.DirApp(),nameArchivo);
			InputStream inputStream = null;
			// A file on disk takes priority over the bundled raw resource.
			if(file.exists())
				inputStream = new BufferedInputStream(new FileInputStream(file));
			else
				inputStream = getResources().openRawResource(recid);                
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			while ((strLine = in.readLine()) != null){
				// readLine strips each line terminator and a "\n" is added back. Lines "A\r\n" and
				// "B" become "A\nB\n", always with a trailing newline.
				contenido = contenido + strLine + "\n";
			}
			in.close();
			// only a fully read text is returned
			sData = contenido;
		} catch (Exception e){
		}
		return sData;
	}

	/**
	 * Waits _splashTime ms, then writes the text and waits 1500 ms before flushing and closing. An
	 * interrupt only shortens the wait, because the send sits in finally. A send error closes
	 * the socket and shows why.
	 */
	public void Imprimiendo(final BluetoothSocket socket, final String textoImprimir) {				

		// Each call replaces the field with the newest send thread.
		splashTread = new Thread() {
			@Override
			public void run() {
				try {
					// wait() needs the monitor of the object it is called on, here the thread
					// object itself. Nothing else notifies it, so it returns after _splashTime or
					// on interrupt.
					synchronized (this)
					{
						wait(_splashTime);
					}

				} catch (InterruptedException e) {
				} finally {
					try {
						
						OutputStream os = socket.getOutputStream();
						// getBytes() encodes with the platform default charset.
						os.write(textoImprimir.getBytes());
						
						// Waits 1500 ms after the write before flush and close.
						sleep(1500);
						
						os.flush();
						os.close();

						ViewTextPrinterActivity.this.handlerFinish.sendEmptyMessage(0);
						if(progressDialog!=null){
							progressDialog.dismiss();
						}

						// Here the socket is closed after the finish message.
						if (socket!=null) socket.close();
					} catch (Exception e) {
						Util.cerrar(socket);
						mensaje="Failed Print";
						if (e.getMessage()!=null) mensaje +="\n\nMotivo: "+e.getMessage();
						handlerError.sendEmptyMessage(0);
					}
				}
			}
		};

		splashTread.start();

	}
	AdView adView;
	public void addView(){

		// Builds a standard banner, puts it in the lypropaganda container and requests an ad with
		// default settings.
		this.adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);

		LinearLayout lyPropaganda = findViewById(R.id.lypropaganda);
		lyPropaganda.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);		

	}
}
