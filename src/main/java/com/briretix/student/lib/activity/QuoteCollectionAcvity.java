/*
 * Lets the user pick a collected file and either quote it into a Q&A thread or pass it to another
 * screen. A recent-collection list and a file browser share collection_container and are switched
 * by two tabs; only the recent tab shows the finish button. Finish takes the checked row of
 * RecentCollectionFragment. If a QAListEntity came in under EXTRA_QA, the file is saved locally
 * and sent as a reply through DataService; otherwise it is broadcast as "checked_collection". The
 * static quote state is reset in onDestroy, and a FINISH_QUOTE broadcast closes the screen.
 */
package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.FileBrowseFragment;
import com.briretix.student.lib.fragment.RecentCollectionFragment;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.ToastUtil;

/**
 * 引用收藏文件界面
 */

public class QuoteCollectionAcvity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_QA = "qa";
    TextView finishTv;
    ImageView recentIv;
    TextView recentTv;
    ImageView browseIv;
    TextView browseTv;
    RecentCollectionFragment recentFragment;
    FileBrowseFragment fileBrowseFragment;
    /**
     * Static, so shared by every instance and readable without a reference to this activity; they
     * keep their values until onDestroy resets them.
     */
    public static QAListEntity qaEntity;
    public static boolean isQaQuote = false;
    public static final String FINISH_QUOTE = "finish_quote";
    BroadcastReceiver receiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isQaQuote is set to true only here and back to false only in onDestroy.
        qaEntity = (QAListEntity) getIntent().getSerializableExtra(EXTRA_QA);
        if (qaEntity != null) {
            isQaQuote = true;
        }
        setContentView(R.layout.quote_zy_layout);
        initView();
        initBroadCast();
    }

    private void initView() {
        finishTv = (TextView) findViewById(R.id.finish);
        recentIv = (ImageView) findViewById(R.id.recent_iv);
        recentTv = (TextView) findViewById(R.id.recent_tv);
        browseIv = (ImageView) findViewById(R.id.browse_iv);
        browseTv = (TextView) findViewById(R.id.browse_tv);
        findViewById(R.id.finish_iv).setOnClickListener(this);
        finishTv.setOnClickListener(this);
        findViewById(R.id.recent_layout).setOnClickListener(this);
        findViewById(R.id.browse_layout).setOnClickListener(this);
        // Opens on the recent tab, which also makes the finish button visible.
        navigateFragment(R.id.recent_layout);
    }

    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (FINISH_QUOTE.equals(intent.getAction())) {
                    finish();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FINISH_QUOTE);
        registerReceiver(receiver, intentFilter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_iv:
                finish();
                break;
            case R.id.finish:
                CommonFileEntity file = null;
                // A file is taken only while the recent list is visible; a checkedPosition below 0
                // means no row is checked, so file stays null.
                if (recentFragment != null && recentFragment.isVisible()) {
                    int position = recentFragment.quoteAdapter.checkedPosition;
                    if (position >= 0)
                        file = recentFragment.localDataList.get(position);
                }
                // Quote mode takes priority: when a thread was passed in, the file is quoted there
                // and the broadcast is skipped.
                if (qaEntity != null && file != null) {
                    quoteQaFile(file);
                    finish();
                    return;
                }
                if (file != null) {
                    sendData(file);
                    finish();
                } else {
                    // With nothing chosen, the screen stays open and a toast asks for a file.
                    ToastUtil.showShort(this, R.string.choose_file);
                }
                break;
            // No break: a tap on either tab falls through to navigateFragment with the tapped
            // view's id.
            case R.id.recent_layout:

            case R.id.browse_layout:
                navigateFragment(view.getId());
                break;
        }
    }

    //切换fragment
    private void navigateFragment(int id) {
        // setChecked only recolours the tabs and toggles finishTv. unCheckAll then hides whichever
        // fragment is visible, and the chosen one is shown in a later transaction, so it ends up
        // visible even if it was just hidden.
        setChecked(id);
        unCheckAll();
        if (id == R.id.recent_layout) {
            // Each fragment is created and added once, on first selection, and afterwards only
            // shown or hidden, so the same instance is reused across tab switches.
            if (recentFragment == null) {
                recentFragment = new RecentCollectionFragment();
                getFragmentManager().beginTransaction().add(R.id.collection_container, recentFragment).commit();
            }
            getFragmentManager().beginTransaction().show(recentFragment).commit();
        } else {
            if (fileBrowseFragment == null) {
                fileBrowseFragment = new FileBrowseFragment();
                getFragmentManager().beginTransaction().add(R.id.collection_container, fileBrowseFragment).commit();
            }
            getFragmentManager().beginTransaction().show(fileBrowseFragment).commit();
        }

    }

    private void unCheckAll() {
        if (recentFragment != null && recentFragment.isVisible()) {
            getFragmentManager().beginTransaction().hide(recentFragment).commit();
        }
        if (fileBrowseFragment != null && fileBrowseFragment.isVisible()) {
            getFragmentManager().beginTransaction().hide(fileBrowseFragment).commit();
        }
    }

    /**
     * Green when a file can be sent, grey otherwise; only the colour changes, and onClick still
     * handles the finish tap either way.
     */
    public void setCanSend(boolean visible) {
        finishTv.setTextColor(visible ? getResources().getColor(R.color.green_navigation_t)
                : getResources().getColor(R.color.collection_grey));
    }

    private void setChecked(int id) {
        if (id == R.id.recent_layout) {
            recentIv.setColorFilter(ContextCompat.getColor(mContext, R.color.quote_nav_selected));
            recentTv.setTextColor(ContextCompat.getColor(mContext, R.color.quote_nav_selected));
            browseIv.setColorFilter(ContextCompat.getColor(mContext, R.color.quote_nav_normal));
            browseTv.setTextColor(ContextCompat.getColor(mContext, R.color.quote_nav_normal));
            finishTv.setVisibility(View.VISIBLE);
        } else {
            recentIv.setColorFilter(ContextCompat.getColor(mContext, R.color.quote_nav_normal));
            recentTv.setTextColor(ContextCompat.getColor(mContext, R.color.quote_nav_normal));
            browseIv.setColorFilter(ContextCompat.getColor(mContext, R.color.quote_nav_selected));
            browseTv.setTextColor(ContextCompat.getColor(mContext, R.color.quote_nav_selected));
            finishTv.setVisibility(View.INVISIBLE);
        }
    }

    private void sendData(CommonFileEntity file) {
        // Receivers get the file as the "collection" extra.
        mContext.sendBroadcast(new Intent("checked_collection").putExtra("collection", file));
    }

    private void quoteQaFile(CommonFileEntity commonFileEntity) {
        if (qaEntity != null) {
            // The file is saved locally first; then replyQuoteFile is called with the current
            // token, the thread id and the file's id.
            FileUtil.getInstance().saveLocalFile(this, commonFileEntity, AppLike.getAppLike());
            DataService.getService().replyQuoteFile(appLike.getToken(), qaEntity.getThread().getId(), commonFileEntity.getMyId());
        } else {
            ToastUtil.showShort(mContext, R.string.quote_error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static state means the next instance starts in plain mode unless it
        // receives EXTRA_QA again.
        isQaQuote=false;
        qaEntity=null;
        unregisterReceiver(receiver);
    }
}
