/*
 * Hosts a GuestFragment that shows one user's profile. The launch helpers put a User, which may
 * hold only a name or only an id, into the intent under KEY_USER. initView passes the whole intent
 * extras to the fragment as its arguments, where GuestFragment.getUser reads the user back.
 * onResume and onPause forward page start and end to the fragment, and custom slide animations run
 * on opening and closing.
 */
package com.sina.weibocamera.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.model.entity.User;
import com.weibo.balloonfish.R;

/**
 * 个人主页活动
 */
public class UserActivity extends BaseActivity {

    /**
     * Key shared by the intent extra and the fragment argument that GuestFragment reads.
     */
    public static final String KEY_USER = "key_user";

    private GuestFragment mUserFragment;

    public static void launch(Context context, User user) {
        // A null user becomes an empty User, so the extra always holds a User and GuestFragment
        // always turns on its top padding.
        if (user == null) {
            user = new User();
        }

        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra(UserActivity.KEY_USER, user);
        context.startActivity(intent);
    }

    public static void launchByName(Context context, String name) {
        User user = new User();
        user.name = name;
        launch(context, user);
    }

    public static void launchById(Context context, String id) {
        User user = new User();
        user.id = id;
        launch(context, user);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate runs.
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);

        super.onCreate(savedInstanceState);
        needLogin(true);
        setContentView(R.layout.activity_profile);
        setFullscreenSwipeBackEnable(false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is created in onCreate, so this guard only matters if onResume were reached
        // without it.
        if (mUserFragment != null) {
            mUserFragment.onPageStart();
        }
    }

    @Override
    protected void onPause() {
        if (mUserFragment != null) {
            mUserFragment.onPageEnd();
        }
        super.onPause();
    }

    private void initView() {
        mUserFragment = new GuestFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // The extras are passed as they are, so the User stored by launch under KEY_USER becomes
        // the fragment argument.
        Bundle bundle = getIntent().getExtras();

        mUserFragment.setArguments(bundle);
        transaction.add(R.id.fragment, mUserFragment);
        transaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied after super.finish, so closing slides the other way from
        // opening.
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }
}
