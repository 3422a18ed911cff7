/*
 * Base class for the app's fragments. Its onCreateView runs the subclass hooks initComponents and
 * then setListener, and returns a placeholder text view. It also offers toast helpers and a single
 * reusable progress dialog. DownloadedFileFragment overrides onCreateView and calls the same hooks
 * in the opposite order.
 */
package com.ralmebex.statusdownloader.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralmebex.statusdownloader.R;

public abstract class BaseFragment extends Fragment {
    /**
     * Null until the first showProgressDialog call, then kept and reused for the life of the
     * fragment.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initComponents();
        setListener();

        TextView textView = new TextView(getActivity());
        textView.setText(R.string.hello_blank_fragment);

        return textView;
    }

    public abstract void initComponents();

    public abstract void setListener();

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    public void showToastShort(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog() {
        // The dialog is created only once. Later calls show it again only if it is hidden, so
        // repeated calls never stack dialogs.
        if (null == progressDialog) {
            progressDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
            progressDialog.show();
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void dismissProgressDialog() {
        // Does nothing before any dialog has been created or while the dialog is already hidden.
        if ((null != progressDialog) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
