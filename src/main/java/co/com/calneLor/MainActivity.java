/*
 * Main screen of a Bluetooth label-printing app: it shows the saved printer, opens the other
 * printing screens, and prints text that arrives as a link in the launching intent. A link is
 * matched against five bundled pages or downloaded by the Verificar thread. The page is cut down
 * to its print section and handed to imprimirPrueba2, which connects on a worker thread and passes
 * the open socket to Imprimiendo for the write. Worker threads report back only through the
 * Handler fields, which run on the UI thread, and share state through the fields textoPagina,
 * mensaje and progressDialog. Every print path first reads the printer MAC from the "PRINTER"
 * preferences, so a printer must have been saved before anything can print.
 */
package co.com.calneLor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class MainActivity extends Activity {
    /**
     * Name of the SharedPreferences file that holds the chosen printer; the MAC_IMPRESORA and
     * LABEL_IMPRESORA keys are read from it throughout this class.
     */
    public static final String CONFIG_IMPRESORA = "PRINTER";
    public static final String MAC_IMPRESORA = "MAC";
    public static final String LABEL_IMPRESORA = "LABEL";
    public static final String TIPO_PAPEL = "PAPEL";
    public static final String TAG = "co.com.calneLor.MainActivity";
    BluetoothAdapter bluetoothAdapter = null;
    /**
     * URL that imprimirAutomaticamente stores so that the Runnable it posts can hand it to
     * Verificar.
     */
    String urlPagina = "";
    private Handler handlerFinish = new Handler() {
        // Created during field initialisation on the UI thread, so messages from print threads
        // land on the main looper, where closing the dialog is allowed.
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    };
    private Handler handlerError = new Handler() {
        // Shows whatever is in mensaje at the moment the message is handled, so senders must set
        // mensaje before calling sendEmptyMessage.
        @Override
        public void handleMessage(Message msg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setCancelable(false)
                    .setPositiveButton("Aceptar",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }
                    );
            final AlertDialog alert = builder.create();

            alert.setMessage(mensaje);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            alert.show();
        }
    };
    TextView txtNamePrinter, txtStatus, txtStatus2;
    TextView txtMacPrinter;
    AdView adView;
    Thread splashTread;
    int selectedPosition;
    String textoPagina;
    String url;
    protected int _splashTime = 4000;
    Handler handlerMensaje = new Handler() {
        // Runs after Verificar has filled textoPagina with a downloaded page, and applies the same
        // print-section extraction as printRawResourse.
        @Override
        public void handleMessage(Message msg) {

            if (progressDialog != null) {
                progressDialog.cancel();
            }

            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("connecting");
            progressDialog.show();



            // Example: "<p><print>A<br>B</print></p>" is cut to "<print>A<br>B", which the
            // replacements turn into "A\nB". A page with no tags is printed whole.
            int inicio = textoPagina.indexOf("<print>");
            int fin = textoPagina.indexOf("</print>");

            inicio = (inicio == -1) ? 0 : inicio;
            fin = (fin == -1) ? textoPagina.length() : fin;
            textoPagina = textoPagina.substring(inicio, fin);

            textoPagina = textoPagina.replace("<br>", "\n");
            textoPagina = textoPagina.replace("</br>", "\n");
            textoPagina = textoPagina.replace("<print>", "");
            textoPagina = textoPagina.replace("</print>", "");


            SharedPreferences configuraciones = MainActivity.this.getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
            String printerMacConnect = configuraciones.getString(MAC_IMPRESORA, "-");

            // "-" is only the getString default, so this branch runs only when no MAC has ever
            // been saved.
            if (printerMacConnect.equals("-")) {

                Toast toast = Toast.makeText(MainActivity.this, "Please connect your bluetooth printer", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            imprimirPrueba2(printerMacConnect, textoPagina);


        }
    };
    Handler handlerMensaje2 = new Handler() {
        // Sent by Verificar on any failure: it only closes the progress dialog, so a failed
        // download is not shown to the user.
        @Override
        public void handleMessage(Message msg) {

            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    };
    /**
     * Error text built on worker threads and read by handlerError on the UI thread.
     */
    String mensaje;
    ProgressDialog progressDialog;

    /**
     * A launching intent with a data string is handled before the ad view is added and before
     * Bluetooth is switched on. The print thread gets its own adapter, so it does not depend on
     * the bluetoothAdapter field set below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent i = getIntent();
        if (i != null) {

            Uri data = i.getData();
            String datos = i.getDataString();

            if (data != null)
                Log.w("uri", data.toString());
            if (datos != null) {
                Log.w("datos", datos);
                url = datos;
            }

            if (datos != null) {
                // Links use the printscheme scheme so that the app can be opened from a browser.
                // Rewriting the scheme to http gives a URL that can be compared with the bundled
                // pages and then downloaded.
                datos = datos.replace("printscheme://", "http://");

                if (datos.equals("http://url_Host_Example1/name_Of_This_Page.html")) {
                    printRawResourse(R.raw.webpage1);
                } else if (datos.equals("http://url_Host_Example2/name_Of_This_Page.html")) {
                    printRawResourse(R.raw.webpage2);
                } else if (datos.equals("http://url_Host_Example3/name_Of_This_Page.html")) {
                    printRawResourse(R.raw.webpage3);
                } else if (datos.equals("http://url_Host_Example4/name_Of_This_Page.html")) {
                    printRawResourse(R.raw.webpage4);
                } else if (datos.equals("http://url_Host_Example5/name_Of_This_Page.html")) {
                    printRawResourse(R.raw.webpage5);
                } else {
                    // Links that are neither bundled nor valid URLs are ignored without telling
                    // the user.
                    if (URLUtil.isValidUrl(datos)) {
                        url = datos;
                        imprimirAutomaticamente(url);
                    }
                }
            }
        }
        addView();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        onBluetooth();
    }

    /**
     * Views are looked up before settingsPrinter writes to them. This runs on every resume, so the
     * display is refreshed after returning from the printer selection screen.
     */
    @Override
    protected void onResume() {
        txtNamePrinter = findViewById(R.id.txtNamePrinter);
        txtMacPrinter = findViewById(R.id.txtMacPrinter);
        txtStatus = findViewById(R.id.txtStatus);

        super.onResume();
        settingsPrinter();
    }

    public void settingsPrinter() {
        SharedPreferences configuraciones = this.getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
        // "----------" serves as both the default and the text shown when nothing is saved, so the
        // status check below tells an empty setting apart from a saved one.
        String printerMacConnect = configuraciones.getString(MAC_IMPRESORA, "----------");
        String printerNameConnected = configuraciones.getString(LABEL_IMPRESORA, "----------");

        txtNamePrinter.setText(printerNameConnected);
        txtMacPrinter.setText(printerMacConnect);

        if (printerMacConnect.equals("----------")) {
            txtStatus.setText("No Printer Connected");
            txtStatus.setTextColor(Color.RED);
        } else {
            txtStatus.setText("Connected Printer");
            txtStatus.setTextColor(Color.GREEN);
        }
    }

    /**
     * Builds a test page with CRLF line ends: two blank lines, eleven "Hello World" lines and five
     * blank lines to feed the paper out.
     */
    public static String formatoPrueba() {
        String ts = "";
        ts = ts + enter();
        ts = ts + enter();
        ts = ts + ("Hello World") + enter();
        ts = ts + ("Hello World1") + enter();
        ts = ts + ("Hello World2") + enter();
        ts = ts + ("Hello World3") + enter();
        ts = ts + ("Hello World4") + enter();
        ts = ts + ("Hello World5") + enter();
        ts = ts + ("Hello World6") + enter();
        ts = ts + ("Hello World7") + enter();
        ts = ts + ("Hello World8") + enter();
        ts = ts + ("Hello World9") + enter();
        ts = ts + ("Hello World10") + enter();
        ts = ts + enter();
        ts = ts + enter();
        ts = ts + enter();
        ts = ts + enter();
        ts = ts + enter();
        return ts;
    }

    // VALIDACION DE BLUETOOTH
    private void onBluetooth() {

        // Turns the adapter on without asking the user when the device has Bluetooth and it is
        // off. Devices with no adapter are left alone.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                Log.i("Log", "Bluetooth is Enabled");
            }
        }
    }

    /**
     * Takes ownership of a socket that is already connected and closes it on both success and
     * failure. The write happens on its own thread after waiting _splashTime (4000 ms) on the
     * thread's own monitor.
     */
    public void Imprimiendo(final BluetoothSocket socket, final String textoImprimir) {

        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        wait(_splashTime);
                    }

                } catch (InterruptedException ex) {
                    // an interrupted wait still sends the data below
                } finally {

                    try {
                        OutputStream os = socket.getOutputStream();
                        // getBytes uses the platform default charset, so the bytes sent to the
                        // printer follow the device encoding.
                        os.write(textoImprimir.getBytes());
                        // Pauses 1500 ms after the write before flushing and closing the stream.
                        sleep(1500);
                        os.flush();
                        os.close();
                        handlerFinish.sendEmptyMessage(0);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception ee) {
                        // On any write failure the socket is closed and the reason, when there is
                        // one, is added to mensaje before handlerError shows it.
                        Util.cerrar(socket);
                        mensaje = "No se pudo Imprimir.";
                        if (ee.getMessage() != null) {
                            mensaje += "\n\nMotivo: " + ee.getMessage();
                        }
                        handlerError.sendEmptyMessage(0);
                    }
                }
            }
        };
        splashTread.start();


    }

    public void onClickConnect(View view) {
        startActivity(new Intent(this, FormPrinters.class));
    }

    /**
     * Every onClick handler below follows the same pattern: it refuses to open its screen until a
     * printer MAC has been saved.
     */
    public void onClickPrintDemoText(View view) {

        SharedPreferences configuraciones = this.getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
        String printerMacConnect = configuraciones.getString(MAC_IMPRESORA, "-");

        if (printerMacConnect.equals("-")) {
            Util.MostrarAlertDialog(this, "Please Connect a Bluetooth Printer");
            return;
        }

        startActivity(new Intent(this, PrintCPCLExamplesActivity.class));

    }

    public void onClickPrintFile(View view) {

        SharedPreferences configuraciones = this.getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
        // Uses the "----------" default rather than "-"; either way the alert appears only when
        // the MAC key is missing.
        String printerMacConnect = configuraciones.getString(MAC_IMPRESORA, "----------");

        if (printerMacConnect.equals("----------")) {
            Util.MostrarAlertDialog(this, "Please Connect a Bluetooth  Printer");
            return;
        }

        startActivity(new Intent(this, ListFilesActivity2.class));

    }

    public void onClickPrintText(View view) {

        SharedPreferences configuraciones = this.getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
        String printerMacConnect = configuraciones.getString(MAC_IMPRESORA, "----------");

        if (printerMacConnect.equals("----------")) {
            Util.MostrarAlertDialog(this, "Please Connect a Bluetooth  Printer");
            return;
        }
        startActivity(new Intent(this, printTextActivity.class));
    }

    //ANUNCIOS ADD
    public void addView() {
        // Creates a banner ad in code and adds it to the lypropaganda container, which must be
        // present in activity_main.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);

        LinearLayout l = findViewById(R.id.lypropaganda);
        l.addView(adView);

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    public void opciones() {

        // The order of these labels must match the order of
        // PrintCPCLExamplesActivity.ARCHIVOS_EJEMPLOS and RECURSOS_EJEMPLOS, because
        // imprimirPrueba uses the checked position to index both arrays.
        String[] items = new String[]{"Hello World", "Font Sizes", "Box", "Text Orientation", "Largest Font", "Concatenation", "MultiLine Text", "Barcode", "Rotate Text", "Barcode Demo 2", "Barcode Demo 3", "Portable data File", "Code QR"};

        new AlertDialog.Builder(this).
                setSingleChoiceItems(items, 0, null)
                .setTitle("Select Print Demo And Press Print")
                .setPositiveButton("Print", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Item 0 is preselected, so a checked position is always present when
                        // Print is pressed.
                        selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                        SharedPreferences configuraciones = MainActivity.this.getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
                        String macBTImpresora = configuraciones.getString(MAC_IMPRESORA, "-");

                        progressDialog = new ProgressDialog(MainActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                        progressDialog.setMessage("connecting.....");
                        progressDialog.show();

                        imprimirPrueba(macBTImpresora);
                    }
                }).show();

    }

    /**
     * Pads text with spaces to exactly longitud characters and centres it, cutting longer text to
     * longitud first. Example: "ABC" with 10 gives cantidad 3/2=1, plus 1 for the odd length makes
     * 2, then 10/2-2=3 leading spaces, "   ABC", and the right side is filled to "   ABC    ".
     */
    public static String CentrarLinea(String texto, int longitud) {

        int cantidad = 0;
        String temporal = "";
        String resultado = "";


        if (texto.length() > longitud) {
            texto = texto.substring(0, longitud);
        }


        cantidad = texto.length() / 2;

        if (texto.length() % 2 != 0) {
            cantidad = cantidad + 1;
        }

        // When the text fills the whole width, cantidad is zero or below and the loop adds no
        // leading spaces.
        cantidad = (longitud / 2) - cantidad;
        for (int i = 0; i < cantidad; i++) {
            temporal = temporal + " ";
        }
        resultado = temporal + texto;


        for (int i = resultado.length(); i < longitud; i++) {
            resultado += " ";
        }


        return resultado;

    }

    /**
     * Copies the five bundled pages to the app directory when external storage is mounted. Pages
     * that are already there are kept, and any error is ignored.
     */
    public void loadResources() {

        try {

            if (Util.checkSDCard()) {

                File file = Util.DirApp();
                if (!file.exists()) {
                    file.createNewFile();
                }
                cargarArchivo("webpage1.html", R.raw.webpage1);
                cargarArchivo("webpage2.html", R.raw.webpage2);
                cargarArchivo("webpage3.html", R.raw.webpage3);
                cargarArchivo("webpage4.html", R.raw.webpage4);
                cargarArchivo("webpage5.html", R.raw.webpage5);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Copies one raw resource to a file of that name in Util.DirApp(). Existing files are never
     * overwritten, so edits made on the device take priority over the bundled copy.
     */
    public void cargarArchivo(String nombre, int raw) {

        File file = null;
        InputStream ins = null;
        OutputStream os = null;
        try {
            file = new File(Util.DirApp(), nombre);
            if (file.exists()) {
                return;
            }
            file.createNewFile();


            ins = getResources().openRawResource(raw);
            os = new FileOutputStream(file, true);

            // Reads in blocks of up to 1 MiB; the loop stops when read returns -1 at end of
            // stream.
            byte[] bytes = new byte[1048576];
            while (true) {
                int count = ins.read(bytes, 0, bytes.length);
                if (count == -1) {
                    break;
                }
                os.write(bytes, 0, count);
            }
            ins.close();
            os.close();
        } catch (Exception ee) {
            ee.printStackTrace();
            Util.cerrar(ins);
            Util.cerrar(os);
            // Deletes the file on failure so that a partial copy does not block a later copy,
            // which returns early for existing files.
            if (file != null) {
                file.delete();
            }
        }


    }

    /**
     * Returns the file from the app directory if it exists and the raw resource otherwise. Each
     * line is followed by "\n", the last included, and any error gives an empty string.
     */
    private String obtenerRecursoComoCadena(String archivo, int raw) {

        String texto = "";
        InputStream is = null;

        try {
            File file = new File(Util.DirApp(), archivo);
            if (file.exists()) {
                is = new BufferedInputStream(new FileInputStream(file));
            } else {
                is = this.getResources().openRawResource(raw);
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder out = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                out.append(line + "\n");
            }
            reader.close();

            texto = out.toString();
        } catch (Exception e) {

        }

        return texto;
    }

    public void onClickPrintDemoImages(View view) {

        SharedPreferences configuraciones = this.getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
        String printerMacConnect = configuraciones.getString(MAC_IMPRESORA, "-");

        if (printerMacConnect.equals("-")) {
            Util.MostrarAlertDialog(this, "Please Connect a Bluetooth  Printer");
            return;
        }
        startActivity(new Intent(this, FormImages.class));

    }

    /**
     * Single-item version of opciones. The checked position indexes the PrintCPCLExamplesActivity2
     * image arrays through imprimirPrueba2(String).
     */
    public void opciones2() {

        String[] items = new String[]{"Image 1"};

        new AlertDialog.Builder(this).

                setSingleChoiceItems(items, 0, null)
                .setTitle("Select Print Demo And Press Print")
                .setPositiveButton("Print", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();


                        SharedPreferences configuraciones = MainActivity.this.getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
                        String macBTImpresora = configuraciones.getString(MAC_IMPRESORA, "-");

                        progressDialog = new ProgressDialog(MainActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                        progressDialog.setMessage("connecting.....");
                        progressDialog.show();

                        imprimirPrueba2(macBTImpresora);

                    }
                }).show();

    }

    /**
     * Builds a complete CPCL job for one image: the header line, graphics data placed at origin
     * 0,0, then PRINT. Returns "" when the image cannot be read or decoded.
     */
    public String readLogo(String nombre, int idDrawable) {


        InputStream is = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes as RGB_565 and encodes again to PNG in memory, and ParseBitmap then works on a
        // bitmap decoded from those PNG bytes.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        byte[] imageData = null;
        try {
            File file = new File(Util.DirApp(), nombre);
            if (file.exists()) {
                is = new BufferedInputStream(new FileInputStream(file));
            } else {
                is = this.getResources().openRawResource(idDrawable);
            }

            Bitmap bitmap = BitmapFactory.decodeStream(is, new Rect(), options);
            is.close();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            imageData = baos.toByteArray();

        } catch (Exception ee) {
            ee.printStackTrace();
        }

        if (imageData == null) {
            return "";
        }

        // CPCL label header.
        String logo = "! 0 0 400 230 1\r\n";
        // Push bmp file into Graphics data format.
        Bitmap gBmpLogo = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        ParseBitmap parser = new ParseBitmap(gBmpLogo);
        logo += parser.ExtractGraphicsDataForCPCL(0, 0);
        logo += "PRINT\r\n\n";
        return logo;
    }

    public void onClickViewExamples(View view) {

        SharedPreferences configuraciones = this.getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
        String printerMacConnect = configuraciones.getString(MAC_IMPRESORA, "-");

        if (printerMacConnect.equals("-")) {
            Util.MostrarAlertDialog(this, "Please Connect a Bluetooth  Printer");
            return;
        }
        startActivity(new Intent(this, FormImages7.class));

    }

    public void onClickPrintDemoImagesText(View view) {

        SharedPreferences configuraciones = this.getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
        String printerMacConnect = configuraciones.getString(MAC_IMPRESORA, "-");

        if (printerMacConnect.equals("-")) {
            Util.MostrarAlertDialog(this, "Please Connect a Bluetooth  Printer");
            return;
        }

        startActivity(new Intent(this, PrintCPCLExamplesActivity7.class));
    }

    public void onClickPrintWebPage(View view) {

        SharedPreferences configuraciones = this.getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
        String printerMacConnect = configuraciones.getString(MAC_IMPRESORA, "-");

        if (printerMacConnect.equals("-")) {
            Util.MostrarAlertDialog(this, "Please Connect a Bluetooth Printer");
            return;
        }

        startActivity(new Intent(this, FormImages.class));


    }

    /**
     * True only when external storage is mounted; any exception from the state query counts as not
     * mounted.
     */
    public boolean checkSDCard() {

        boolean existe = false;
        try {
            existe = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
        } catch (Exception ee) {

        }
        return existe;

    }

    /**
     * Downloads the page at url on a background thread and appends it to textoPagina, which
     * imprimirAutomaticamente resets to "" before starting it.
     */
    class Verificar extends Thread {

        String url;

        public Verificar(String url) {
            this.url = url;
        }

        public void run() {
            HttpURLConnection urlConnection = null;
            try {
                URL urlconnect = new URL(url);
                urlConnection = (HttpURLConnection) urlconnect.openConnection();
                urlConnection.setRequestMethod("GET");
                // The no-cache headers ask for a fresh page on every print rather than a cached
                // copy.
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setRequestProperty("Pragma", "no-cache");
                urlConnection.setRequestProperty("Expires", "-1");
                urlConnection.setDoInput(true);
                // Connect and read each time out after 60 seconds, so a slow server keeps the
                // dialog open for at most about a minute per step.
                urlConnection.setConnectTimeout(60000);
                urlConnection.setReadTimeout(60000);

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // Reads in chunks of up to 10000 chars and joins them onto the shared field,
                    // so the whole body is in memory before handlerMensaje runs.
                    int longitudBloque = 10000;
                    char[] buffer = new char[longitudBloque];
                    int count;
                    while ((count = bufferedReader.read(buffer)) != -1) {
                        textoPagina += new String(buffer, 0, count);
                    }
                    handlerMensaje.sendMessage(new Message());
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a bad host, a timeout or an HTTP error status, only
                // closes the dialog through handlerMensaje2.
                handlerMensaje2.sendMessage(new Message());
            } finally {

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

        }

    }

    /**
     * Can be called from any thread: the dialog and the start of the download are posted to the UI
     * thread.
     */
    public void imprimirAutomaticamente(String datos) {

        urlPagina = datos;

        runOnUiThread(new Runnable() {
            public void run() {

                textoPagina = "";
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setMessage("connecting");
                progressDialog.show();
                Verificar verificar = new Verificar(urlPagina);
                verificar.start();

            }
        });

    }

    /**
     * selectedPosition must be set by opciones before this runs, because it indexes the parallel
     * file-name and resource arrays.
     */
    private void imprimirPrueba(String mac) {
        imprimirPrueba2(mac, obtenerRecursoComoCadena(PrintCPCLExamplesActivity.ARCHIVOS_EJEMPLOS[selectedPosition], PrintCPCLExamplesActivity.RECURSOS_EJEMPLOS[selectedPosition]));
    }

    private void imprimirPrueba2(String mac) {
        imprimirPrueba2(mac, obtenerRecursoComoCadena(PrintCPCLExamplesActivity2.ARCHIVOS_IMAGENES[selectedPosition], PrintCPCLExamplesActivity2.RECURSOS_IMAGENES[selectedPosition]));
    }

    /**
     * Connects to the printer on a new thread and hands the open socket and text to Imprimiendo.
     * Every failure here sets mensaje and shows the error dialog.
     */
    private void imprimirPrueba2(final String mac, final String textoImprimir) {

        Thread t = new Thread(new Runnable() {
            public void run() {

                BluetoothSocket socket = null;
                try {

                    // Prepares a Looper so that code on this thread that needs one can run; it is
                    // quit at the end of the success path.
                    Looper.prepare();

                    BluetoothDevice grantedPrinter;

                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                    if (bluetoothAdapter == null) {
                        throw new IllegalStateException("Bluetooth is off");
                    }

                    if (!bluetoothAdapter.isEnabled()) { // TRUE SI ESTA APAGADO, FALSE SI SE ENCUENTRA ACTIVO.
                        throw new IllegalStateException("Bluetooth is off");
                    }

                    // getRemoteDevice rejects a malformed MAC with an exception, which reaches the
                    // catch below and appears as the failure reason.
                    grantedPrinter = bluetoothAdapter.getRemoteDevice(mac);

                    if (grantedPrinter == null) {
                        return;
                    }

                    // Opens an RFCOMM client socket for a fixed service UUID; connect blocks this
                    // worker thread until the link is made or fails.
                    socket = grantedPrinter.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    if (socket != null) {
                        socket.connect();
                        Thread.sleep(1500);
                        // Three extra newlines feed the paper so that the last printed line clears
                        // the tear bar.
                        String dataToPrint = textoImprimir + "\n\n\n";
                        Imprimiendo(socket, dataToPrint);
                    } else {
                        handlerError.sendEmptyMessage(0);
                    }

                    Thread.sleep(500);
                    handlerFinish.sendEmptyMessage(0);
                    Looper.myLooper().quit();


                } catch (Exception ex) {

                    // Closes the socket only on failure; on success Imprimiendo owns and closes
                    // it.
                    Util.cerrar(socket);
                    String texto = ex.getMessage();

                    mensaje = "No se pudo Imprimir.";
                    if (texto != null) {
                        mensaje += "\n\nMotivo: " + texto;
                    }
                    handlerError.sendEmptyMessage(0);
                }
            }
        });
        t.start();
    }

    /**
     * Prints a bundled page on the UI thread: it reads the raw text, keeps only the part between
     * the print tags with <br> turned into newlines, and sends it to the saved printer.
     */
    public void printRawResourse(int resource) {

        if (progressDialog != null) {
            progressDialog.cancel();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("connecting");
        progressDialog.show();

        textoPagina = readRawTextFile(this, resource);


        int inicio = textoPagina.indexOf("<print>");
        int fin = textoPagina.indexOf("</print>");

        inicio = (inicio == -1) ? 0 : inicio;
        fin = (fin == -1) ? textoPagina.length() : fin;
        textoPagina = textoPagina.substring(inicio, fin);

        textoPagina = textoPagina.replace("<br>", "\n");
        textoPagina = textoPagina.replace("</br>", "\n");
        textoPagina = textoPagina.replace("<print>", "");
        textoPagina = textoPagina.replace("</print>", "");

        SharedPreferences configuraciones = this.getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
        String printerMacConnect = configuraciones.getString(MAC_IMPRESORA, "-");

        // No printer saved: the dialog shown above stays open, since this branch returns before
        // any print thread would close it.
        if (printerMacConnect.equals("-")) {

            Toast toast = Toast.makeText(this, "Please connect your bluetooth printer", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        imprimirPrueba2(printerMacConnect, textoPagina);

    }

    /**
     * Reads a raw resource into a string using the platform default charset. It returns null on a
     * read error, and the stream is always closed in finally.
     */
    public String readRawTextFile(Context ctx, int resId) {
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        try {
            ByteArrayOutputStream texto = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                texto.write(buffer, 0, count);
            }
            return texto.toString();
        } catch (IOException e) {
            return null;
        } finally {
            Util.cerrar(inputStream);
        }
    }

    /**
     * CRLF line end used by the test formats in this class.
     */
    public static String enter() {
        return "\r\n";
    }

    //FORMATOS DE PAPEL
    public static String formatoPruebaPapel2Pulgadas() {
        // Paper-size format that currently produces an empty string.
        String ts = "";
        return ts;
    }


}
