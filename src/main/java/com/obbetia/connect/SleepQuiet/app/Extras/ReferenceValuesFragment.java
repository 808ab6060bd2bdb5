package com.obbetia.connect.SleepQuiet.app.Extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;

/**
 * Shows the snores-per-hour bands and colours the snore screen and the reports rate a night by.
 */
public class ReferenceValuesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(mContext).inflate(R.layout.referencevaluesfragment, null);
    }
}
