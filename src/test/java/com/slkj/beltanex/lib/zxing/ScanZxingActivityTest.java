package com.slkj.beltanex.lib.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanZxingActivityTest {

	@Test
	public void aPreviewFrameWithAQrCodeIsReturnedAsResult() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ScanZxingActivity scan = Robolectric.buildActivity(ScanZxingActivity.class).setup().get();
		Camera.Size size = scan.mCamera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		shadowOf(scan.mCamera).invokePreviewCallback(frame);
		assertFalse(scan.isFinishing());

		BitMatrix code = new QRCodeWriter().encode("uu-order-42", BarcodeFormat.QR_CODE, size.width, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(scan.mCamera).invokePreviewCallback(frame);
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("uu-order-42", shadowOf(scan).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void withoutCameraPermissionTheScanCloses() {
		ScanZxingActivity scan = Robolectric.buildActivity(ScanZxingActivity.class).setup().get();
		assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
		scan.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(scan.isFinishing());
		assertEquals("没有相机权限，无法扫码", ShadowToast.getTextOfLatestToast());
	}
}
