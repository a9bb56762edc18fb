/*
 * Filters a collection list, received as the "dataBean" argument, by name as the user types, and
 * shows the matches in a three-column grid. The adapter's positions always index `searchDataList`,
 * never the full `dataList`. Tapping a folder opens it in `fragmentContainer`. The finish button
 * acts on the checked item, using the static `QuoteCollectionAcvity.isQaQuote` flag to choose its
 * path. In the QA path it replies to the current thread with the file and returns to `Main`;
 * otherwise it broadcasts the file as "checked_collection" and opens `CheckHomeWorkActivity`.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.QuoteCollectionAcvity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.QuoteZyAdapter;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.searchView;

import java.util.ArrayList;
import java.util.List;

public class CollectSearchFragment extends BaseFragment implements View.OnClickListener{
    RecyclerView recyclerView;
    Context mContext;
    /**
     * Only `searchDataList` is initialised here; `dataList` stays null unless the "dataBean"
     * argument supplies it.
     */
    List<CommonFileEntity> dataList,searchDataList=new ArrayList<>();
    TextView finishTv;
    searchView search;
    QuoteZyAdapter quoteAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,Bundle savedInstanceState){
        View inflate = inflater.inflate(R.layout.collect_search_layout, container, false);
        mContext=getActivity();
        // This is an unchecked cast, and it yields null when the argument is absent. In that case
        // searches just show nothing.
        dataList= (List<CommonFileEntity>) getArguments().getSerializable("dataBean");
        initView(inflate);
        return  inflate;
    }
    private void initView(View view){
        search= (searchView) view.findViewById(R.id.search_collect);
        recyclerView= (RecyclerView) view.findViewById(R.id.recycler_view);
        finishTv= (TextView) view.findViewById(R.id.finish);
        finishTv.setOnClickListener(this);
        view.findViewById(R.id.finish_iv).setOnClickListener(this);
        GridLayoutManager manager=new GridLayoutManager(mContext,3);//参数为context和列数
        manager.setOrientation(GridLayoutManager.VERTICAL);
        quoteAdapter=new QuoteZyAdapter(mContext);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(quoteAdapter);
        setSearchListener();
        setItemClick();
    }
    private void setSearchListener(){
     search.setListener(new searchView.Listener() {
         @Override
         public void onTextChanged(String result) {

             // An empty query clears the grid instead of showing every item.
             if(TextUtils.isEmpty(result)){
                 searchDataList.clear();
                 quoteAdapter.setData(searchDataList);
             }
             // The method stops whenever there is no source list or no query; in the empty-query
             // case the grid has already been cleared above.
             if(dataList==null||TextUtils.isEmpty(result)){
                 return;
             }
                // The results are rebuilt from scratch on every text change.
                searchDataList.clear();
             for(int i=0;i<dataList.size();i++){
                 CommonFileEntity file=dataList.get(i);
                 // The match is a case-sensitive substring test, so the query "abc" matches
                 // "xabcx" but not "ABC". Entries with a null name are skipped.
                 if(file.getName()!=null&&file.getName().contains(result)){
                     searchDataList.add(dataList.get(i));
                 }
             }
                    quoteAdapter.setData(searchDataList);
         }
     });
        // Returning true consumes the keyboard action, so pressing the IME action key does nothing
        // beyond the live filtering.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
    }
    private void setItemClick(){
        quoteAdapter.setListener(new QuoteZyAdapter.ClickListener() {
            @Override
            public void click(int position) {
               // A non-negative `checkedPosition` means an item is selected, which turns the
               // finish text green; otherwise it turns grey.
               finishTv.setTextColor(quoteAdapter.checkedPosition>=0?mContext.getResources().getColor(R.color.green_navigation_t):mContext.getResources().getColor(R.color.collection_grey));
                // `position` refers to the filtered list the adapter was given, not to `dataList`.
                CommonFileEntity entity = searchDataList.get(position);
                if(entity.getType()== ConstDef.CommonFileType.Dir.getValue()){
                    Intent intent=new Intent(getActivity(),fragmentContainer.class);
                    // A "type" argument of "1" maps to "2"; any other value, including a missing
                    // one, maps to "0".
                    intent.putExtra("type", "1".equals(getArguments().getString("type")) ? "2" : "0");
                    intent.putExtra("folderId",entity.getMyId());
                    intent.putExtra("folderName",entity.getName());
                    intent.putExtra("fragment_content", "collection_folder");
                    intent.putExtra("no_title_bar",true);
                    startActivity(intent);
                }
            }
        });
    }
    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.finish) {
            if(quoteAdapter.checkedPosition>=0){
                if(QuoteCollectionAcvity.isQaQuote){
                    quoteQaFile(searchDataList.get(quoteAdapter.checkedPosition));
                    Intent intent=new Intent(mContext, Main.class);
                    // With `CLEAR_TOP`, if `Main` is already in the task, the activities above it
                    // are removed and `Main` comes to the front.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{
                    // The checked position indexes `searchDataList`, which matches what the
                    // adapter displays.
                    sendData(searchDataList.get(quoteAdapter.checkedPosition));
                    startActivity(new Intent(getActivity(), CheckHomeWorkActivity.class));
                }

            }else{
                ToastUtil.showShort(mContext,R.string.choose_file);
            }
        } else if (id == R.id.finish_iv) {
           getActivity().finish();
        }
    }
    private void  sendData(CommonFileEntity file){
        // `setPackage` keeps the selected file broadcast inside this app.
        mContext.sendBroadcast(new Intent("checked_collection").setPackage(mContext.getPackageName()).putExtra("collection",file));
    }
    private  void quoteQaFile(CommonFileEntity file){
        // Without a QA entity, only a toast is shown, and `onClick` still navigates to `Main`
        // afterwards.
        if( QuoteCollectionAcvity.qaEntity!=null){
            DataService.getService().replyQuoteFile(appLike.getToken(), QuoteCollectionAcvity.qaEntity.getThread().getId(), file.getMyId());
        }else {
            ToastUtil.showShort(mContext,R.string.quote_error);
        }
    }
}
