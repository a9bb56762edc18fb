/*
 * Shows the student's question-and-answer entries as a card deck, fed by broadcasts from the
 * shared DataService. onCreate registers a receiver, onCreateView builds the deck, and onResume
 * and several broadcast actions call getNewData to request the list from the service. When a
 * "get_question" broadcast arrives, the service's dataNewQ is copied and reversed into
 * qaListEntityList, and the deck reads it back through the callback's getData. Card taps come back
 * through DeckChildView.Listenner: play opens the player directly, while quote or reply first
 * checks the student's group.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appeaser.deckview.views.DeckChildView;
import com.appeaser.deckview.views.DeckView;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.alertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class questionFragment extends BaseFragment implements View.OnClickListener, DeckChildView.Listenner {
    Logger logger = Logger.getLogger(questionFragment.class);
    Context context;
    View view;

    BroadcastReceiver recv;

    DeckView<QAListEntity> deckViewNew;

    DeckView.Callback<QAListEntity> deckViewCbNew;

    /**
     * The deck reads this list through the callback's getData. Each "get_question" broadcast
     * replaces it with a new list, and getData returns whatever the field currently holds.
     */
    ArrayList<QAListEntity> qaListEntityList;

    /**
     * Placeholder view that is shown instead of the deck when the list is empty.
     */
    View no_content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        qaListEntityList = new ArrayList<>();


        // Registered here against the activity context and unregistered in onDestroy, so it hears
        // broadcasts for the fragment's whole lifetime, not only while it is resumed.
        initBroadcaset();

    }


    @SuppressWarnings("unchecked")
    void initBroadcaset() {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String act = intent.getAction();
                if ("action show news tutor".equals(act)) {
                    getNewData();
                } else if ("get_question".equals(act) ) {
                        // The copy lets the reverse below reorder only this fragment's list, not
                        // the service's own list. For example, service order A, B, C is shown as
                        // C, B, A.
                        qaListEntityList = new ArrayList<>(DataService.getService().dataNewQ);
                        Collections.reverse(qaListEntityList);
                        deckViewNew.notifyDataSetChanged();

                        // A size of 0 passes false, which hides the deck and shows the
                        // placeholder.
                        showContent(qaListEntityList.size() != 0);

                } else if ("deal_qa_error_stu_list".equals(act)) {
                    ToastUtil.showShort(context, R.string.dialog_content_network_err);
                } else if (ACTION_REFRESH_QA.equals(act)) {
                    getNewData();
                } else if ("hide_qa".equals(act)) {
                    // The "hideQa" extra carries a JSON response text whose "code" field decides
                    // whether to refetch.
                    String data = intent.getStringExtra("hideQa");
                    dealHideQaResp(data);
                }

            }
        };
        IntentFilter w = new IntentFilter();
        w.addAction("action show news tutor");
        w.addAction("get_question");
        w.addAction("deal_qa_error_stu_list");
        w.addAction(ACTION_REFRESH_QA);
        w.addAction("hide_qa");
        context.registerReceiver(recv, w);

    }

    /**
     * A code of 0 triggers a fresh list request. Any other code, including the default of -1 when
     * "code" is absent, shows the network-error toast. Unparseable text only prints a stack trace,
     * with no toast and no refetch.
     */
    private void dealHideQaResp(String data) {
        try {
            JSONObject resp = new JSONObject(data);
            int code = resp.optInt("code", -1);
            if (code == 0) {
                getNewData();
            } else {
                ToastUtil.showShort(context, R.string.dialog_content_network_err);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getNewData() {
        // Nothing is returned here. The deck changes only when the receiver later gets a
        // "get_question" broadcast and reads the service's dataNewQ.
        DataService.getService().getQaList(appLike.getToken(), 0, 999, 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches each time the fragment returns to the foreground, so entries changed elsewhere
        // show up again.
        getNewData();

    }

    @Override
    public void onDestroy() {
        context.unregisterReceiver(recv);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showContent(boolean visible) {
        // For example, true hides the placeholder and shows the deck, and false does the reverse.
        no_content.setVisibility(visible ? View.GONE : View.VISIBLE);
        deckViewNew.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_question, container, false);
        no_content = view.findViewById(R.id.tv_no_content);
        initDeckViewNew();

        return view;
    }

    public void initDeckViewNew() {
        // Needs the view inflated in onCreateView, so this runs only from there.
        deckViewNew = (DeckView) view.findViewById(R.id.dv_qa);
        deckViewCbNew = new DeckView.Callback<QAListEntity>() {

            @Override
            public void loadViewData(WeakReference<DeckChildView<QAListEntity>> viewRef, final QAListEntity task) {
                // Each card reports quote, reply and play taps back to this fragment.
                viewRef.get().setListenner(questionFragment.this);
                viewRef.get().onDataLoadedNew(task);

            }

            @Override
            public void unloadViewData(QAListEntity task) {

            }

            @Override
            public void onViewDismissed(QAListEntity task) {

            }


            @Override
            public void onItemClick(QAListEntity task) {

            }


            @Override
            public void onNoViewsToDeck() {

            }

            @Override
            public ArrayList<QAListEntity> getData() {
                return qaListEntityList;
            }

        };
        deckViewNew.initialize(deckViewCbNew);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Holds the entry from the latest quote or reply tap. The async group check reads this field,
     * not its own parameter, so a second tap before the answer arrives changes which entry is
     * opened.
     */
    QAListEntity qaListEntity;

    @Override
    public void clickedQuoteOrReply(QAListEntity qaListEntity) {
        this.qaListEntity = qaListEntity;
        DataService.getService().isStudentInGroupWhenGroupIsValid(AppLike.getAppLike().getToken(),
                qaListEntity.getThread().getStudentId(), qaListEntity.getThread().getGroupId(), new DataService.StudentInGroupWhenGroupIsValidCallback() {
                    @Override
                    public void inGroupOrGroupExits(final boolean isInGroup, final boolean isGroupExist) {
                        // The answer can arrive after the fragment is detached, when there is no
                        // activity to run UI work on.
                        if (getActivity() == null) {
                            return;
                        }
                        // Dialogs and the player launch must run on the UI thread, and the
                        // callback gives no guarantee of which thread it uses.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both flags must be true to open the player. A missing group
                                // shows the expiry dialog even when isInGroup is also false.
                                if (isGroupExist && isInGroup) {
                                    if (questionFragment.this.qaListEntity != null) {
                                        enterPlayer(questionFragment.this.qaListEntity);
                                    }
                                } else {
                                    if (!isGroupExist) {
                                        new alertDialog(context, R.string.dialog_default_title,
                                                R.string.dialog_group_expire, R.string.ok).show();
                                    } else if (!isInGroup) {
                                        new alertDialog(context, R.string.dialog_default_title,
                                                R.string.dialog_group_student_not_exists, R.string.ok).show();
                                    }

                                }
                            }
                        });

                    }
                });

    }

    @Override
    public void clickedPlay(QAListEntity qaListEntity) {
        // Playing skips the group check that quote and reply go through.
        enterPlayer(qaListEntity);
    }

    private void enterPlayer(QAListEntity qaListEntity) {
        Intent intent = new Intent();
        // The first detail entry's id is passed both as the url extra and as the file id. The
        // detail list must therefore be non-empty.
        intent.putExtra("p403url", qaListEntity.getDetail().get(0).get_id());
        intent.putExtra("P403_COMMON_FILE_ID", qaListEntity.getDetail().get(0).get_id());
        intent.putExtra("p403title", qaListEntity.getThread().getTopic());
        intent.putExtra("extra_qa", qaListEntity);
        WebWrapper.startP403Player(getActivity(), intent);
    }

    @Override
    public String getName() {
        // Fixed title, meaning "new questions".
        return "新问题";
    }

    /**
     * Broadcast action that makes this fragment request the list again.
     */
    public static final String ACTION_REFRESH_QA = "refresh_teacher_qa";
}
