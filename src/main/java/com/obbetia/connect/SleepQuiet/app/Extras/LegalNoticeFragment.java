/*
 * Inflates the legal notice layout with the fragment's mContext and returns it as it is; no
 * listeners or state are set, so all of the screen's content lives in the layout.
 */
package com.obbetia.connect.SleepQuiet.app.Extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;

/**
 * Shows the terms of use as scrolling text.
 */
public class LegalNoticeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(mContext).inflate(R.layout.legalnoticefragment, null);
    }
}
