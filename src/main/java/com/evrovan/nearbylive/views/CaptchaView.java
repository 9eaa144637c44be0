/*
 * Shows a captcha image fetched through Account.getCaptcha and keeps the text after the first '='
 * of the returned string as the problem, which callers read with getProblem. The problem field
 * also marks whether a fetch is needed, so calls made with forceGet false reuse the current image.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Account;

public class CaptchaView extends SimpleDraweeView {

    private String problem = "";

    public CaptchaView(Context context) {
        super(context);
    }

    public CaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CaptchaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void getCaptchaImage(){ getCaptchaImage(true); }
    public void getCaptchaImage(boolean forceGet){
        // The placeholder is assigned before the request starts, so a non-forced call made while a
        // fetch is pending sees a non-empty problem and does not start another.
        if(forceGet || problem.length() == 0) {
            problem = "XXXXXX";
            Account.getCaptcha(new DataCallback<String>() {
                @Override
                public void onData(String dataString) {
                    try {
                        // With no '=' in the string, indexOf gives -1, so the substring starts at
                        // 0 and keeps the whole string.
                        problem = dataString.substring(dataString.indexOf("=") + 1);
                        CaptchaView.this.setImageURI(dataString);
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onError() {
                    problem = "";
                }
            });
        }
    }

    /**
     * Holds the placeholder until the callback arrives, and is empty again after a failed fetch.
     */
    public String getProblem() { return problem; }

}
