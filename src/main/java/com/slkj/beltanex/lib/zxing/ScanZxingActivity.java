/*
 * Shows the camera preview on a full-screen SurfaceView and feeds each preview frame to a QR
 * reader, finishing with the first decoded text. The camera and the surface can become ready in
 * either order. OpenCamera (called from onResume or a granted permission) and surfaceCreated each
 * start the preview only when the other is already present. onPause releases the camera, so it is
 * opened again on the next resume.
 */
package com.slkj.beltanex.lib.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码: 从相机预览帧中识别, 识别到的文字以 "result" 返回 RESULT_OK;
 * 返回键或没有相机权限时返回 RESULT_CANCELED
 */
public class ScanZxingActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera mCamera;
	SurfaceHolder mHolder;
	QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView mSurfaceView = new SurfaceView(this);
		setContentView(mSurfaceView);
		mSurfaceView.getHolder().addCallback(this);
		// The cancelled result is set before anything else, so the caller gets it unless a decode
		// overwrites it.
		setResult(RESULT_CANCELED, new Intent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Below Android 6.0 the install-time grant is enough and the camera opens directly.
		// Otherwise a missing runtime grant defers opening to onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
		} else {
			OpenCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as when the request is interrupted, counts as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			OpenCamera();
		} else {
			Toast.makeText(this, "没有相机权限，无法扫码", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The frame callback is cleared before stopping and releasing, so no frame arrives for
			// a released camera. Nulling mCamera lets OpenCamera open it again on resume.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void OpenCamera() {
		// This guard stops a resume and a permission result that follow each other from opening
		// the camera twice.
		if (mCamera != null) {
			return;
		}
		try {
			// Any failure here, including Camera.open() giving no camera, lands in the catch and
			// finishes with the cancelled result.
			mCamera = Camera.open();
			mCamera.setPreviewCallback(this);
			if (mHolder != null) {
				StartPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void StartPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mCamera != null) {
			StartPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Without a holder, a later OpenCamera waits for the next surfaceCreated before
		// previewing.
		mHolder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Preview frames default to NV21, whose first width × height bytes are the luminance
		// plane. The frame is therefore read as a luminance-only source of the preview size; for
		// example, a 640×480 preview uses the first 307200 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		} catch (ReaderException e) {
			// 这一帧中没有二维码, 等下一帧
		} finally {
			// Resetting the reader runs whether or not this frame decoded, so each frame starts
			// from a clean reader.
			mReader.reset();
		}
	}
}
