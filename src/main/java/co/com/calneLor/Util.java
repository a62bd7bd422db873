package co.com.calneLor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.WindowManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class Util {

	/** Shows mensaje with an "Aceptar" button that closes it. */
	public static void MostrarAlertDialog(Context context, String mensaje) {
		new AlertDialog.Builder(context)
				.setMessage(mensaje)
				.setPositiveButton("Aceptar", null)
				.show();
	}

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The app's folder on external storage, made when missing. */
	public static File DirApp() {
		File dir = new File(Environment.getExternalStorageDirectory(), "calneLor");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Keeps the soft keyboard hidden when the activity starts. */
	public static void closeTecladoStartActivity(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/** Closes a socket or stream that may be null, ignoring a failure to close. */
	public static void cerrar(Closeable recurso) {
		if (recurso != null) {
			try {
				recurso.close();
			} catch (IOException e) {
			}
		}
	}
}
