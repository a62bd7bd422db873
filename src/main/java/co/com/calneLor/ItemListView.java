package co.com.calneLor;

import android.graphics.Bitmap;

/**
 * One row of the app's lists; fields are assigned directly.
 */
public class ItemListView {

	public String titulo;
	public String subTitulo;
	public Bitmap imagen;
	public int icono;
	public String referencia;
	public String file;
	public String extension;
}
