/*
 * Lets the user type text and prints it on a Bluetooth printer whose MAC address is read from the
 * "PRINTER" preferences. onClickPrint refuses empty input, shows a progress dialog and calls
 * imprimirPrueba. Its worker thread opens an RFCOMM socket and passes the formatoPrueba text to
 * Imprimiendo, which writes after a 4000 ms wait on another thread. Two Handlers on the UI thread
 * handle results: handlerFinish closes the dialog, and handlerError shows mensaje. txtToSend is
 * only assigned in onResume, so onClickPrint relies on onResume having run.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.OutputStream;
import java.util.UUID;

public class printTextActivity extends Activity {
    EditText txtToSend;
    /**
     * Starts null. Each catch sets it before messaging handlerError.
     */
    String mensaje;

    AdView adView;
	ProgressDialog progressDialog;
	Thread splashTread;
	/**
	 * Created during construction on the main thread, so it closes the dialog on the UI thread.
	 */
	private Handler handlerFinish = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(progressDialog!=null) progressDialog.cancel();
		}
	};
	/**
	 * Shows mensaje in a non-cancelable alert with one closing button, after canceling the
	 * progress dialog.
	 */
	private Handler handlerError = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(printTextActivity.this);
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
	
	public final static String CONFIG_IMPRESORA="PRINTER";
	public final static String MAC_IMPRESORA="MAC";
	public final static String LABEL_IMPRESORA="LABEL";
	public final static String TIPO_PAPEL ="PAPEL";

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main2);
        addView();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    
    @Override
    public void onStart() {
      super.onStart();
    }

    @Override
    public void onResume() {
      super.onResume();
      // Looked up again on every resume.
      txtToSend = findViewById(R.id.txtToSend);
    }

    @Override
    public void onPause() {
      super.onPause();
    }

    @Override
    public void onStop() {
      super.onStop();
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    public void onClickPrint(View v){
    	
    	
    	// Only an exactly empty field is refused. Spaces alone go on to print.
    	if(txtToSend.getText().toString().equals("")){
    		Util.MostrarAlertDialog(this, "Please Enter Text Print");
    	}else{
    		// Proceder a Imprimir
    		progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
    		progressDialog.setMessage("connecting.....");
    		progressDialog.show();
    		SharedPreferences printerConfig = getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
    		// With no saved printer the address is "----------". getRemoteDevice rejects it, and
    		// the alert reads "No se pudo Imprimir." with the reason.
    		String mac = printerConfig.getString(MAC_IMPRESORA, "----------");
    		imprimirPrueba(mac);
    	}

    }

	private void imprimirPrueba(final String mac) {		
		new Thread(new Runnable() {						
			public void run() {
				BluetoothSocket socket = null;
				try {
					try {
						// Gives this worker thread a Looper. It is quit on the success path.
						Looper.prepare();
						BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
						if (btAdapter==null) throw new IllegalStateException("Bluetooth is off");

						if(!btAdapter.isEnabled())	throw new IllegalStateException("Bluetooth is off");

						BluetoothDevice device = btAdapter.getRemoteDevice(mac);
						if(device==null) return;

						socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));								
						if (socket!=null){
							// Blocks until connected or throws into the catch below.
							socket.connect();
							Thread.sleep(1500);
							// formatoPrueba reads txtToSend from this worker thread.
							Imprimiendo(socket, formatoPrueba());
						}else{
							handlerError.sendEmptyMessage(0);
						}
						// The dialog is closed 500 ms later, before the delayed write in
						// Imprimiendo.
						Thread.sleep(500);
						handlerFinish.sendEmptyMessage(0);
						Looper.myLooper().quit();
					} catch (Exception e) {
						Util.cerrar(socket);
						String smsg = e.getMessage();
						mensaje="No se pudo Imprimir.";
						if (!(smsg==null)) mensaje +="\n\nMotivo: "+smsg;
						handlerError.sendEmptyMessage(0);
					}
				} finally {            		
				}
			}


		}).start();
	}

	protected int _splashTime = 4000; 

	/**
	 * Puts three CRLFs before the text and four after it. "Hi" becomes
	 * "\r\n\r\n\r\nHi\r\n\r\n\r\n\r\n", which is 16 characters.
	 */
	public String formatoPrueba(){

		String lineas=enter()+enter()+enter();
		lineas = lineas+txtToSend.getText().toString()+enter()+enter()+enter()+enter();

		return lineas;
	}


	public  static String formatoPruebaPapel2Pulgadas(){		

		return  "";
	}

	/**
	 * CRLF line break used to build the print text.
	 */
	public static String enter(){

		return "\r\n";
	}


	/**
	 * Same timing as the send: wait _splashTime (4000 ms), write, sleep 1500 ms. Here the socket
	 * is closed before the finish message is sent; a failed send closes it and shows why.
	 */
	public void Imprimiendo(final BluetoothSocket socket, final String textoImprimir) {				
		splashTread = new Thread() {
			@Override
			public void run() {
				try {
					synchronized (this)
					{
						// wait() on the thread's own monitor, held by the synchronized block. It
						// returns after _splashTime unless interrupted.
						wait(_splashTime);
					}

				} catch (InterruptedException e) {
				} finally {
					try {

						OutputStream os = socket.getOutputStream();
						// Encodes with the platform default charset.
						os.write(textoImprimir.getBytes());
						
						sleep(1500);
						
						os.flush();
						os.close();
						
						// Closed before the handlers are notified.
						if (socket!=null) socket.close();

						printTextActivity.this.handlerFinish.sendEmptyMessage(0);
						if(progressDialog!=null)
							progressDialog.dismiss();


					} catch (Exception e) {
						Util.cerrar(socket);
						mensaje="No se pudo Imprimir.";
						if (e.getMessage()!=null) mensaje +="\n\nMotivo: "+e.getMessage();
						handlerError.sendEmptyMessage(0);
					}
				}
			}
		};

		splashTread.start();

	}


	/**
	 * Adds a banner to lypropaganda and requests an ad with default settings.
	 */
	public void addView(){

		this.adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		adView.setAdSize(AdSize.BANNER);

		LinearLayout lyPropaganda = findViewById(R.id.lypropaganda);
		lyPropaganda.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);		

	}
}
