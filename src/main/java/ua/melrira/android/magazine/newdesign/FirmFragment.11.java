package ua.melrira.android.magazine.newdesign;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import ua.melrira.android.magazine.utils.MyLog;


public class FirmFragment extends SherlockFragment {

    public class StreetViewJSController {
        private final WebView browser;
        private Handler viewHandler;
        private String latLngInput;
        private String addressInput;
        private String addressInputRus;

        public StreetViewJSController(WebView browser, Handler view_Handler) {
            MyLog.v("StreetViewTest", "browser set in StreetViewJSController");
            if (browser == null)
                MyLog.v("StreetViewTest", "browser view = null");
            this.browser = browser;
            viewHandler = view_Handler;
        }

        public void setLatLngInput(String lat_lng) {
            MyLog.v("StreetViewTest", "latLngInput = " + lat_lng);
            latLngInput = lat_lng;
        }

        public void setAddressInput(String adr) {
            MyLog.v("StreetViewTest", "address = " + adr);
            addressInput = adr;
        }

        public void setAddressInputRus(String adr_rus) {
            MyLog.v("StreetViewTest", "address_rus = " + adr_rus);
            addressInputRus = adr_rus;
        }

        public void fetchHeading(String pathToFile) {
            final WebViewClient webViewClient = new StreetViewWebViewClient(latLngInput, addressInput, addressInputRus);
            browser.setWebViewClient(webViewClient);
            ((StreetViewWebViewClient) webViewClient).setWebView(browser);

            WebSettings webSettings = browser.getSettings();
            if (webSettings != null) {
                webSettings.setJavaScriptEnabled(true);
                MyLog.v("StreetViewTest", "browser settings != null");
            } else {
                MyLog.v("StreetViewTest", "browser settings = null");
            }

            browser.clearCache(true);
            // exposes the handler to the page's JavaScript as "streetView"
            browser.addJavascriptInterface(new StreetViewHandler(viewHandler), "streetView");

            browser.loadUrl(pathToFile);
            MyLog.v("StreetViewTest", "file loaded");
        }
    }

    public class StreetViewHandler {
        private Handler viewHandler = null;
        public StreetViewHandler(Handler handler) {
            viewHandler = handler;
        }

        final static public int ACTION_STREET_VIEW_RESULT = 2001;
        final static public String STREETVIEW_BAD_STATUS = "BAD_STATUS";
        final static public String STREETVIEW_HEADING = "heading";

        public void putDebug(String text) {
            MyLog.v("StreetViewTest", text);
        }

        public void putError(String text) {
            MyLog.v("StreetViewTest", text);
        }

        public void setLatLngStr(String newLatLngStr) {
            if (viewHandler != null) {
                Message msg = new Message();
                msg.what = ACTION_STREET_VIEW_RESULT;
                Bundle msgData = new Bundle();
                msgData.putString(STREETVIEW_HEADING, newLatLngStr);
                msg.setData(msgData);
                viewHandler.sendMessage(msg);
            } else {
                MyLog.v("StreetViewTest", "viewHandler is null");
            }
        }
    }

    public class StreetViewWebViewClient extends WebViewClient {

        private String latLng;
        private String address;
        private String address_rus;
        private WebView webView;

        public StreetViewWebViewClient(String latLng_, String address_, String address_rus_) {
            this.latLng = latLng_;
            this.address = address_;
            this.address_rus = address_rus_;
        }

        public void setWebView(WebView webView_) {
            MyLog.v("StreetViewWebViewClient", "setWebView, " + (webView_ == null ? "null" : "not null"));
            webView = webView_;
        }

        @Override
        public void onPageFinished(WebView webView_, String url) {
            url = "javascript:startup(" + latLng + ")";
            MyLog.v("StreetViewWebViewClient", "url=" + url);
            webView.loadUrl(url);
        }
    }

    public interface OnFirmFragmentActionListener {
        public void onFirmFragmentAction(String command);
    }

}
