/*
 * Drives the example pages and print links under Robolectric: tapping a list entry in FormImages
 * or FormImages7 starts a page activity for a raw HTML resource, and a printscheme link delivered
 * to MainActivity ends in printed text. Each print test calls savePrinter first and then compares
 * printed() or dialogMessage() from PrinterTestBase with exact strings, trailing newlines
 * included. One test serves a page from a local HttpServer. ShadowPrinterDevice is enabled per
 * test through @Config where output must pass through the shadow socket.
 */
package co.com.calneLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.net.InetSocketAddress;
import java.util.UUID;

public class WebPagesTest extends PrinterTestBase {

	private static final String LINK = "printscheme://url_Host_Example%d/name_Of_This_Page.html";

	@Test
	public void tappedExampleOpensItsPageWithTheAd() throws Exception {
		FormImages form = Robolectric.buildActivity(FormImages.class).setup().get();
		ListView list = (ListView) form.findViewById(R.id.listViewImagesResources);
		assertEquals(5, list.getAdapter().getCount());
		ItemListView item = (ItemListView) list.getAdapter().getItem(2);
		ImageView icon = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.imgIcono);
		// assertSame requires the row to show the very Bitmap held by the item, not an equal copy.
		assertSame(item.imagen, ((BitmapDrawable) icon.getDrawable()).getBitmap());

		shadowOf(list).performItemClick(2);
		// Robolectric records the started intent without launching it, so the page is built by
		// hand from that intent.
		Intent intent = shadowOf(form).getNextStartedActivity();
		WebViewDemoActivity page = Robolectric.buildActivity(WebViewDemoActivity.class, intent).setup().get();
		// Position 2 opens webpage3, loaded from the raw resource through the android_res URL
		// rather than as a string.
		assertEquals("file:///android_res/raw/webpage3.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertTrue(((LinearLayout) page.findViewById(R.id.lypropaganda)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void tappedExampleShowsItsHtmlAsText() throws Exception {
		FormImages7 form = Robolectric.buildActivity(FormImages7.class).setup().get();
		// Position 4 in the FormImages7 list maps to webpage5, which must appear verbatim as text,
		// not rendered.
		shadowOf((ListView) form.findViewById(R.id.listViewImagesResources)).performItemClick(4);
		Intent intent = shadowOf(form).getNextStartedActivity();
		WebViewDemoActivity7 page = Robolectric.buildActivity(WebViewDemoActivity7.class, intent).setup().get();
		assertEquals(ExamplesTest.raw(R.raw.webpage5), ((TextView) page.findViewById(R.id.txt_view)).getText().toString());
	}

	@Test
	public void linkOfABundledPagePrintsItsPrintPart() throws Exception {
		savePrinter();
		String link = String.format(LINK, 2);
		// Fails early if the bundled page stops carrying this exact href, so the link below is one
		// a user could tap.
		assertTrue(ExamplesTest.raw(R.raw.webpage2).contains("href=\"" + link + "\""));
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving with the BROWSABLE category checks that the manifest routes printscheme links
		// to MainActivity.
		assertEquals(MainActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);

		Robolectric.buildActivity(MainActivity.class, view).setup();
		// Only the print part of webpage2 comes out, followed by blank lines.
		assertEquals("Web Page Example 2\nOrder 1002\nTable 4\n2 x Soup\n\n\n\n\n", printed());
	}

	@Test
	public void linkOfAnyOtherPageIsFetchedAndItsPrintPartPrinted() throws Exception {
		savePrinter();
		// Port 0 lets the system choose a free port, read back below; backlog 0 takes the system
		// default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ticket.html", exchange -> {
			// The print tag starts after more than 10000 bytes of page, so the whole body must be
			// read before it is found.
			byte[] page = ("<html><body><h1>Shop</h1><p>" + "-".repeat(10000) + "</p><print>Ticket 7<br>Paid</print></body></html>").getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		try {
			Uri link = Uri.parse("printscheme://127.0.0.1:" + server.getAddress().getPort() + "/ticket.html");
			Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
			// Text outside the print tag is dropped and the br tag becomes a newline.
			assertEquals("Ticket 7\nPaid\n\n\n", printed());
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void linkWithoutPrinterAsksToConnectOne() throws Exception {
		// No savePrinter call here, so MainActivity shows the toast instead of printing.
		Uri link = Uri.parse(String.format(LINK, 4));
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
		assertEquals("Please connect your bluetooth printer", ShadowToast.getTextOfLatestToast());
	}

	/** Hands out Robolectric's one shadow socket for insecure RFCOMM too, as it does for secure. */
	@Implements(BluetoothDevice.class)
	public static class ShadowPrinterDevice extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			// Delegates to the secure call so both paths return the one shadow socket that the
			// tests read.
			return createRfcommSocketToServiceRecord(uuid);
		}
	}

	@Test
	@Config(shadows = ShadowPrinterDevice.class)
	public void printFeedsPaper() throws Exception {
		savePrinter();
		Robolectric.buildActivity(FormImages.class).setup().get().print();
		// With no page, print() sends only four newlines.
		assertEquals("\n\n\n\n", printed());
	}

	@Test
	public void feedWithBluetoothOffSaysWhy() throws Exception {
		savePrinter();
		BluetoothAdapter.getDefaultAdapter().disable();
		Robolectric.buildActivity(FormImages.class).setup().get().print();
		assertEquals("No se pudo Imprimir.\n\nMotivo: Bluetooth is off", dialogMessage());
		// Clearing the latest dialog keeps the FormImages7 check from passing on the first form's
		// dialog.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(FormImages7.class).setup().get().print();
		assertEquals("No se pudo Imprimir.\n\nMotivo: Bluetooth is off", dialogMessage());
	}

	@Test
	@Config(shadows = ShadowPrinterDevice.class)
	public void failedFeedShowsWhyAndEndsTheProgress() throws Exception {
		savePrinter();
		// Writes to an unconnected PipedOutputStream throw IOException with the message Pipe not
		// connected, which becomes the dialog's reason.
		shadowOf(socket()).setOutputStream(new PipedOutputStream());
		FormImages7 form = Robolectric.buildActivity(FormImages7.class).setup().get();
		form.print();
		assertEquals("No se pudo Imprimir.\n\nMotivo: Pipe not connected", dialogMessage());
		// The failure path must also dismiss the progress dialog.
		assertFalse(form.progressDialog.isShowing());
	}
}
