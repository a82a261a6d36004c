/*
 * A drawer fragment whose four entries share one click handler. onCreateView wires the entries,
 * and setUp must run after it so that the handler has the drawer and its container view to close.
 * onClick chooses the target screen, closes the drawer and starts that screen with CLEAR_TOP. The
 * login check reads the uid key of the user preferences on every click, so it reflects any login
 * or logout made after the drawer was built.
 */
package com.alriza.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alriza.betx.FindCourseActivity;
import com.alriza.betx.LoginActivity;
import com.alriza.betx.MainActivity;
import com.alriza.betx.R;
import com.alriza.betx.StatListActivity;
import com.alriza.betx.TraineeProfileActivity;

/**
 * The navigation drawer of the home, courses, requests and profile screens. Requests and profile
 * need a stored user; without one their entries open the login screen.
 */
public class FragmentDrawer extends Fragment implements View.OnClickListener {

    private DrawerLayout mDrawerLayout;
    private View containerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        layout.findViewById(R.id.nav_home).setOnClickListener(this);
        layout.findViewById(R.id.nav_courses).setOnClickListener(this);
        layout.findViewById(R.id.nav_requests).setOnClickListener(this);
        layout.findViewById(R.id.nav_profile).setOnClickListener(this);
        return layout;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    @Override
    public void onClick(View view) {
        // Any stored uid counts as logged in; the value itself is not checked.
        boolean loggedIn = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", null) != null;
        Class<?> screen;
        int id = view.getId();
        if (id == R.id.nav_home) {
            screen = MainActivity.class;
        } else if (id == R.id.nav_courses) {
            screen = FindCourseActivity.class;
        } else if (id == R.id.nav_requests) {
            screen = loggedIn ? StatListActivity.class : LoginActivity.class;
        } else {
            screen = loggedIn ? TraineeProfileActivity.class : LoginActivity.class;
        }
        mDrawerLayout.closeDrawer(containerView);
        Intent intent = new Intent(getActivity(), screen);
        // With CLEAR_TOP, if the target already has an instance in the task, the screens above
        // that instance are finished instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
