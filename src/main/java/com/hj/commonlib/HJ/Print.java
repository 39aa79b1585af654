/*
 * Prints HTML through the platform print service. tisk loads the markup into a new WebView with
 * JavaScript enabled. Once the page has finished loading, createWebPrintJob hands the WebView's
 * print adapter to PrintManager under the job name "Document". formatPapiru turns a paper name and
 * an orientation code into a MediaSize, and tiskHTML wraps an HTML fragment in a full document
 * before printing it.
 */
package com.hj.commonlib.HJ;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintAttributes.MediaSize;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Print {

    private Context context = null;
    /**
     * Holds the WebView that is still loading for printing; onPageFinished clears it.
     */
    private WebView mWebView = null;


    public Print(Context context) {
        this.context = context;

    }

    //Vytisknout stranku
    public WebView tisk(String html, PrintAttributes printAttributes) {
        WebView printView = new WebView(this.context);
        printView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any navigated URL itself.
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // The job is started from onPageFinished, so it runs only once the HTML has loaded
                // into the view.
                createWebPrintJob(view, printAttributes);
                mWebView = null;

            }
        });
        printView.getSettings().setJavaScriptEnabled(true);
        printView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8",null);
        mWebView = printView;
        return printView;
    }

    public PrintJob createWebPrintJob(WebView webView, PrintAttributes printAttributes) {
        // Each call starts a new print job; the returned PrintJob can be used to follow its state.
        PrintManager printManager = (PrintManager) this.context
                .getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("Document");
        return printManager.print("Document", printAdapter, printAttributes);
    }
    /**
     * Only when FC.je(format) holds are format and orientace read, and orientace must then be
     * non-null. Case and surrounding spaces are ignored, "s" selects landscape, and an unknown
     * format such as "letter" keeps portrait A4.
     */
    public static MediaSize formatPapiru(String format, String orientace) {
        MediaSize out = MediaSize.ISO_A4;
        if (FC.je(format)) {
            format = format.trim().toLowerCase();
            orientace = orientace.trim().toLowerCase();
            if (format.equals("a4") && orientace.equals("s")) {
                out = MediaSize.ISO_A4.asLandscape();

            } else if (format.equals("a4")) {
                // Portrait A4 is used only when the landscape A4 case above did not match.
                out = MediaSize.ISO_A4;
            } else if (format.equals("a5") && orientace.equals("s")) {
                out = MediaSize.ISO_A5.asLandscape();

            } else if (format.equals("a5")) {
                out = MediaSize.ISO_A5;
            } else if (format.equals("a6") && orientace.equals("s")) {
                out = MediaSize.ISO_A6.asLandscape();
            } else if (format.equals("a6")) {
                out = MediaSize.ISO_A6;
            }
        }
        return out;
    }

    //region static funkce

    // Vytisknout HTML str. na formatu A4 na vysku, barevne
    public static void tiskHTML(Context context, String html){

        // format na Tisk A4 na vysku, Color Mode-Color
        String HtmlWebContent = "<!DOCTYPE HTML>\n" +
                "<html>\n" +
                "  <head>\n" +
                "  <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n"+
                "  <title>Dokument</title>\n" +
                "  </head>\n" +
                "  <body>\n" + html +
                "  </body>\n" +
                "</html>";

        // Tiskové nastaveni
        PrintAttributes.Builder builder = new PrintAttributes.Builder()
                                .setMediaSize(formatPapiru("a4",""))
                                .setColorMode(PrintAttributes.COLOR_MODE_COLOR);
        PrintAttributes printAttributes = builder.build();

        //Vytvrit tisk
        Print print = new Print(context);
        // Creating a WebView needs the main thread, so this method must be called from it.
        print.tisk(HtmlWebContent, printAttributes);
    }


    //endregion
}
