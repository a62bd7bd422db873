package co.com.calneLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends PrinterTestBase {

	private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};

	@Test
	public void allowedPermissionsOpenMainAndCloseSplash() {
		CheckPermisosActivity splash = Robolectric.buildActivity(CheckPermisosActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		assertEquals(100, request.requestCode);
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);

		Start.answer(splash, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED);

		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void deniedPermissionShowsDialogWhoseOkAsksAgain() {
		CheckPermisosActivity splash = Robolectric.buildActivity(CheckPermisosActivity.class).setup().get();
		ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();

		Start.answer(splash, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
				PackageManager.PERMISSION_GRANTED);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Permissions Required", shadowOf(dialog).getTitle().toString());
		assertFalse(splash.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
		assertFalse(splash.isFinishing());
	}
}
