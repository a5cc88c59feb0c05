/*
 * Shows a back-camera preview with a blinking scan guide and passes camera frames to a QR analyzer
 * on one background thread; the first decoded value stops the camera and opens MainActivity with
 * that value as the "url" extra. Every resume unbinds and asks for the camera provider again, the
 * provider's listener binds preview and analysis on the main thread, and every pause unbinds. The
 * cameraProvider field also acts as a marker: it is cleared after a scan, so any later results are
 * dropped until the next resume fetches it again.
 */
package kr.co.cytavo.hbqr.activity;

import analyzer.QrCodeAnalyzer;

import android.annotation.SuppressLint;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.cytavo.hbqr.R;

import log.Logger;

import app.android.util.DeviceUtils;

public class QRCodeActivity extends AppCompatActivity {

    private PreviewView previewView;
    private View scanGuideOverlay;
    private ObjectAnimator scanAnimator;
    private ExecutorService cameraExecutor; // 분석 스레드 관리
    private ProcessCameraProvider cameraProvider; // 카메라 수명 주기 관리

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen plus keep-screen-on, so the display does not dim while the user is aiming at
        // a code.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(DeviceUtils.isTablet(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_qr_code);
        // initViews must run after setContentView, because findViewById needs the inflated layout.
        initViews();
    }

    private void requestCameraProvider() {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // The listener runs on the main executor, so startCamera and its bindToLifecycle call
        // always run on the UI thread.
        cameraProviderFuture.addListener(
                () -> {
                    startCamera(cameraProviderFuture);
                },
                ContextCompat.getMainExecutor(this)
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("");
        // Releases the camera whenever the screen leaves the foreground; onResume binds it again.
        stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("");
        // Unbinds any old use cases first and then requests the provider asynchronously; the
        // actual binding happens later, in startCamera.
        resetCamera();
    }

    private void initViews() {
        previewView = findViewById(R.id.previewView);  // PreviewView 초기화
        scanGuideOverlay = findViewById(R.id.scan_guide_overlay);   // 스캔 가이드 이미지 오버레이
        // A single thread handles every analysis call for the life of this activity instance, and
        // onDestroy shuts it down.
        cameraExecutor = Executors.newSingleThreadExecutor();  //앱이 실행될 때 스캔 전용 스레드를 준비
    }

    @SuppressLint("RestrictedApi")
    private void startCamera(final ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            // get() does not wait here because the listener fires only after the future completes;
            // a failed future throws, and the catch below only logs it.
            cameraProvider = cameraProviderFuture.get();

            // 1. [프리뷰 설정] 화면에 카메라 영상을 보여줄 설정
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            // 2. [Analysis 설정] QR코드 인식을 위한 설정
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build();

            // QR 분석기 연결 (cameraExecutor 스레드에서 실행)
            imageAnalysis.setAnalyzer(cameraExecutor, new QrCodeAnalyzer(value -> {
                // This runs on the cameraExecutor thread, not the UI thread, which is why
                // onQrCodeScanned hands its work to runOnUiThread.
                this.onQrCodeScanned(value);
            }));

            // 카메라 선택
            CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
            // Preview and analysis share the back camera and are tied to this activity's
            // lifecycle.
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);

            // 5. [UI 효과] 스캔 가이드 깜빡임 시작
            startBlinkAnimation(scanGuideOverlay);

        } catch (Exception e) {
            Logger.error("카메라 시작 실패 : " + e.toString());
        }
    }

    private void onQrCodeScanned(String value) {
        Logger.debug("qrCodeValue + "+value);
        runOnUiThread(()->{
           // Several frames can decode before the unbind takes effect. This check lets only the
           // first result through, so MainActivity is not opened a second time.
           if (cameraProvider == null) return; // 이미 처리한 QR코드 (카메라 중단 전에 대기 중이던 프레임)
           stopCamera(); // QR코드가 발견되면 즉시 카메라 중단 (unbindAll은 메인 스레드에서만)
           // With the field cleared, the stopCamera call in onPause does nothing, and only the
           // next onResume re-arms scanning.
           cameraProvider = null; // onResume에서 다시 받는다
           openMainActivity(value);
        });
    }

    private void stopCamera() {
        if(cameraProvider != null)
        {
            cameraProvider.unbindAll();
        }
    }

    private void openMainActivity(String value)
    {
        Intent intent = new Intent(QRCodeActivity.this, MainActivity.class);
        // The scanned text goes in the "url" extra, the same key that QRScannerActivity and
        // SplashActivity use.
        intent.putExtra("url", value);

        startActivity(intent);
    }


    private void resetCamera()
    {
        stopCamera();
        requestCameraProvider();
    }

    private void stopBlinkAnimation()
    {
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }
    }

    /**
     * QR 가이드 라인 깜빡임 효과
     * @param target 깜빡일 뷰
     */
    private void startBlinkAnimation(View target) {
        stopBlinkAnimation();
        // Alpha runs from 1 to 0 in 500 ms, reverses, and repeats forever, so one full fade out
        // and back in takes 1000 ms until stopBlinkAnimation cancels it.
        scanAnimator = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
        scanAnimator.setDuration(500);
        scanAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        scanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scanAnimator.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopBlinkAnimation();
        // After shutdown, an analysis already running can finish, but no new tasks are accepted.
        cameraExecutor.shutdown();
        cameraProvider = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
