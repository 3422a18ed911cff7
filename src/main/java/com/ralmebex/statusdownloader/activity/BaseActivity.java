package com.ralmebex.statusdownloader.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base for activities, as BaseFragment is for fragments. Subclasses build their views in
 * initComponents and wire their callbacks in setListener.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    public abstract void initComponents();

    public abstract void setListener();

    public void showToastShort(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * One dialog per activity. It is created on the first call and afterwards only re-shown when
     * hidden.
     */
    public void showProgressDialog() {
        if (null == progressDialog) {
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if ((null != progressDialog) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
