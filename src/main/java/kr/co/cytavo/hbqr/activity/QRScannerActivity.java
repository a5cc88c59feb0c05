/*
 * A scanner screen built on ZXingScannerView, which owns the camera and decoding. On every resume
 * the camera starts with this activity registered as the result handler, and on every pause it
 * stops. Each decoded result opens MainActivity with the text as "url". The back key asks for
 * confirmation before finishing.
 */
package kr.co.cytavo.hbqr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import base.BaseActivity;

import com.google.zxing.Result;

import kr.co.cytavo.hbqr.R;

import log.Logger;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler
{
	private final String tag = QRScannerActivity.class.getSimpleName();
	private ZXingScannerView scannerView;

	@Override 
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		
		Logger.debug("");
		
	    // requestWindowFeature has to come before setContentView below, or the framework throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	    
	    
		scannerView = new ZXingScannerView(this);
		setContentView(scannerView);
	}
	
	@Override 
	public void onPause()
	{
		super.onPause();
		scannerView.stopCamera();          // Stop camera on pause
	}
	
	@Override 
	public void onResume()
	{
		super.onResume();
		// The handler is registered again on each resume, before startCamera, so results after a
		// pause still reach handleResult.
		scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
	    scannerView.startCamera();
	}
		
	@Override
	public void onStop()
	{
		super.onStop();	
		Logger.log(tag, "scanner onStop");
	}	

	/**
	 * 앱 종료 다이얼로그
	 */
	private void showExitDialog()
	{
		createDialog();
		setDialogMessage(getResources().getString(R.string.message_exit_app));
		
		// Confirming finishes only this activity; cancelling just closes the dialog.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() 
	{
		showExitDialog();
	}

	@Override
	public void handleResult(Result rawResult)
	{
		Logger.debug("rawResult : "+rawResult.getText());

		final Intent inte = new Intent(this, MainActivity.class);
		inte.putExtra("url", rawResult.getText());

		// This activity is not finished here, so going back from MainActivity returns to it, and
		// onResume restarts the camera.
		startActivity(inte);
	}
}
