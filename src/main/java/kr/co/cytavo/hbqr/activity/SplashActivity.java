/*
 * A startup gate that waits 1.5 s, checks the network, checks runtime permissions, and then reads
 * this build's version record from Firebase Realtime Database. If the record says the build is
 * current, it forwards to MainActivity for a deep link or to QRCodeActivity; otherwise it asks the
 * user to update. The steps are chained through PrintHandler messages that come back to
 * handleMessage: 104 starts the network check, 101 and 102 show errors, and 103 shows the update
 * dialog. A timeout thread races the database listener through the shared connecting flag, and
 * returning from app settings runs the permission check again in onResume.
 */
package kr.co.cytavo.hbqr.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import base.BaseActivity;

import callback.MessageCallback;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import handler.PrintHandler;

import java.util.ArrayList;

import kr.co.cytavo.hbqr.R;
import kr.co.cytavo.hbqr.vo.Version;

import log.Logger;

import app.android.util.AppInfoUtils;
import app.android.util.DebugLog;
import app.android.util.DeviceUtils;

public class SplashActivity extends BaseActivity implements MessageCallback
{
	private PrintHandler messageHandler;
	/**
	 * Raw list of permission names, filled in onCreate by buildPermissionList; checkPermissions
	 * needs it to be non-null.
	 */
	private ArrayList permissions = null;
	private DatabaseReference databaseReference= null;
	/**
	 * Set just before the user is sent to app settings, so onResume knows to run the permission
	 * check again.
	 */
	private boolean returnFromSettings = false;

	/**
	 * True while the version read is pending. The listener clears it, and TimeoutThread reads it
	 * to decide whether to report a timeout.
	 */
	private boolean connecting = false;
	private Thread timeoutThread = null;

	/**
	 * 퍼미션 체크
	 */
	private void checkPermissions()
	{
		ArrayList permissionDenied = AppInfoUtils.getDeniedPermissions(this, permissions);
		if(permissionDenied.size()>0)
		{
			// The whole list is requested, not only the denied entries; request code 10000 is
			// matched in onRequestPermissionsResult.
			AppInfoUtils.requestPermissions(this, permissions, 10000);
		}
		else
		{
			connectVersionDatabase();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode)
		{
			case 10000:
				boolean permissionChecking = true;
				// Every permission except notifications must be granted. For example, camera
				// granted and notifications denied still proceeds, while camera denied opens the
				// settings dialog.
				for(int i=0; i<permissions.length; i++)
				{
					Logger.info("permission : "+permissions[i]+", grantResults : "+grantResults[i]);

					// 알림 권한은 거부되어도 진행
					if(permissions[i].equals("android.permission.POST_NOTIFICATIONS"))
						continue;

					if(grantResults[i]!=PackageManager.PERMISSION_GRANTED)
						permissionChecking = false;
				}

				if(!permissionChecking)
				{
					showPermissionDialog();
				}
				else
				{
					connectVersionDatabase();
				}
			break;
		}
	}

	class TimeoutThread extends Thread
	{
		@Override
		public void run() {
			final long begin = System.currentTimeMillis();
			try {
				// Waits 20 s. If connecting is still true, it posts 102 so the version-loading
				// error is shown; an interrupt from onDataChange ends the wait without posting
				// anything.
				Thread.sleep(20000L);
				Logger.debug("databaseReference connecting is timeout!!!"+(System.currentTimeMillis()-begin));

				if(connecting)
				{
					final Message msg = new Message();
					msg.what = 102;
					msg.obj = "[-220]";
					messageHandler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
				Logger.debug("Thread interrupted");
			}
		}
	}

	private ValueEventListener versionListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) 
		{
			// Cleared first, and the thread interrupted, so the timeout cannot report an error
			// after the data has arrived.
			connecting = false;
			timeoutThread.interrupt();

			Logger.debug("dataSnapshot : "+dataSnapshot.exists());
			
			if(dataSnapshot.exists())
			{
				databaseReference.removeEventListener(this);
				
				Version version = null;
				
				try
				{
					// getValue maps the snapshot onto Version. A type mismatch throws
					// DatabaseException, which is reported as the same 102 error.
					version = dataSnapshot.getValue(Version.class);
				}
				catch(DatabaseException e)
				{
					e.printStackTrace();
					Logger.debug("dataSnashot is not exists!!!!!!!!!!! -13");
					
					final Message msg = new Message();
					msg.what = 102;
					msg.obj = "[-13]";
					messageHandler.sendMessage(msg);
					return;
				}
				
				databaseReference.removeEventListener(versionListener);
				// Drops the database connection once the single read is done;
				// connectVersionDatabase calls goOnline before any later read.
				FirebaseDatabase.getInstance().goOffline();
				
				handleVersionCheck(version.getLastest());
			}
			else
			{
				// A missing record for this version is reported with the same 102 message as a
				// timeout.
				final Message msg = new Message();
				msg.what = 102;
				msg.obj = "[-220]";
				messageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onCancelled(DatabaseError databaseError) 
		{
			Logger.debug("onCancelled:"+databaseError.getMessage());
		}
	};

	private void connectVersionDatabase()
	{
		FirebaseDatabase.getInstance().goOnline();

		// Reads the local version info; a null result stops before any database access.
		final Version version = AppInfoUtils.getVersionInfo(this);
		if(version == null)
		{
			final Message msg = new Message();
			msg.what = 102;
			msg.obj = "[-1]";
			messageHandler.sendMessage(msg);
			return;
		}

		final String versionCode = version.getCode();
		// The record path is built from the local code, for example a code of "12" reads
		// "version/12".
		final String firebaseVersionPath = "version/"+versionCode;

		FirebaseDatabase.getInstance().goOnline();
		databaseReference = FirebaseDatabase.getInstance().getReference(firebaseVersionPath);

		databaseReference.keepSynced(false);
		databaseReference.addValueEventListener(versionListener);
		// Only the first call starts a timer and sets connecting. A later call, such as one after
		// returning from settings, adds the listener without a new timeout.
		if(timeoutThread==null)
		{
			connecting = true;
			timeoutThread = new TimeoutThread();
			timeoutThread.start();
		}
	}

	private void handleVersionCheck(boolean latest)
	{
		DebugLog.debug("init =>"+latest);
		if(latest)
		{
			final Intent intent = getIntent();
			// When the app was opened through a link with a data URI, its "url" query parameter
			// goes straight to MainActivity; otherwise the scanner screen opens.
			final Uri uri = intent.getData();

			if (uri != null) {
				final String qrCodeValue = uri.getQueryParameter("url");
				openDeepLink(qrCodeValue);
			} else {
				openQRCodeScreen();
			}
		}
		else
		{
			DebugLog.debug("This is old version.");
			messageHandler.sendEmptyMessage(103);
		}
	}

	private void buildPermissionList()
	{
		permissions = new ArrayList();		
		permissions.add("android.permission.CAMERA");

		// From Android 13 the notification permission is requested; older versions ask for the
		// storage permissions instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissions.add("android.permission.POST_NOTIFICATIONS");
		} else {
			permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
			permissions.add("android.permission.READ_EXTERNAL_STORAGE");
		}
	}
	
	/**
	 * 권한 설정 다이얼로그
	 */
	private void showPermissionDialog()
	{
		createDialog();
		setDialogMessage(getResources().getString(R.string.message_permission_request));
		
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "권한설정하기", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				returnFromSettings = true;
				AppInfoUtils.openAppSettings(SplashActivity.this);
			}
		});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "종료", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		
		dialog.show();
	}

	/**
	 * 새버전 업데이트 다이얼로그
	 */
	private void showUpdateDialog()
	{
		createDialog();
		setDialogMessage(getString(R.string.message_lastest_version));

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "업데이트", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					Logger.debug("package Url =>"+"market://details?id=" + getPackageName());

					// The market: scheme targets the Play Store app. If nothing handles it,
					// ActivityNotFoundException falls back to the web URL.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				}
				catch (ActivityNotFoundException ex)
				{
					Logger.debug("package url =>"+"https://play.google.com/store/apps/details?id=" + getPackageName());
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
					ex.printStackTrace();
				}

				finish();
			}
		});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "종료", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Any dismissal, including the terminate button, finishes the splash screen, so an
		// outdated build never gets past it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

		dialog.show();
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(DeviceUtils.isTablet(this))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_splash_qr);
		
		DebugLog.debug("onCreate!!!!!!");

		buildPermissionList();

		messageHandler = new PrintHandler(this);

		// Message 104 arrives after 1500 ms and calls checkNetwork, so the splash layout stays
		// visible at least that long.
		messageHandler.sendEmptyMessageDelayed(104, 1500);
	}	
	
	private void checkNetwork()
	{
		if(AppInfoUtils.isNetworkConnected(this))
		{
			checkPermissions();
		}
		else
		{
			// When offline, message 101 shows the offline error after 200 ms; nothing here retries
			// the check.
			messageHandler.sendEmptyMessageDelayed(101, 200);
		}
	}

	private void openDeepLink(String qrCodeValue)
	{
		String linkUrl = qrCodeValue; // getQueryParameter가 이미 디코딩함
		Logger.debug("linkUrl : "+linkUrl);

		final Intent inte = new Intent(this, MainActivity.class);
		inte.putExtra("url", linkUrl);
		startActivity(inte);
		// Finishing removes the splash screen from the back stack, so pressing back in
		// MainActivity does not return to it.
		finish();
	}

	private void openQRCodeScreen()
	{
		final Intent inte = new Intent(this, QRCodeActivity.class);
		startActivity(inte);
		finish();
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case 101:
				showErrorMessage(getString(R.string.error_device_offline));
			break;

			case 102:
				showErrorMessage(getString(R.string.error_version_loading_timeout));
			break;

			case 103:
				showUpdateDialog();
			break;

			case 104:
				checkNetwork();
			break;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		DebugLog.info("onResume");

		if(returnFromSettings)
		{
			returnFromSettings = false;
			checkPermissions();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
