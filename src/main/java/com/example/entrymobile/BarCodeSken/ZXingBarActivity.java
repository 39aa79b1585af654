/*
 * Shows a live camera scanner and hands the first non-empty decoded barcode or QR text to the
 * shared SkenKamera instance, then closes itself. The optional "popis" extra sets the info label
 * and the title. onResume registers this activity as the result handler and starts the camera, and
 * onPause stops it again. handleResult stores the text, plays the sound and finishes the activity.
 * onDestroy then runs the SkenKamera follow-up action, but only when a result was actually taken.
 */
package com.example.entrymobile.BarCodeSken;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.entrymobile.HJ.MainActivityChild;
import com.example.entrymobile.R;
import com.google.zxing.Result;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.SkenKamera;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Sken čárového nebo QR kódu
 */
public class ZXingBarActivity extends MainActivityChild implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;

    private TextView twInfo;
    private Button btZavrit;

    /**
     * Set only in handleResult for a non-empty scan, so leaving through the close button or back
     * navigation never triggers the follow-up action in onDestroy.
     */
    private boolean scanResult=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init(new MainActivityChild.Builder()
                .setLayoutId(R.layout.sken_zxing_bar_activity)
                .setDisplayHomeAsUpEnabled(true)
        );

        nastaveni();
    }


    /**
     * Nastavení vzhledu dle zadaných parametrů
     */
    private void nastaveni() {
        // A missing or empty "popis" hides the info label and leaves the default activity title
        // unchanged.
        Bundle extras = getIntent().getExtras();
        String popis="";
        if (extras != null) {
            popis=extras.getString("popis", "");
        }

        twInfo=findViewById(R.id.info);
        if(twInfo!=null){
            Form.show(twInfo,!popis.equals(""));
            Form.setText(twInfo,popis);
        }

        if(!popis.equals("")){
            setTitle(popis);
        }

        btZavrit=findViewById(R.id.button_zpet);
        if(btZavrit!=null){
            btZavrit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    zavrit();
                }
            });
        }

        // onResume and onPause use this view without a null check, so the layout must contain
        // qrdecoderview.
        mScannerView = findViewById(R.id.qrdecoderview);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register ourselves as a handler for scan results
        mScannerView.setResultHandler(this);

        // Start camera on resume
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop camera on pause
        mScannerView.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if( scanResult == true ){
            //Předám console okno nastavení výsledku a pustí se dál
            SkenKamera sk= SkenKamera.getLastInstance();
            // The action runs on a new Handler 50 ms later rather than inline, and only when an
            // action exists and the stored result is non-empty.
            if((sk.getAkceRun()!=null)&&(!sk.getVysledek().equals(""))){
                new Handler().postDelayed(sk.getAkceRun(),50);
            }
        }
    }

    /**
     * Zobrazení výsledku skenu
     */
    @Override
    public void handleResult(Result rawResult) {
        // Do something with the result here
        String sken=rawResult.getText();
        // Empty text leaves the result unset and calls resumeCameraPreview so the scanner keeps
        // delivering frames to this handler.
        if(!sken.equals("")){
            scanResult=true;

            //Předám console okno nastavení výsledku a pustí se dál
            SkenKamera sk=SkenKamera.getLastInstance();
            if(sk!=null){
                // The result is stored before zavrit, so onDestroy already sees a non-empty
                // vysledek and can post the action.
                sk.setVysledek(sken);
                if(twInfo!=null){
                    Form.show(twInfo);
                    Form.setText(twInfo,sken);
                }
                sk.prehratZvuk();
            }

            zavrit();
        } else {
            mScannerView.resumeCameraPreview(this);
        }
    }
}
