/*
 * Scans a barcode with the camera and hands the trimmed text to a caller-supplied Runnable. When a
 * class has been registered with setClassZxing, show and aktualizace only start that activity,
 * passing the description in the "popis" extra. Otherwise show builds a full-screen dialog whose
 * SurfaceView feeds a Play Services CameraSource, and the detector's processor stores the first
 * accepted value in vysledek. One instance owns the dialog, camera source and detector: dismissing
 * the dialog releases and nulls the last two, and the next show rebuilds them through init.
 * Without the camera permission, each entry point requests it and returns, so the caller must call
 * again.
 */
package com.hj.commonlib.HJ;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.hj.commonlib.R;

import java.io.IOException;

public class SkenKamera {
    private Context context = null;
    /**
     * Static, so one registration sends every instance down the delegated path; instances
     * constructed after it also skip building the detector in init.
     */
    private static Class<?> clsZxing = null;
    /**
     * Set by every constructor and again by aktualizace on the delegated path. It is static and
     * keeps that instance and its Context reachable.
     */
    private static SkenKamera lastInstance = null;
    private Dialog dialog = null;
    private BarcodeDetector barcodeDetector = null;
    private CameraSource cameraSource = null;
    private SurfaceView cameraView = null;
    // all barcode formats combined
    private int formats = 8191;
    /**
     * Request code sent with every camera permission request; this class does not receive the
     * result.
     */
    private int PERMISSION_REQUEST = 0;
    /**
     * Obtained for every instance, even on the delegated path where no tone is played; all
     * instances share one generator.
     */
    ToneGenerator tonne1 = sdilenyTon();
    /**
     * Created lazily by sdilenyTon and never released here, so it lasts for the whole process.
     */
    private static ToneGenerator tonSdileny = null;
    private String vysledek = "";
    private Runnable runAkce = null;
    /**
     * True only from a successful cameraSource.start until the first accepted detection, a
     * dismissal or the surface's destruction. The UI-thread handler checks it, so detections
     * queued after a hit are dropped.
     */
    private boolean skenuje = false;

    public SkenKamera(Context context) {
        lastInstance = this;

        this.context = context;
        init();
    }

    public static void setClassZxing(Class<?> cls) {
        clsZxing = cls;
    }

    public static SkenKamera getLastInstance() {
        return lastInstance;
    }

    public void init() {
        // Only the dialog path needs these. The builders use the stored context, the formats mask,
        // autofocus and the back camera. show calls this again after a dismissal has nulled both
        // objects.
        if (clsZxing == null) {
            barcodeDetector = new BarcodeDetector.Builder(context)
                .setBarcodeFormats(formats)
                .build();

            cameraSource = new CameraSource.Builder(context, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .build();
        }
    }

    public void setAkceRun(Runnable run) {
        runAkce = run;
    }

    public Runnable getAkceRun() {
        return runAkce;
    }

    /**
     * On the dialog path this re-arms a dialog that is still open, for example after a scan with
     * skenZavrit false has stopped the camera: it swaps in the new action and description and
     * restarts the camera. If the dialog is closed, nothing happens. On the delegated path it
     * records this instance as lastInstance and opens the activity again.
     */
    public void aktualizace(String popis, Runnable akceRun) {
        if (clsZxing != null) {
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The cast requires the Context to be an Activity whenever the permission is
                // missing; any other Context throws ClassCastException.
                ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST);
            } else {
                lastInstance = this;
                runAkce = akceRun;
                Intent intent = new Intent(context, clsZxing);
                intent.putExtra("popis", popis);
                context.startActivity(intent);
            }
        } else {
            if ((dialog != null) && dialog.isShowing()) {
                runAkce = akceRun;

                TextView info = (TextView) dialog.findViewById(R.id.info);
                info.setText(popis);
                if (FC.je(popis)) info.setVisibility(View.VISIBLE);
                else info.setVisibility(View.GONE);
                try {
                    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST);
                        return;
                    }
                    // Reuses the holder of the surface that show created. The processor attached
                    // there stays in place, so detections are handled the same way.
                    cameraSource.start(cameraView.getHolder());
                    skenuje = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getVysledek() {
        return vysledek;
    }

    public void setVysledek(String vysledek) {
        this.vysledek = vysledek;
    }

    /**
     * skenZavrit chooses whether the dialog closes after a hit or stays open with the camera
     * stopped, ready for aktualizace. Unlike aktualizace, show takes no action, so runAkce must be
     * set beforehand with setAkceRun.
     */
    public void show(final String popis, Boolean skenZavrit) {
        if (clsZxing != null) {
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST);
            } else {
                Intent intent = new Intent(context, clsZxing);
                intent.putExtra("popis", popis);
                context.startActivity(intent);
            }
        } else {
            final Progress progress = new Progress();
            progress.zobrazit(context.getString(R.string.pripravuji_skenovani));

            // The dialog is built 50 ms later through a Handler bound to the calling thread's
            // Looper, so the progress indicator can appear first. The caller must be on a Looper
            // thread, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            progress.ukoncit();
                            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST);
                        } else {
                            // After a dismissal both cameraSource and barcodeDetector are null, so
                            // a repeated show on the same instance rebuilds them here before the
                            // processor is attached below.
                            if (cameraSource == null) init();
                            dialog = new Dialog(context, R.style.CustomDialog);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface d) {
                                    // Ties the camera's lifetime to the dialog: zavrit, the back
                                    // button and a hit with skenZavrit all end here and free the
                                    // camera and the detector.
                                    skenuje = false;
                                    if (cameraSource != null) cameraSource.release();
                                    if (barcodeDetector != null) barcodeDetector.release();
                                    cameraSource = null;
                                    barcodeDetector = null;
                                }
                            });
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.sken_kamera_dialog);
                            dialog.setTitle(R.string.skenovani);
                            final TextView info = (TextView) dialog.findViewById(R.id.info);
                            info.setText(popis);
                            if (FC.je(popis)) info.setVisibility(View.VISIBLE);
                            else info.setVisibility(View.GONE);
                            cameraView = (SurfaceView) dialog.findViewById(R.id.kamera);
                            // Draws the camera surface above the dialog's own window so the
                            // preview is not hidden behind it.
                            cameraView.setZOrderOnTop(true);
                            cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
                                @Override
                                public void surfaceCreated(SurfaceHolder holder) {
                                    try {
                                        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST);
                                            return;
                                        }
                                        // Starting is deferred to this callback because
                                        // CameraSource.start needs a holder whose surface already
                                        // exists.
                                        cameraSource.start(cameraView.getHolder());
                                        skenuje = true;
                                        // On an IOException the progress indicator and the dialog are closed.
                                        progress.ukoncit();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        progress.ukoncit();
                                        zavrit();
                                    }
                                }

                                @Override
                                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                                }

                                @Override
                                public void surfaceDestroyed(SurfaceHolder holder) {
                                    // Stops without releasing, so the same CameraSource can be
                                    // started again if the surface is recreated.
                                    skenuje = false;
                                    if (cameraSource != null) cameraSource.stop();
                                }
                            });
                            barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                                @Override
                                public void release() {
                                }

                                @Override
                                public void receiveDetections(Detector.Detections<Barcode> detections) {
                                    // Only the item at index 0 is used, which is the entry with
                                    // the lowest key when several codes are in frame.
                                    final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                                    if (barcodes.size() != 0) {
                                        // receiveDetections runs off the UI thread; post moves the
                                        // handling onto the thread that owns the views and the
                                        // skenuje flag.
                                        info.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                String value = barcodes.valueAt(0).displayValue;
                                                value = value.trim();
                                                // skenuje is cleared first, so other runnables
                                                // already posted from the same burst see false and
                                                // do nothing. A trimmed value that FC.je rejects
                                                // leaves scanning active.
                                                if (skenuje && FC.je(value)) {
                                                    skenuje = false;
                                                    cameraSource.stop();
                                                    vysledek = value;
                                                    info.setText(value);
                                                    // Even when the dialog closes, the tone and the
                                                    // action still run afterwards, and the action can
                                                    // read the value from vysledek, which outlives the
                                                    // dismissal.
                                                    if (skenZavrit) zavrit();
                                                    prehratZvuk();
                                                    if (runAkce != null) runAkce.run();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            Button zpet = (Button) dialog.findViewById(R.id.button_zpet);
                            zpet.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    zavrit();
                                }
                            });

                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            // The attributes are copied before show and applied after it, which
                            // stretches the dialog window to fill its parent in both directions.
                            params.copyFrom(dialog.getWindow().getAttributes());
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.MATCH_PARENT;
                            dialog.show();
                            dialog.getWindow().setAttributes(params);
                        }
                    } catch (Exception e) {
                        progress.ukoncit();
                    }
                }
            }, 50);
        }
    }

    /**
     * Closes the dialog after the first accepted scan.
     */
    public void show(String popis) {
        show(popis, true);
    }


    /**
     * Creates a separate scanner on each call with the EditText's Context, which must be an
     * Activity if the permission has to be requested. The action copies vysledek into the field.
     */
    public static void skenDoPole(EditText editText, String popis) {
        if (editText != null) {
            SkenKamera sken = new SkenKamera(editText.getContext());
            sken.setAkceRun(new Runnable() {
                @Override
                public void run() {
                    editText.setText(sken.getVysledek());
                }
            });
            sken.show(popis);
        }
    }

    public void zavrit() {
        // Dismissing triggers the onDismiss listener set in show, which releases the camera and
        // detector.
        if ((dialog != null) && dialog.isShowing()) dialog.dismiss();
    }

    public void prehratZvuk() {
        if (tonne1 != null) {
            // Plays for 100 ms on the shared generator; startTone does not wait for the tone to
            // finish.
            tonne1.startTone(25, 100);
        }
    }

    /**
     * Synchronized so that concurrent first calls still create only one generator.
     */
    private static synchronized ToneGenerator sdilenyTon() {
        if (tonSdileny == null) tonSdileny = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        return tonSdileny;
    }
}
