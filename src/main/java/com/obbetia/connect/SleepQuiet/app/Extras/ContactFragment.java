/*
 * Builds the contact screen from its layout: the phone and website views get their text from
 * constants, and the third view only gets a click listener. The fragment is its own listener, so a
 * tap on that view hands the support address string and the fragment's context to
 * Utils.sendEmail3.
 */
package com.obbetia.connect.SleepQuiet.app.Extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.Constants;
import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseFragment;
import com.obbetia.connect.SleepQuiet.app.Export.Utils;

/**
 * Shows the maker's phone, website and support address; tapping the address starts a mail to it.
 */
public class ContactFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contactfragment, null);
        ((TextView) view.findViewById(R.id.textView1)).setText(Constants.PHONE);
        ((TextView) view.findViewById(R.id.textView2)).setText(Constants.WEBSITE);
        // The address view's text comes from the layout, not from code. The contact test expects
        // the mail's recipient to equal whatever text that view shows.
        view.findViewById(R.id.textView3).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only textView3 registers this listener, so the view passed in needs no check.
        Utils.sendEmail3(mContext, getString(R.string.support_mail));
    }
}
