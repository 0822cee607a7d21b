/*
 * Shows an about screen with the app's version name, read from the package manager, and an
 * underlined text that opens WebActivity when tapped. onCreate builds the view through initView,
 * which registers the activity itself as the click listener, so onClick dispatches on the clicked
 * view's id.
 */
package com.bravidor.speedtestmaster.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.BaseActivity;

public class AboutActivity extends BaseActivity implements OnClickListener{
    private TextView versionNameTxt;
    /**
     * get the current app version name
     */
    public static String getAppVersionName(Context context) {
        // Starting from an empty string means a failed lookup, whose exception is only logged,
        // still returns "" rather than null.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A null or zero-length version name is also turned into "".
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
    private void initView() {
        setContentView(R.layout.activity_about);
        // 下划线
        TextView mTextView = findViewById(R.id.data_statement);
        // setFlags replaces the paint's existing flags instead of adding to them.
        mTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        versionNameTxt=findViewById(R.id.app_version_name);
        // The label is followed directly by the version name, which is empty if the lookup failed.
        versionNameTxt.setText(new StringBuilder(this.getString(R.string.app_version_name)).append(getAppVersionName(this)).toString());
        mTextView.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Only the data_statement view is registered, so every other id falls through to default.
        switch (v.getId()) {
        case R.id.data_statement:
            startActivity(new Intent(this,WebActivity.class));
            break;
        default:
            break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();   
    }
}
