/*
 * Searches music by keyword and lists the results, and each row opens MusicPlayActivity for that
 * track. The text watcher keeps mSearchContent as the trimmed input, clears old results on every
 * edit and shows the delete button only when there is text. A search starts from the keyboard's
 * search or unspecified action, or from a tap on the error view. doSearch checks the network and
 * the keyword before calling the API, then sets the error view to loading, hidden, empty or
 * network error depending on the outcome. The camera flag from the intent is forwarded to the play
 * screen, and a CutMusicInfoEvent closes this screen.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.CameraKitManager;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.event.CutMusicInfoEvent;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicList;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.KeyboardUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchMusicActivity extends BaseActivity {

    @BindView(R.id.search_content)
    EditText mSearchView;
    @BindView(R.id.delete)
    ImageView mDelete;
    @BindView(R.id.cancel)
    TextView mCancel;
    @BindView(R.id.recycler_view)
    RecyclerViewEx mRecyclerView;
    @BindView(R.id.error_view)
    ErrorView mEmptyView;

    private BaseRecyclerCommonAdapter<Music> mAdapter;
    private boolean mIsFromCamera;
    /**
     * Trimmed text of the search box, updated after each edit; while it is null or empty, doSearch
     * refuses to run.
     */
    private String mSearchContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_search);
        ButterKnife.bind(this);
        mIsFromCamera = getIntent().getBooleanExtra(MusicTabActivity.KEY_IS_FROM_CAMERA, false);
        initView();
        EventBusUtils.register(this);
    }

    @Override
    public String getPageId() {
        return "30000217";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {

        mCancel.setOnClickListener(v -> finish());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ListItemDecoration(new ColorDrawable(ContextCompat.getColor(this, R.color.background)), 2));
        // Touching the list hides the keyboard; returning false lets the list still scroll and
        // take clicks.
        mRecyclerView.setOnTouchListener((v, event) -> {
            KeyboardUtils.hideKeyboard(SearchMusicActivity.this);
            return false;
        });

        mDelete.setOnClickListener(v -> {
            // Setting the text to empty fires the watcher below, which also clears the results and
            // hides this button.
            mSearchContent = "";
            mSearchView.setText(mSearchContent);
        });

        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides a stale error or empty message left from the previous search.
                mEmptyView.setState(ErrorView.STATE_HIDDEN);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSearchContent = mSearchView.getText().toString().trim();
                // Old results are dropped on every edit so the list never shows hits for a keyword
                // other than the one in the box.
                mAdapter.clear();

                if (!TextUtils.isEmpty(mSearchContent)) {
                    mDelete.setVisibility(View.VISIBLE);
                } else {
                    mDelete.setVisibility(View.GONE);
                }
            }
        });

        mSearchView.setOnEditorActionListener((v, actionId, event) -> {
            // 0 is EditorInfo.IME_ACTION_UNSPECIFIED, so a keyboard that reports no specific
            // action also starts a search.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == 0) {
                doSearch();
                return true;
            }
            return false;
        });

        mRecyclerView.setOnItemClickListener((holder, position, view) -> {

            Music music = mAdapter.getItem(position);

            Intent intent = new Intent(this, MusicPlayActivity.class);
            intent.putExtra(MusicTabActivity.KEY_IS_FROM_CAMERA, mIsFromCamera);
            intent.putExtra("music", music);
            startActivity(intent);
        });

        // The adapter is assigned after the listeners above that use it. They only read it when
        // fired, which happens after initView returns.
        mAdapter = new BaseRecyclerCommonAdapter<Music>(mRecyclerView) {

            @Override
            public AdapterItem<Music> createItem(Object type) {
                return new MusicItem();
            }
        };
        // searchMusic takes only the keyword, so results come back in a single response and paging
        // is turned off.
        mAdapter.setLoadMoreEnable(false);
        mRecyclerView.setAdapter(mAdapter);

        mEmptyView.setOnClickListener(v -> doSearch());

        // Opens the keyboard on the search box as soon as the screen is built.
        KeyboardUtils.showKeyboard(mSearchView);

    }

    private void doSearch() {

        KeyboardUtils.hideKeyboard(SearchMusicActivity.this);

        // The network check comes before the empty-keyword check. The error view replaces the list
        // only when the list is empty, so results already shown stay visible; the toast appears
        // either way.
        if (!NetworkUtils.isNetworkAvailable(SearchMusicActivity.this)) {
            if (mAdapter.getDataSize() == 0) {
                mEmptyView.setState(ErrorView.STATE_NETWORK_ERROR);
            }
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        if (TextUtils.isEmpty(mSearchContent)) {
            ToastUtils.show(R.string.value_input_search_empty);
            return;
        }

        // The loading state covers the list until onSuccess or onError changes it.
        mEmptyView.setState(ErrorView.STATE_LOADING);

        CameraKitManager.getApi().searchMusic(mSearchContent)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<JsonMusicList>(this) {

                    @Override
                    protected void onSuccess(JsonMusicList object) {
                        // A reply with an empty or absent music list shows the empty state with a
                        // no-results message instead of the list.
                        if (CollectionUtils.isNotEmpty(object.musics)) {
                            mEmptyView.setState(ErrorView.STATE_HIDDEN);
                            mAdapter.setList(object.musics);
                        } else {
                            mEmptyView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.value_no_data_result);
                        }
                    }

                    @Override
                    protected boolean onError(ApiException exception) {
                        // The base class's error handling still runs after the view switches to
                        // network error. Tapping that view calls doSearch again with the same
                        // keyword.
                        mEmptyView.setState(ErrorView.STATE_NETWORK_ERROR);
                        return super.onError(exception);
                    }
                });

    }

    /**
     * Closes the search screen on the same event that closes MusicTabActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CutMusicInfoEvent event) {
        finish();
    }
}
