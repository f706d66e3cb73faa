/*
 * Builds one page of a forecast pager: a vertical RecyclerView whose adapter comes from the
 * hosting activity, chosen by the day index passed in the fragment arguments.
 */
package com.inter.luckylib.surfactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.inter.luckylib.R;
import com.inter.luckylib.huo.ThunderActivity;

public class ForecastFragment extends Fragment {
    View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressWarnings("ConstantConditions")
        final Bundle args = getArguments();
        rootView = inflater.inflate(R.layout.weather_fragment_recycler_view, container, false);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The host must be a ThunderActivity or the cast throws ClassCastException, and a fragment
        // created without an arguments bundle throws NullPointerException when "day" is read.
        recyclerView.setAdapter(((ThunderActivity) getActivity()).createPageAdapter(args.getInt("day")));
        return rootView;
    }
}
