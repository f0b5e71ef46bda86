/*
 * Shows one message's HTML content in a Tencent X5 WebView. startMessageWebViewActivity packs
 * title, id, content and brief into the intent. onCreate reads them back, stretches images to the
 * page width, wraps the body in a page colored for day or night, and sets the title.
 */
package com.ld.sport.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ld.sport.ui.base.BaseCustomerServiceActivity;
import com.ld.sport.ui.language.LanguageUtil;
import com.rzaj.gdyisdh.R;
import com.tencent.smtt.sdk.WebView;

public class MessageWebViewActivity extends BaseCustomerServiceActivity {

    private WebView webView;
    private String title;
    private String id;
    private String brief;
    private String content;

    /**
     * The extra keys must match the ones onCreate reads.
     */
    public static void startMessageWebViewActivity(Context context, String title, String id, String content, String brief){
        Intent webViewIntent = new Intent(context,MessageWebViewActivity.class);
        webViewIntent.putExtra("title", title);
        webViewIntent.putExtra("id",id);
        webViewIntent.putExtra("content",content);
        webViewIntent.putExtra("brief",brief);
        context.startActivity(webViewIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webView must be looked up before loadData below uses it.
        initView();

        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        brief = getIntent().getStringExtra("brief");
        content = getIntent().getStringExtra("content");

        // Each "<img" gains the sizing attributes, so `<img src=x>` becomes `<img height="auto;";
        // width="100%" src=x>` and images scale to the view width. A missing "content" extra makes
        // this throw.
        String s = content.replace("<img", "<img height=\"auto;\"; width=\"100%\"");
        webView.loadData(getHtmlData(s), "text/html; charset=utf-8", null);
        setTitleText(title);
    }



    /**
     * Puts a style block in the head that sets text and background colors from isDay, then places
     * bodyHTML inside body.
     */
    public String getHtmlData(String bodyHTML) {
        String head = "<head><style>";
        if (isDay()){
            head += "body{color:" + "333333" + ";background-color:" + "ffffff" + ";}";
        }else {
            head += "body{color:" + "919191" + ";background-color:" + "292929" + ";}";
        }

        head += "</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }



    private void initView(){
        webView = findViewById(R.id.webview);
    }


    @Override
    public int getLayoutId() {
        return com.ld.sport.R.layout.activity_message_web_view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the app language through LanguageUtil as the screen closes.
        LanguageUtil.resetLanguage(getApplicationContext());
    }
}
