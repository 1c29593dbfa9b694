/*
 * Book city page that switches between two child fragments, man and girl, inside one container.
 * Each tab's fragment is created on first selection and then hidden or shown, so its state
 * survives switching. showTab is the one path for both the initial tab and later clicks.
 */
package com.ixterix.read.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixterix.read.R;

//书城：男频 / 女频
public class BookCityFragment extends Fragment implements View.OnClickListener {
    private TextView mMan;
    private TextView mGirl;
    /**
     * Both are null until their tab is first chosen; showTab creates and adds them lazily.
     */
    private ManFragment manFm;
    private GirlFragment girlFm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_city, container, false);
        mMan = view.findViewById(R.id.book_city_man);
        mGirl = view.findViewById(R.id.book_city_girl);
        mMan.setOnClickListener(this);
        mGirl.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is ready here, so the man tab is selected by default.
        showTab(true);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not the man tab selects the girl tab; only these two views have this
        // listener.
        showTab(v.getId() == R.id.book_city_man);
    }

    private void showTab(boolean man) {
        mMan.setSelected(man);
        mGirl.setSelected(!man);
        // The selected tab gets the highlight colour and the other the plain one, always in
        // opposite pairs.
        mMan.setTextColor(man ? Color.parseColor("#E5403A") : Color.parseColor("#333333"));
        mGirl.setTextColor(man ? Color.parseColor("#333333") : Color.parseColor("#E5403A"));
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Both existing fragments are hidden first, so at most one is visible after commit.
        if (manFm != null) transaction.hide(manFm);
        if (girlFm != null) transaction.hide(girlFm);
        if (man) {
            // Example: first tap on girl hides manFm and adds a new girlFm. A later tap on man
            // hides both and shows the existing manFm.
            if (manFm == null) {
                manFm = new ManFragment();
                transaction.add(R.id.book_city_container, manFm);
            } else {
                transaction.show(manFm);
            }
        } else {
            if (girlFm == null) {
                girlFm = new GirlFragment();
                transaction.add(R.id.book_city_container, girlFm);
            } else {
                transaction.show(girlFm);
            }
        }
        // A single commit applies the hides, adds and shows together.
        transaction.commit();
    }
}
