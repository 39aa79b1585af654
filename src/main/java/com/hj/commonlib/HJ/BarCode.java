/*
 * Renders text as a QR code bitmap with ZXing and shows it in a dialog that can print it.
 * genQRCodeDialog runs as an AsyncTask. onPreExecute shows a Progress indicator, doInBackground
 * encodes textCode at sizeBar by sizeBar pixels, and onPostExecute builds the dialog on the UI
 * thread, then closes the progress. The print button embeds the image as a base64 PNG data URI in
 * HTML passed to Print.tiskHTML.
 */
package com.hj.commonlib.HJ;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hj.commonlib.R;

import java.io.ByteArrayOutputStream;

public class BarCode {
    private Context context;
    /**
     * Edge length in pixels of the square QR bitmap, 800 by default. It is read when
     * doInBackground runs.
     */
    private int sizeBar=800;


    public BarCode(Context context) {
        this.context = context;

    }
    public BarCode(Context context, int sizeBar) {
        this.context = context;
        this.sizeBar = sizeBar;

    }

    public Bitmap TextToImageEncode(String Value, int Width, int Height) {

            final QRCodeWriter codeWriter;
            codeWriter = new QRCodeWriter();
        try {
            // The loops below read the matrix at every pixel of the requested Width by Height, so
            // the bitmap matches the requested size.
            BitMatrix matrix =  codeWriter.encode(Value, BarcodeFormat.QR_CODE, Width, Height);

            int colorWhite = 0xFFFFFFFF;
            int colorBlack = 0xFF000000;


            // RGB_565 has no alpha channel and uses half the memory of ARGB_8888, which is enough
            // because only pure black and white are written.
            Bitmap bmp = Bitmap.createBitmap(Width, Height, Bitmap.Config.RGB_565);

            for (int i = 0; i < Width; i++) {
                for (int j = 0; j < Height; j++) {
                    bmp.setPixel(i, j, matrix.get(i, j) ? colorBlack : colorWhite);
                }
            }
            return bmp;

        } catch (WriterException e) {
            // On an encoding failure, the message is toasted and null is returned, and
            // onPostExecute then shows no dialog.
            Alert.toast(e.getMessage());
            return null;

        }
    }

    public static String bitmapToBase64(Bitmap bitmapPicture) {
        String imageSource = null;
        final ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so 100 has no effect.
        bitmapPicture.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        final byte[] b = byteArrayBitmapStream.toByteArray();
        imageSource = Base64.encodeToString(b, Base64.DEFAULT);
        return imageSource;
    }

    public int getSizeBar() {
        return sizeBar;
    }

    public void setSizeBar(int sizeBar) {
        this.sizeBar = sizeBar;
    }

    public void genQRCodeDialog(String textCode) {
        genQRCodeDialog qrCodeDialog = new genQRCodeDialog(textCode);
        qrCodeDialog.execute();
    }


    /**
     * Generuji QRCode jako bitmapu a vytvořím dialog s QRCode
     */
    public class genQRCodeDialog extends AsyncTask<String, Integer, Bitmap> {

        private String textCode;
        private Progress progressDialog = null;

        public genQRCodeDialog(String textCode) {
            this.textCode = textCode;
            this.progressDialog = new Progress();
        }



        @Override
        protected Bitmap doInBackground(String... strings) {


            // The varargs given to execute are ignored; the text comes from the constructor.
            return TextToImageEncode(textCode, sizeBar, sizeBar);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {

                final Dialog dialog = new Dialog(context, R.style.CustomDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.barcode_dialog);
                dialog.setTitle(R.string.barcode_prohlizec);

                final ImageView imageView = dialog.findViewById(R.id.qrcodeView);
                imageView.setImageBitmap(bitmap);

                Button button = (Button) dialog.findViewById(R.id.button_zpet);
                button.setOnClickListener(v -> dialog.dismiss());

                ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.button_tisk);
                imageButton.setOnClickListener(v -> {


                    final Bitmap newbitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    if (newbitmap != null) {
                        String html;
                        // The HTML centers the image at a quarter of the page width, and the
                        // dialog closes right after Print.tiskHTML returns.
                        html = "<div style=\"text-align:center;\"><img style=\"width:25%;\" src=\"data:image/png;base64," + bitmapToBase64(newbitmap) + "\" alt=\"QRCode\" /></div>";
                        Print.tiskHTML(context, html);
                    }
                    dialog.dismiss();


                });




                dialog.show();


            }
           // Runs whether or not a bitmap came back, so the progress indicator also closes after a
           // failed encode.
           progressDialog.ukoncit();

            }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog.zobrazit(context.getString(R.string.generuji_qr));
            }
        }

    }
