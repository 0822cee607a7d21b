/*
 * Screen with a single switch-style button that shows whether the Facebook share component is
 * logged in. initView builds the layout, creates a FacebookShareComponent, wires a
 * LoginClickListener and paints the button from the current login state. onActivityResult forwards
 * results to the Facebook Session so that login flows started from this screen can finish.
 */
package com.bravidor.speedtest.gui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;

import com.facebook.Session;
import com.bravidor.speedtest.R;
import com.bravidor.speedtest.gui.activity.share.FacebookShareComponent;
import com.bravidor.speedtest.gui.activity.share.ShareComponent;

public class FaceBookAccountActivity extends BaseActivity{
    /**
     * This is a separate dialog from the inherited progressDialog.
     */
    ProgressDialog mProgressDialog;
    private Button mButton;
    ShareComponent mShareComponent;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mShareComponent is created in onCreate, before any result can arrive. Results are
        // forwarded only when a session exists.
        if(mShareComponent.getSession()!=null)((Session)mShareComponent.getSession()).onActivityResult(this, requestCode, resultCode, data);
    }
    
    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_facebook_account);
        mProgressDialog=new ProgressDialog(this);
        mShareComponent=new FacebookShareComponent(context);
        mButton=findViewById(R.id.login_button);
        mButton.setOnClickListener(new LoginClickListener(this));
        setSwitchTxt();
    }
    /**
     * Not private, so code in the same package can repaint the button after the login state
     * changes. The label is "on" when logged in and "off" otherwise.
     */
    final void setSwitchTxt(){
        boolean isLoggedIn=mShareComponent.isLoggedIn();
        changeButtonStatus(mButton, isLoggedIn, isLoggedIn?"on":"off");
    }
    /**
     * The tag "opened" or "unopen" records the drawn state on the button. Text padding of
     * switch_left goes on the left when the switch is on and on the right when it is off, with
     * gravity matching that side.
     */
    private void changeButtonStatus(Button button, boolean flag, String text) {
        if (flag) {
            button.setBackgroundResource(R.drawable.switch_on);
            button.setText(text);
            button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            button.setTag("opened");
            button.setPadding((int)getResources().getDimension(R.dimen.switch_left),0,0, 0);
        } else {
            button.setBackgroundResource(R.drawable.switch_off);
            button.setText(text);
            button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            button.setTag("unopen");
            button.setPadding(0,0, (int)getResources().getDimension(R.dimen.switch_left),0);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    
}
